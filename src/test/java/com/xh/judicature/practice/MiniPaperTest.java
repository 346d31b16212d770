/*
 * Builds mini papers from a bank of 2015 刑法 questions and checks the per-type draw of each size,
 * the percentage shown, results sent to the StubServer, locked years, offline keeping of results,
 * and the wrong and favourite sources. drawn reads the paper the start screen handed to
 * TestMiniActivity as a list of Topics in its data extra. serverResults reads the long array the
 * StubServer keeps per paper number under mini. online flips every network's state through
 * Robolectric shadows.
 */
package com.xh.judicature.practice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import com.xh.judicature.R;
import com.xh.judicature.mini.MiniStartActivity;
import com.xh.judicature.mini.TestMiniActivity;
import com.xh.judicature.service.CustomerDB;
import com.xh.judicature.view.Topic;
import com.xh.judicature.view.picker.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

import stubs.host.Host;
import stubs.host.HostRunner;
import stubs.server.StubServer;

@RunWith(HostRunner.class)
public class MiniPaperTest {

	/**
	 * Counts of type 1, 2 and 3 questions for 2015 paper 1; a count of 0 adds none.
	 */
	private static void bank(int single, int multiple, int open) {
		Bank.questions("2015", 1, "刑法", 1, single);
		Bank.questions("2015", 1, "刑法", 2, multiple);
		Bank.questions("2015", 1, "刑法", 3, open);
	}

	@SuppressWarnings("unchecked")
	private static List<Topic> drawn(Activity test) {
		assertEquals(TestMiniActivity.class, test.getClass());
		return (List<Topic>) test.getIntent().getSerializableExtra("data");
	}

	@SuppressWarnings("unchecked")
	private static long[] serverResults(String juan) {
		// After one online paper, index 1 for paper 1 holds 1, and after the offline result is
		// sent, index 0 holds 66.
		return ((Map<String, long[]>) StubServer.get().state.get("mini")).get(juan);
	}

	@Test
	public void wholeBankPaperIsAnsweredAndComparedWithAllUsers() {
		Activity zt = Bank.zhengTi();
		bank(8, 5, 2);
		Activity start = Bank.open(zt, R.id.zt_leftbottom);
		assertEquals(MiniStartActivity.class, start.getClass());
		start.findViewById(R.id.button1).performClick();
		// Row 0 is 卷一, and size row 2 is 15 questions.
		Bank.pick(0, 2);
		assertEquals(View.VISIBLE, start.findViewById(R.id.end_lay).getVisibility());
		assertTrue(Bank.texts(start).containsAll(List.of("全题库卷一", "15题")));
		Activity test = Bank.open(start, R.id.button4);
		assertEquals(15, drawn(test).size());
		// 单选 and 不定项 answer A (right), 多选 answers AB (A is wrong): 10 of 15.
		Activity fin = Bank.answer(test, R.id.select_a);
		// 10 of 15 is 66.6%, shown as 66%, so the fraction is dropped rather than rounded.
		assertEquals("66%", ((TextView) fin.findViewById(R.id.point)).getText().toString());
		assertTrue(Bank.texts(fin).contains("全部索引(错了5题)"));
		assertEquals(1, serverResults("1")[1]);
		assertEquals(5, CustomerDB.getWrongDB().getWrongSet().size());
	}

	@Test
	public void eachSizeDrawsItsQuotaPerType() {
		Activity zt = Bank.zhengTi();
		bank(8, 5, 2);
		// Size rows 0, 1 and 2 draw 6, 9 and 15 questions, split by type as listed. The 8, 5 and 2
		// bank fills the largest exactly.
		int[][] quota = { { 3, 2, 1 }, { 5, 3, 1 }, { 8, 5, 2 } };
		for (int size = 0; size < 3; size++) {
			int[] types = new int[3];
			for (Topic t : drawn(Bank.paper(zt, size))) {
				// getType runs from 1 to 3, so the type minus 1 indexes the counts.
				types[t.getType() - 1]++;
			}
			assertEquals(List.of(quota[size][0], quota[size][1], quota[size][2]), List.of(types[0], types[1], types[2]));
		}
		// A bank short of a type's quota makes no paper of that size: the user stays on the start screen.
		bank(0, 0, 0);
		// 民法 paper 2 has 7 single questions, one short of the 8 a 15-question paper needs, while
		// its other types are full.
		Bank.questions("2015", 2, "民法", 1, 7);
		Bank.questions("2015", 2, "民法", 2, 5);
		Bank.questions("2015", 2, "民法", 3, 2);
		Activity start = Bank.open(zt, R.id.zt_leftbottom);
		start.findViewById(R.id.button1).performClick();
		// Paper row 1 with size row 2 asks this short bank for 15.
		Bank.pick(1, 2);
		start.findViewById(R.id.button4).performClick();
		// No start request was made, so the start screen stayed.
		assertNull(shadowOf(start).getNextStartedActivity());
	}

