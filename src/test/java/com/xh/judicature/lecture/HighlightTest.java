/*
 * Robolectric tests that drive the lecture reader's TextPage with synthetic touch events, mark
 * ranges of a section's text, and check three things: the yellow background spans on the page, the
 * per-section strings kept in CustomerDB's important map under "JiangYi", and the 看重点 screen that
 * groups marked sections by chapter. Expected ranges are never hard-coded; offset maps each
 * touched x position through the same Layout the page draws with, so the tests follow whatever
 * text LectureTest.lectures() loads. Every test first calls LectureTest.tab() and then
 * LectureTest.lectures(), before any section is opened.
 */
package com.xh.judicature.lecture;

import static com.xh.judicature.lecture.LectureTest.page;
import static com.xh.judicature.lecture.LectureTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.os.SystemClock;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.xh.judicature.R;
import com.xh.judicature.jiangyi.JiangYiMainActivity;
import com.xh.judicature.jiangyi.JiangYiTabActivity;
import com.xh.judicature.jiangyi.JiangYiTestActivity;
import com.xh.judicature.jiangyi.ZhongDianTabActivity;
import com.xh.judicature.service.CustomerDB;
import com.xh.judicature.view.TextPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import stubs.host.Host;
import stubs.host.HostRunner;

/** Highlights: mark and erase on a section's text, and the 看重点 screen of the marked sections. */
@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HighlightTest {

	/** The offset of the text under a point of the page, as the page reads it. */
	static int offset(TextPage p, float x, float y) {
		Layout l = p.getLayout();
		// getLineForVertical works in layout coordinates, so the page's scrollY is added to the
		// view-relative y; a scrolled page would otherwise resolve to the wrong line.
		return l.getOffsetForHorizontal(l.getLineForVertical(p.getScrollY() + (int) y), x);
	}

	/** Double tap at x1, drag to x2 on the first line, then 完成; answers the range that was dragged. */
	static String mark(JiangYiTestActivity a, float x1, float x2) {
		TextPage p = page(a);
		float y = 10;
		// A down, an up 50 ms later and a second down 100 ms after that form the double tap; all
		// times come from one base t so the gaps stay fixed. The 完成 check proves marking mode
		// began before the drag.
		long t = SystemClock.uptimeMillis();
		touch(p, MotionEvent.ACTION_DOWN, x1, y, t);
		touch(p, MotionEvent.ACTION_UP, x1, y, t + 50);
		touch(p, MotionEvent.ACTION_DOWN, x1, y, t + 150);
		TextView right = (TextView) a.findViewById(R.id.top_right_btn);
		assertEquals("完成", right.getText().toString());
		touch(p, MotionEvent.ACTION_MOVE, x2, y, t + 200);
		touch(p, MotionEvent.ACTION_UP, x2, y, t + 250);
		// Pressing 完成 commits the dragged range, and the button turns back to 擦除.
		right.performClick();
		assertEquals("擦除", right.getText().toString());
		int o1 = offset(p, x1, y), o2 = offset(p, x2, y);
		// min/max orders the result as start-end whichever way the drag ran, so mark(a, 200, 150)
		// yields e.g. "22-30" rather than "30-22", matching how spans report their bounds.
		return Math.min(o1, o2) + "-" + Math.max(o1, o2);
	}

	/** The yellow ranges the page shows. */
	static List<String> yellow(TextPage p) {
		return ranges(p, Color.YELLOW);
	}

	/** The ranges the page shows with the given background colour. */
	static List<String> ranges(TextPage p, int color) {
		Spanned s = (Spanned) p.getText();
		List<String> out = new ArrayList<String>();
		// Only spans of exactly the given colour are kept, in getSpans order, so green drag spans
		// and yellow kept marks can be read apart.
		for (BackgroundColorSpan b : s.getSpans(0, s.length(), BackgroundColorSpan.class)) {
			if (b.getBackgroundColor() == color) {
				out.add(s.getSpanStart(b) + "-" + s.getSpanEnd(b));
			}
		}
		return out;
	}

	static HashMap<String, String> stored() {
		// Keys are section numbers as strings ("1", "2"); each value is that section's ranges
		// joined by commas.
		return CustomerDB.getImportantDB().getImportantMap("JiangYi");
	}

	@Test
	public void marksAreKeptPerSectionAndErased() throws Exception {
		JiangYiMainActivity main = LectureTest.tab();
		LectureTest.lectures();
		JiangYiTestActivity a = LectureTest.openSection(main, R.id.jy_top, 0, 0);
		String first = mark(a, 60, 120);
		String second = mark(a, 200, 150);
		// Both marks of section 1 are kept in the order made, comma-joined under one key, and no
		// other key exists yet.
		assertEquals(first + "," + second, stored().get("1"));
		assertEquals(1, stored().size());
		assertEquals(2, yellow(page(a)).size());
		Host.screenshot(a, LectureTest.shot("marked"));
		a.finish();
		// Section (0, 1) is stored under key "2", and writing it leaves key "1" unchanged.
		String other = mark(LectureTest.openSection(main, R.id.jy_top, 0, 1), 40, 90);
		assertEquals(first + "," + second, stored().get("1"));
		assertEquals(other, stored().get("2"));

		// a new reading of the chapter shows the kept marks
		JiangYiTestActivity again = LectureTest.openSection(main, R.id.jy_top, 0, 0);
		assertTrue(yellow(page(again)).contains(first));
		assertTrue(yellow(page(again)).contains(second));
		// On a reopened marked section the right button reads 擦除; clicking it removes every yellow
		// span and that section's stored entry, while section 2's entry stays.
		again.findViewById(R.id.top_right_btn).performClick();
		assertEquals(0, yellow(page(again)).size());
		assertEquals(null, stored().get("1"));
		assertEquals(other, stored().get("2"));
	}

	@Test
	public void aDragShowsOnlyTheRangeNowDragged() throws Exception {
		JiangYiMainActivity main = LectureTest.tab();
		LectureTest.lectures();
		TextPage p = page(LectureTest.openSection(main, R.id.jy_top, 0, 0));
		long t = SystemClock.uptimeMillis();
		touch(p, MotionEvent.ACTION_DOWN, 60, 10, t);
		touch(p, MotionEvent.ACTION_UP, 60, 10, t + 50);
		touch(p, MotionEvent.ACTION_DOWN, 60, 10, t + 150);
		touch(p, MotionEvent.ACTION_MOVE, 200, 10, t + 200);
		// The drag goes out to 200 and back to 120, yet exactly one green span 60–120 must remain,
		// so each move replaces the drag span instead of adding one.
		touch(p, MotionEvent.ACTION_MOVE, 120, 10, t + 250);
		assertEquals(List.of(offset(p, 60, 10) + "-" + offset(p, 120, 10)), ranges(p, Color.GREEN));
		touch(p, MotionEvent.ACTION_UP, 120, 10, t + 300);
		// A later single press-and-drag from 150 to 180 must likewise leave only its own green
		// span.
		touch(p, MotionEvent.ACTION_DOWN, 150, 10, t + 900);
		touch(p, MotionEvent.ACTION_MOVE, 180, 10, t + 950);
		assertEquals(List.of(offset(p, 150, 10) + "-" + offset(p, 180, 10)), ranges(p, Color.GREEN));
	}

	@Test
	public void keyPointsListOpenAndDeleteByChapterOrAll() throws Exception {
		JiangYiMainActivity main = LectureTest.tab();
		LectureTest.lectures();
		// Adds a section under a second chapter, 犯罪构成, so the key-points list can later show two
		// groups.
		LectureTest.row("JiangYi", LectureTest.JY, 4, "刑法", "第二章", "犯罪构成", "第一节", "犯罪客体", "犯罪客体是刑法所保护的社会关系。", 1, 0, 0);
		JiangYiTestActivity a = LectureTest.openSection(main, R.id.jy_top, 0, 1);
		String mark = mark(a, 60, 120);
		a.finish();
		// Key points are reached through the subjects screen's right button, which starts
		// ZhongDianTabActivity.
		main.findViewById(R.id.jy_top).performClick();
		JiangYiTabActivity subjects = (JiangYiTabActivity) Host.next(main).get();
		subjects.findViewById(R.id.top_right_btn).performClick();
		ZhongDianTabActivity points = (ZhongDianTabActivity) Host.next(subjects).get();
		ExpandableListView el = (ExpandableListView) points.findViewById(R.id.listview1);
		assertEquals(1, el.getExpandableListAdapter().getGroupCount());
		assertEquals("刑法概说", el.getExpandableListAdapter().getGroup(0));

		// open the marked section from its chapter
		el.getChildAt(0).findViewById(R.id.left_lay).performClick();
		Host.idle();
		assertTrue(el.isGroupExpanded(0));
		Host.screenshot(points, LectureTest.shot("keypoints"));
		// With group 0 expanded, flat position 1 is its first child, the marked section.
		el.performItemClick(null, 1, 0);
		JiangYiTestActivity opened = (JiangYiTestActivity) Host.next(points).get();
		assertEquals("刑法的任务", ((TextView) opened.findViewById(R.id.top_txt)).getText().toString());
		// The section opened from key points shows exactly the one stored mark.
		assertEquals(java.util.Collections.singletonList(mark), yellow(page(opened)));
		opened.finish();

		// a second chapter's marks, then swipe the first chapter's row and delete
		mark(LectureTest.openSection(main, R.id.jy_top, 1, 0), 40, 90);
		// Leaving and reopening key points rebuilds the list so the second chapter's group
		// appears.
		points.findViewById(R.id.top_left_btn).performClick();
		subjects.findViewById(R.id.top_right_btn).performClick();
		points = (ZhongDianTabActivity) Host.next(subjects).get();
		el = (ExpandableListView) points.findViewById(R.id.listview1);
		assertEquals(2, el.getExpandableListAdapter().getGroupCount());
		View row = el.getChildAt(0);
		long t = SystemClock.uptimeMillis();
		// Six moves of 50 px take the touch from x 400 to 100 over 140 ms; this leftward drag
		// opens the row's SwipeLay action view.
		touch(row, MotionEvent.ACTION_DOWN, 400, 20, t);
		for (int i = 1; i <= 6; i++) {
			touch(row, MotionEvent.ACTION_MOVE, 400 - 50 * i, 20, t + 20 * i);
		}
		touch(row, MotionEvent.ACTION_UP, 100, 20, t + 140);
		Host.idle();
		assertTrue(((com.xh.judicature.view.SwipeLay) row).isActionViewOpen());
		Host.screenshot(points, LectureTest.shot("keypoints-swiped"));
		// The revealed right_lay deletes the whole chapter group and its section's stored marks
		// (key "2").
		row.findViewById(R.id.right_lay).performClick();
		Host.idle();
		assertEquals(1, el.getExpandableListAdapter().getGroupCount());
		assertEquals("犯罪构成", el.getExpandableListAdapter().getGroup(0));
		assertEquals(null, stored().get("2"));

		// The right button clears all marks; the empty map then shows the nodata layout and its
		// message.
		points.findViewById(R.id.top_right_btn).performClick();
		assertEquals(0, el.getExpandableListAdapter().getGroupCount());
		assertTrue(stored().isEmpty());
		assertEquals(View.VISIBLE, points.findViewById(R.id.nodata_lay).getVisibility());
		assertEquals("亲,还没有划任何重点哦!", ((TextView) points.findViewById(R.id.nodata_txt)).getText().toString());
	}
}
