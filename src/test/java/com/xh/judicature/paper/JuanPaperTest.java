/*
 * Covers practice papers reached through 分科 on the first tab. Questions are filtered by subject
 * and type or by knowledge point, answered, submitted and marked, and wrong answers are recorded.
 * A locked year shows the buy view instead. The helpers chain the screens: subjects opens the
 * subject tree, open starts a paper and waits for its first question, and submit finishes it and
 * waits for the marked result.
 */
package com.xh.judicature.paper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Gallery;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.xh.judicature.R;
import com.xh.judicature.fengke.FinishJuanActivity;
import com.xh.judicature.fengke.KaoDianTestJuanActivity;
import com.xh.judicature.fengke.SubjectMainTabActivity;
import com.xh.judicature.fengke.TestJuanActivity;
import com.xh.judicature.login.mine.BuyVipActivity;
import com.xh.judicature.service.CustomerDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

import stubs.host.Host;
import stubs.host.HostRunner;

@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JuanPaperTest {

	/** 整体 -> 分科: the subject list of 卷一, in the mode the user left it. */
	static Activity subjects(Activity zt) {
		// zt_leftop opens the subject tab screen, in whichever mode the user left it.
		zt.findViewById(R.id.zt_leftop).performClick();
		Activity tab = Host.next(zt).get();
		assertEquals(SubjectMainTabActivity.class, tab.getClass());
		return tab;
	}

	/** Opens a group and clicks one of its rows; answers the paper it starts (its years loaded). */
	static Activity open(Activity tab, int group, int child) {
		ExpandableListView lv = (ExpandableListView) tab.findViewById(R.id.listview);
		lv.expandGroup(group);
		Host.idle();
		// The child's flat position is computed from its packed position, because expanding a
		// group moves every row below it.
		int flat = lv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
		lv.performItemClick(lv.getChildAt(flat), flat, 0);
		Activity paper = Host.next(tab).get();
		// Waits until the first question's text, which begins with 题目, has been loaded onto the
		// current page.
		Host.await(() -> ((TextView) page(paper).findViewById(R.id.content)).getText().toString().startsWith("题目"), 3000);
		return paper;
	}

	static View page(Activity paper) {
		return ((ViewFlipper) paper.findViewById(R.id.flipper)).getCurrentView();
	}

	static FinishJuanActivity submit(Activity paper) {
		// finish closes the paper and starts FinishJuanActivity, whose title is filled in
		// asynchronously.
		paper.findViewById(R.id.finish).performClick();
		Host.await(paper::isFinishing, 4000);
		FinishJuanActivity fin = (FinishJuanActivity) Host.next(paper).get();
		Host.await(() -> ((TextView) fin.findViewById(R.id.title)).getText().toString().contains("错了"), 4000);
		return fin;
	}

	@Test
	public void paperBySubjectAndTypeIsMarkedAndWrongsRecorded() throws Exception {
		Activity zt = Bank.zhengTi();
		Bank.paper("2014", 1);
		Bank.topic("2014-1-4", "2014", 1, "刑法", 1, 4, "B", "共同犯罪");
		Activity tab = subjects(zt);
		// Subjects are listed 民法 then 刑法, so group 1 is 刑法.
		assertEquals(Arrays.asList("民法", "刑法"), Host.texts(tab.findViewById(R.id.listview)));
		Activity paper = open(tab, 1, 0);
		assertEquals(TestJuanActivity.class, paper.getClass());
		// In type mode, 刑法's first row is its single-choice group, holding 2014-1-1 (answer A) and
		// 2014-1-4 (answer B).
		assertEquals("刑法单选题", ((TextView) paper.findViewById(R.id.top_txt)).getText().toString());
		((com.xh.judicature.view.CheckScrollView) page(paper)).enableChooseLay(false);
		assertTrue(!page(paper).findViewById(R.id.select_a).isEnabled());
		((com.xh.judicature.view.CheckScrollView) page(paper)).enableChooseLay(true);
		// A is picked on both questions: 1 of 2 right gives 50%, and only 2014-1-4 is recorded as
		// wrong.
		page(paper).findViewById(R.id.select_a).performClick();
		paper.findViewById(R.id.page_right).performClick();
		page(paper).findViewById(R.id.select_a).performClick();
		FinishJuanActivity fin = submit(paper);
		assertEquals("50%", ((TextView) fin.findViewById(R.id.point)).getText().toString());
		assertEquals("全体索引(错了1题)", ((TextView) fin.findViewById(R.id.title)).getText().toString());
		assertEquals(Arrays.asList("2014-1-4"), Arrays.asList(CustomerDB.getWrongDB().getWrongSet().toArray()));
	}

	@Test
	public void paperBySubjectAndKnowledgePoint() throws Exception {
		Activity zt = Bank.zhengTi();
		Bank.paper("2014", 1);
		Activity tab = subjects(zt);
		// top_right_btn switches the list to knowledge points; 刑法's first point, 正当防卫, covers
		// 2014-1-1 (A) and 2014-1-2 (AB).
		tab.findViewById(R.id.top_right_btn).performClick();
		assertEquals("真题—分科考点", ((TextView) tab.findViewById(R.id.top_txt)).getText().toString());
		Activity paper = open(tab, 1, 0);
		assertEquals(KaoDianTestJuanActivity.class, paper.getClass());
		assertEquals("正当防卫", ((TextView) paper.findViewById(R.id.top_txt)).getText().toString());
		page(paper).findViewById(R.id.select_a).performClick();
		paper.findViewById(R.id.page_right).performClick();
		// B alone does not match AB, so the second question is wrong: 50%, with 2014-1-2 recorded.
		page(paper).findViewById(R.id.select_b).performClick();
		FinishJuanActivity fin = submit(paper);
		assertEquals("50%", ((TextView) fin.findViewById(R.id.point)).getText().toString());
		assertEquals(Arrays.asList("2014-1-2"), Arrays.asList(CustomerDB.getWrongDB().getWrongSet().toArray()));
		// 附帖 tapped again on the point before its first year has loaded: nothing to quote yet
		ExpandableListView lv = (ExpandableListView) tab.findViewById(R.id.listview);
		int flat = lv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0));
		lv.performItemClick(lv.getChildAt(flat), flat, 0);
		// Host.start creates the paper from the intent recorded on tab, without waiting for its
		// questions.
		Activity again = Host.start(shadowOf(tab).getNextStartedActivity()).get();
		again.findViewById(R.id.top_right_btn).performClick();
		// With no question loaded yet, the top-right button starts nothing.
		assertNull(shadowOf(again).getNextStartedActivity());
	}

	@Test
	public void lockedYearShowsTheBuyViewToNonVip() throws Exception {
		Activity zt = Bank.zhengTi();
		Bank.paper("2014", 1);
		Bank.paper("2013", 1);
		// 2014 is locked and 2013 is free, so the gallery holds 2014 at position 0 and 2013 at
		// position 1.
		Bank.lockYear("2014");
		Activity paper = open(subjects(zt), 1, 0);
		Gallery gallery = (Gallery) paper.findViewById(R.id.gallery);
		// opens on the first year not locked
		assertEquals(1, gallery.getSelectedItemPosition());
		assertEquals(View.GONE, paper.findViewById(R.id.nodata_lay).getVisibility());
		// Selecting the locked year shows the no-data layout and the buy bar; buy starts
		// BuyVipActivity for result.
		gallery.setSelection(0);
		Host.await(() -> paper.findViewById(R.id.nodata_lay).getVisibility() == View.VISIBLE, 3000);
		assertEquals(View.VISIBLE, paper.findViewById(R.id.bottom_buy).getVisibility());
		paper.findViewById(R.id.buy).performClick();
		assertEquals(BuyVipActivity.class.getName(),
				shadowOf(paper).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}
}
