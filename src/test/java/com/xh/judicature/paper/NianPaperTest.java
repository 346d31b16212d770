/*
 * Runs the by-year exam flow end to end: the 真题 tab opens a year list, a paper row opens a start
 * screen, its start button opens a timed answer screen, and handing in opens a result screen. The
 * helpers chain in that order, each taking the screen the previous one returned, with Host.next
 * giving the activity that a click started. years keeps the year list's controller in the list
 * field, which the resume test later drives through its lifecycle. Every question page in the
 * ViewFlipper repeats the same option ids, so lookups go through the page shown. The tests check
 * per-type scores, saved time left, the wrong, favourite and kink books, and a locked year.
 */
package com.xh.judicature.paper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.GridView;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.xh.judicature.FinishTopicActivity;
import com.xh.judicature.R;
import com.xh.judicature.view.AnswerView;
import com.xh.judicature.fengnian.FinishNianActivity;
import com.xh.judicature.fengnian.StartTestActivity;
import com.xh.judicature.fengnian.SubjectListActivity;
import com.xh.judicature.fengnian.TestNianActivity;
import com.xh.judicature.login.mine.BuyVipActivity;
import com.xh.judicature.service.CustomerDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import stubs.host.Host;
import stubs.host.HostRunner;

@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NianPaperTest {

	/**
	 * Controller of the year list, set by years and by the lock test; it is kept so a test can
	 * pause and resume that screen and see its rows drawn again.
	 */
	private ActivityController<Activity> list;

	/** 整体 -> 分年: the year list with the 2014 paper open. */
	ExpandableListView years(Activity zt) {
		// The top-right button of the 真题 tab starts the year list; the next line takes the
		// controller of the activity that click started.
		zt.findViewById(R.id.zt_rightop).performClick();
		list = Host.next(zt);
		assertEquals(SubjectListActivity.class, list.get().getClass());
		ExpandableListView lv = (ExpandableListView) list.get().findViewById(R.id.listview);
		// Group 0 is the first year listed, 2014 in these tests. Idling lets the expanded rows be
		// laid out before callers read the list's children.
		lv.expandGroup(0);
		Host.idle();
		return lv;
	}

	/** Clicks the first paper of the open year; answers the screen it starts. */
	static Activity paper(ExpandableListView lv) {
		// Child 0 of the expanded list is the year header, so child 1, at flat position 1, is that
		// year's first paper row.
		View row = lv.getChildAt(1);
		lv.performItemClick(row, 1, 0);
		// The started screen is taken from the year list activity, which is the list view's
		// context.
		return Host.next((Activity) lv.getContext()).get();
	}

	/** Ticks options on the question the paper shows. */
	static void tick(Activity test, int... ids) {
		// The same option ids sit on every question page, so searching the whole activity could
		// reach another page. Each lookup starts from the page the flipper shows.
		View page = ((ViewFlipper) test.findViewById(R.id.flipper)).getCurrentView();
		// Each id is clicked once, and these are CheckBoxes, so passing an id that is already
		// ticked would untick it.
		for (int id : ids) {
			page.findViewById(id).performClick();
		}
	}

	/**
	 * The question text begins with its id, such as 题目2014-1-3, which the tests use to tell which
	 * question is shown.
	 */
	static String question(Activity test) {
		View page = ((ViewFlipper) test.findViewById(R.id.flipper)).getCurrentView();
		return ((TextView) page.findViewById(R.id.content)).getText().toString();
	}

	static FinishNianActivity submit(Activity test) {
		// Tapping 交卷 hands the paper in. The answer screen finishes, and the result screen is
		// taken from it.
		test.findViewById(R.id.finish).performClick();
		Host.await(test::isFinishing, 4000);
		FinishNianActivity fin = (FinishNianActivity) Host.next(test).get();
		// Waits until the point text ends in 分, the form a score takes, such as 3分, so callers
		// read the finished score. Each wait gives up after 4000 ms.
		Host.await(() -> ((TextView) fin.findViewById(R.id.point)).getText().toString().endsWith("分"), 4000);
		return fin;
	}

	@Test
	public void paperByYearIsAnsweredScoredPerTypeAndWrongsRecorded() throws Exception {
		// The assertions below show that this 2014 paper holds three questions, 2014-1-1 to
		// 2014-1-3: a single, a multiple and an indefinite-choice question.
		Activity zt = Bank.zhengTi();
		Bank.paper("2014", 1);
		ExpandableListView lv = years(zt);
		Activity start = paper(lv);
		assertEquals(StartTestActivity.class, start.getClass());
		start.findViewById(R.id.btn_star).performClick();
		Activity test = Host.next(start).get();
		assertEquals(TestNianActivity.class, test.getClass());
		// The second test finds a little under 10800 seconds kept after leaving, so 3:00 here
		// reads as three hours.
		assertEquals("3:00", ((TextView) test.findViewById(R.id.time_txt)).getText().toString());
		// Question 1 is answered A, and check_left and check_center are ticked on it. The end of
		// the test finds 2014-1-1 in the favourite and kink sets.
		tick(test, R.id.select_a);
		((CheckBox) test.findViewById(R.id.check_left)).performClick();
		((CheckBox) test.findViewById(R.id.check_center)).performClick();
		// page_right moves to question 2, which is answered A and B, then to question 3, which is
		// answered C.
		test.findViewById(R.id.page_right).performClick();
		tick(test, R.id.select_a, R.id.select_b);
		test.findViewById(R.id.page_right).performClick();
		tick(test, R.id.select_c);
		assertTrue(question(test).startsWith("题目2014-1-3"));
		((CheckBox) test.findViewById(R.id.check_right)).performClick();
		// check_right opens the directory dialog, a grid with one cell per question, so three
		// cells here.
		GridView directory = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.directory);
		assertEquals(3, directory.getCount());
		// Tapping cell 0 jumps back to question 1.
		directory.performItemClick(null, 0, 0);
		assertTrue(question(test).startsWith("题目2014-1-1"));
		((CheckBox) test.findViewById(R.id.check_right)).performClick();
		// The directory is opened again, and cell 2 goes back to the last question before 交卷.
		directory.performItemClick(null, 2, 2);
		FinishNianActivity fin = submit(test);
		// 1 (single) + 2 (multiple) + 0 (indefinite, one of two) of 5 points
		assertEquals("3分", ((TextView) fin.findViewById(R.id.point)).getText().toString());
		// 3 of 5 points gives 60%.
		assertEquals("60%", ((TextView) fin.findViewById(R.id.txt_percentage)).getText().toString());
		// rb_not limits the result to the 不定项 questions. None of the one such question is right,
		// so it shows 0%, and the title counts 1 wrong.
		fin.findViewById(R.id.rb_not).performClick();
		assertEquals("0%", ((TextView) fin.findViewById(R.id.txt_percentage)).getText().toString());
		assertEquals("不定项索引(错了1题)", ((TextView) fin.findViewById(R.id.title)).getText().toString());
		// Only 2014-1-3 enters the wrong book, because questions 1 and 2 scored in full.
		assertEquals(Arrays.asList("2014-1-3"), Arrays.asList(CustomerDB.getWrongDB().getWrongSet().toArray()));
		assertTrue(CustomerDB.getFavoriteDB().getMyFavoriteSet().contains("2014-1-1"));
		assertTrue(CustomerDB.getKinkDB().getKinkSet().contains("2014-1-1"));
		// After handing in, the time book holds no saved time, whereas leaving the paper keeps
		// time, as the next test shows.
		assertTrue(CustomerDB.getTimeDB().getTimeList().isEmpty());
	}

	@Test
	public void leavingKeepsAnswersAndTimeLeftAndResumeCarriesOnUntilTimeOut() throws Exception {
		Activity zt = Bank.zhengTi();
		Bank.paper("2014", 1);
		ExpandableListView lv = years(zt);
		Activity start = paper(lv);
		start.findViewById(R.id.btn_star).performClick();
		Activity test = Host.next(start).get();
		// Question 1 is answered B, then the paper is left with back instead of 交卷.
		tick(test, R.id.select_b);
		test.onBackPressed();
		// Time left is kept in seconds under year 2014 and 卷一. The wait lasts until a value below
		// the full 10800 is written, for at most 3000 ms.
		Host.await(() -> CustomerDB.getTimeDB().getTimeByTitle("2014", "卷一") < 10800, 3000);
		long left = CustomerDB.getTimeDB().getTimeByTitle("2014", "卷一");
		// A value between 10700 and 10800 means the few seconds spent on the paper were taken off
		// the full time.
		assertTrue("time left kept: " + left, left > 10700 && left < 10800);
		// the same paper, left again with 3 seconds to go: the clock stops while the paper is shut
		CustomerDB.getTimeDB().updateTime("2014", "卷一", "3");
		// Cycling the year list through pause, stop, start and resume, as when the user comes back
		// to it, leads to the paper row showing continuation and again.
		list.pause().stop().start().resume();
		Host.idle();
		View row = lv.getChildAt(1);
		assertEquals(View.VISIBLE, row.findViewById(R.id.continuation).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.again).getVisibility());
		// continuation reopens the paper with the 3 seconds now saved, and back shuts it at once.
		row.findViewById(R.id.continuation).performClick();
		Activity again = Host.next((Activity) lv.getContext()).get();
		again.onBackPressed();
		// A condition that never holds turns await into a plain 3.5-second pause, longer than the
		// 3 seconds left. The kept time must still be 3, within 1.
		Host.await(() -> false, 3500);
		assertEquals(3, CustomerDB.getTimeDB().getTimeByTitle("2014", "卷一"), 1);
		// The paper is opened once more, so the last 3 seconds can run out.
		row.findViewById(R.id.continuation).performClick();
		Activity resumed = Host.next((Activity) lv.getContext()).get();
		Host.idle();
		assertFalse("resumed paper still open", resumed.isFinishing());
		// opens at the first unanswered question, the earlier answer kept
		assertTrue(question(resumed).startsWith("题目2014-1-2"));
		// Going back one page to question 1 shows that the earlier B is still ticked.
		resumed.findViewById(R.id.page_left).performClick();
		assertTrue(((CheckBox) ((ViewFlipper) resumed.findViewById(R.id.flipper)).getCurrentView()
				.findViewById(R.id.select_b)).isChecked());
		// time out: the paper ends by itself and is scored
		Host.await(resumed::isFinishing, 6000);
		// With 3 seconds left, the paper ends within the 6000 ms wait, and the result screen is
		// taken from it.
		FinishNianActivity fin = (FinishNianActivity) Host.next(resumed).get();
		Host.await(() -> ((TextView) fin.findViewById(R.id.point)).getText().toString().endsWith("分"), 4000);
		// B on question 1 is wrong and the other two were never answered, so the score is 0分.
		assertEquals("0分", ((TextView) fin.findViewById(R.id.point)).getText().toString());
	}

	/** The 2014 卷一 paper answered A / AB / C and handed in. */
	FinishNianActivity finished() {
		// These are the first test's steps without the bar boxes or the directory, so the result
		// scores 3 of 5 points.
		Activity zt = Bank.zhengTi();
		Bank.paper("2014", 1);
		Activity start = paper(years(zt));
		start.findViewById(R.id.btn_star).performClick();
		Activity test = Host.next(start).get();
		tick(test, R.id.select_a);
		test.findViewById(R.id.page_right).performClick();
		tick(test, R.id.select_a, R.id.select_b);
		test.findViewById(R.id.page_right).performClick();
		tick(test, R.id.select_c);
		return submit(test);
	}

	@Test
	public void backAndHandInAgainWhileScoringKeepTheResultAndAnEmptyTypeShowsZero() throws Exception {
		Activity zt = Bank.zhengTi();
		// Here the paper holds question 2014-1-1, on which choosing A scores 1 point, as the 1分
		// below shows.
		Bank.topic("2014-1-1", "2014", 1, "刑法", 1, 1, "A", "正当防卫");
		Activity start = paper(years(zt));
		start.findViewById(R.id.btn_star).performClick();
		Activity test = Host.next(start).get();
		tick(test, R.id.select_a);
		test.findViewById(R.id.finish).performClick();
		// A 300 ms pause lets scoring begin before back is pressed on the answer screen.
		Host.await(() -> false, 300);
		test.onBackPressed();
		// handed in again: submit taps 交卷 once more
		FinishNianActivity fin = submit(test);
		// Pressing back mid-scoring and handing in a second time still gives one result of 1分.
		assertEquals("1分", ((TextView) fin.findViewById(R.id.point)).getText().toString());
		// rb_elects picks a question type this paper has none of, and its percentage is 0%.
		fin.findViewById(R.id.rb_elects).performClick();
		assertEquals("0%", ((TextView) fin.findViewById(R.id.txt_percentage)).getText().toString());
	}

	@Test
	public void reviewShowsChoiceAgainstAnswerWithExplanationAndFavourite() throws Exception {
		FinishNianActivity fin = finished();
		GridView grid = (GridView) fin.findViewById(R.id.directory);
		// Cell 2 of the result grid opens question 3 in the review screen.
		grid.performItemClick(grid.getChildAt(2), 2, 2);
		Activity review = Host.next(fin).get();
		assertEquals(FinishTopicActivity.class, review.getClass());
		View page = ((ViewFlipper) review.findViewById(R.id.flipper)).getCurrentView();
		assertTrue(((TextView) page.findViewById(R.id.content)).getText().toString().startsWith("题目2014-1-3"));
		// chose C; right answer C and D
		assertTrue(((CheckBox) page.findViewById(R.id.select_c)).isChecked());
		assertFalse(((CheckBox) page.findViewById(R.id.select_d)).isChecked());
		// final_c and final_d mark the letters of the right answer. So C shows as chosen and
		// right, D as right but missed, and A carries no mark.
		assertEquals(View.VISIBLE, page.findViewById(R.id.final_c).getVisibility());
		assertEquals(View.VISIBLE, page.findViewById(R.id.final_d).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.final_a).getVisibility());
		((CheckBox) review.findViewById(R.id.check_right)).performClick();
		// check_right opens the answer dialog, and idling lets it show.
		Host.idle();
		// The AnswerView sits three parents above the text_answer view found in the latest dialog.
		AnswerView answer = (AnswerView) ShadowDialog.getLatestDialog().findViewById(R.id.text_answer).getParent().getParent().getParent();
		assertEquals("CD", ((TextView) answer.findViewById(R.id.text_answer)).getText().toString());
		assertEquals("解析2014-1-3", ((TextView) answer.findViewById(R.id.text_jiexi)).getText().toString());
		answer.findViewById(R.id.closebtn).performClick();
		((CheckBox) review.findViewById(R.id.check_left)).performClick();
		// check_left favourites the question shown, so only 2014-1-3 is in the favourite set.
		assertEquals(Arrays.asList("2014-1-3"), Arrays.asList(CustomerDB.getFavoriteDB().getMyFavoriteSet().toArray()));
		review.findViewById(R.id.page_left).performClick();
		// The box follows the question shown: question 2 is no favourite, so the box is unticked
		// there.
		assertFalse(((CheckBox) review.findViewById(R.id.check_left)).isChecked());
		review.findViewById(R.id.page_right).performClick();
		((CheckBox) review.findViewById(R.id.check_left)).performClick();
		// Tapping the box again on question 3 takes the favourite off, leaving the set empty.
		assertTrue(CustomerDB.getFavoriteDB().getMyFavoriteSet().isEmpty());
	}

	@Test
	public void shareButtonOpensShareDialog() throws Exception {
		FinishNianActivity fin = finished();
		// top_right_btn on the result screen opens the share dialog, listing 微信好友 and 新浪微博.
		fin.findViewById(R.id.top_right_btn).performClick();
		Dialog share = ShadowDialog.getLatestDialog();
		assertTrue(share.isShowing());
		assertTrue(Host.texts(share.getWindow().getDecorView()).containsAll(Arrays.asList("微信好友", "新浪微博")));
		// a device without WeChat: nothing is sent and the dialog stays
		share.findViewById(R.id.but_weixin).performClick();
		assertTrue(share.isShowing());
		// The weibo button closes the dialog.
		share.findViewById(R.id.but_weibo).performClick();
		assertFalse(share.isShowing());
	}

	@Test
	public void lockedYearOffersPurchaseToNonVipAndStaysShut() throws Exception {
		Activity zt = Bank.zhengTi();
		Bank.paper("2014", 1);
		Bank.paper("2013", 1);
		// 2013 is locked for a user without VIP.
		Bank.lockYear("2013");
		zt.findViewById(R.id.zt_rightop).performClick();
		list = Host.next(zt);
		ExpandableListView lv = (ExpandableListView) list.get().findViewById(R.id.listview);
		// Group 1 is 2013, listed after 2014. Expanding it is refused, and a buy dialog opens
		// instead.
		lv.expandGroup(1);
		Host.idle();
		assertFalse(lv.isGroupExpanded(1));
		Dialog buy = ShadowDialog.getLatestDialog();
		assertNotNull(buy);
		assertTrue(buy.isShowing());
		// dl on the buy dialog makes the year list start BuyVipActivity for a result.
		buy.findViewById(R.id.dl).performClick();
		assertEquals(BuyVipActivity.class.getName(),
				shadowOf(list.get()).getNextStartedActivityForResult().intent.getComponent().getClassName());
		// The unlocked year still opens.
		lv.expandGroup(0);
		Host.idle();
		assertTrue(lv.isGroupExpanded(0));
	}
}