	@Test
	public void lockedYearsAreLeftOutOfANonVipPaper() {
		Activity zt = Bank.zhengTi();
		bank(3, 2, 1);
		Bank.questions("2010", 1, "刑法", 1, 8);
		Bank.questions("2010", 1, "刑法", 2, 5);
		Bank.questions("2010", 1, "刑法", 3, 2);
		// 2010 alone could fill any size but is locked. Only the 6 questions of 2015 are left,
		// exactly one 6-question paper.
		Bank.lockYear("2010");
		List<Topic> paper = drawn(Bank.paper(zt, 0));
		assertEquals(6, paper.size());
		for (Topic t : paper) {
			assertEquals("2015", t.getNianfen());
		}
	}

	private static void online(Context c, boolean on) {
		// Every network the ConnectivityManager reports gets the same state through its shadow.
		for (NetworkInfo n : ((ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo()) {
			shadowOf(n).setConnectionStatus(on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		}
	}

	@Test
	public void offlineResultIsKeptAndSentOnTheNextStart() {
		Activity zt = Bank.zhengTi();
		bank(3, 2, 1);
		online(zt, false);
		// Answering A gets 3 single and 1 indefinite right, 4 of 6, which is kept as 66.
		Activity fin = Bank.answer(Bank.paper(zt, 0), R.id.select_a);
		assertTrue(Bank.texts(fin).contains("未连接网络，无法比较平均成绩"));
		// The result is kept in the mini book under paper 1, and the server got nothing.
		assertEquals(66, CustomerDB.getMiniDB().getPercentage("1").tPercentage);
		assertNull(StubServer.get().state.get("mini"));
		online(zt, true);
		// The next 迷你卷 sends the kept result (updateMiniPercentage) and drops it.
		Activity test = Bank.paper(zt, 0);
		// Opening the next paper sends the kept 66 and clears it. The wait lasts up to 4000 ms.
		assertTrue(Host.await(() -> CustomerDB.getMiniDB().getPercentage("1") == null, 4000));
		assertEquals(66, serverResults("1")[0]);
		fin = Bank.answer(test, R.id.select_b);
		assertEquals("33%", ((TextView) fin.findViewById(R.id.point)).getText().toString());
	}

	@Test
	public void wrongFavouriteAndMarkSourcesShowOnlyWhenTheyMakeAPaper() {
		Activity zt = Bank.zhengTi();
		bank(8, 5, 2);
		Activity start = Bank.open(zt, R.id.zt_leftbottom);
		for (int id : new int[] { R.id.button2, R.id.button_a, R.id.button_b }) {
			// With every book empty, these three sources stay hidden.
			assertEquals(View.GONE, start.findViewById(id).getVisibility());
		}
		start.findViewById(R.id.button1).performClick();
		Bank.pick(0, 1);
		// All 9 answered B (wrong) and kept as favourites: 5/3/1 make a 9 paper, no 15.
		Bank.answer(Bank.open(start, R.id.button4), R.id.select_b, R.id.check_left);
		start = Bank.open(zt, R.id.zt_leftbottom);
		// The wrong and favourite books now hold 9 questions, so button2 and button_a show.
		// button_b stays hidden, as nothing was ticked with check_center.
		assertEquals(View.VISIBLE, start.findViewById(R.id.button2).getVisibility());
		assertEquals(View.VISIBLE, start.findViewById(R.id.button_a).getVisibility());
		assertEquals(View.GONE, start.findViewById(R.id.button_b).getVisibility());
		start.findViewById(R.id.button2).performClick();
		// The size wheel lists only 6 and 9, since 9 questions can't meet the 8, 5 and 2 that 15
		// needs.
		assertEquals(2, ((WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.count)).getAdapter().getItemsCount());
		Bank.pick(0, 1);
		List<Topic> paper = drawn(Bank.open(start, R.id.button4));
		assertEquals(9, paper.size());
		assertEquals(9, CustomerDB.getWrongDB().getWrongSet().size());
		// Every drawn question comes from the wrong book.
		for (Topic t : paper) {
			assertTrue(CustomerDB.getWrongDB().getWrongSet().contains(t.getId()));
		}
	}
}
