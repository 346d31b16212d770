/*
 * Robolectric tests for the mnemonics screens against StubServer, whose handler for each endpoint
 * name can be swapped mid-test to make requests fail or wait. Helpers open the list from the
 * lecture tab, pull the Koujue items out of the adapter without headers or footer, and build row
 * views straight from the adapter so their buttons can be clicked. Star state is read on two
 * sides: the server's "koujue.stars" counts and the local CustomerDB flag for the current user.
 * Tests call Host.settle after actions that reach the server, before reading results.
 */
package com.xh.judicature.lecture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.xh.judicature.R;
import com.xh.judicature.SifaApplication;
import com.xh.judicature.koujue.KouJueActivity;
import com.xh.judicature.koujue.KoujueDetailActivity;
import com.xh.judicature.koujue.KoujueFilterActivity;
import com.xh.judicature.koujue.KoujueSearchAcitivity;
import com.xh.judicature.model.Koujue;
import com.xh.judicature.service.CustomerDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubs.host.Host;
import stubs.host.HostRunner;
import stubs.server.StubServer;

/** Mnemonics (口诀): the server's pages, stars, starred only, detail, filter and search. */
@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KouJueTest {

	static KouJueActivity open() {
		Activity tab = LectureTest.tab();
		tab.findViewById(R.id.zj_koujue).performClick();
		return (KouJueActivity) Host.next(tab).get();
	}

	static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.base_list);
	}

	/** The mnemonics a list shows (its rows between the headers and the footer). */
	static List<Koujue> rows(Activity a) {
		ListAdapter ad = list(a).getAdapter();
		List<Koujue> out = new ArrayList<Koujue>();
		for (int i = 0; i < ad.getCount(); i++) {
			// Items that are not Koujue (headers, footer) are skipped, so index n of the result is
			// the n-th mnemonic.
			if (ad.getItem(i) instanceof Koujue) {
				out.add((Koujue) ad.getItem(i));
			}
		}
		return out;
	}

	/** The row drawn for the n-th mnemonic of a list. */
	static View row(Activity a, int n) {
		ListView lv = list(a);
		// Positions are shifted by the header count; passing null as convertView builds a fresh
		// row whose listeners are wired by the adapter.
		return lv.getAdapter().getView(lv.getHeaderViewsCount() + n, null, lv);
	}

	/** The load-more footer's content. */
	static View footer(Activity a) {
		ListView lv = list(a);
		// The footer is the adapter's last position; its first child is the part whose visibility
		// shows or hides load-more.
		return ((android.view.ViewGroup) lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv)).getChildAt(0);
	}

	static void loadMore(Activity a) {
		footer(a).performClick();
		Host.settle();
	}

	/** Lets the server refuse the posts to an endpoint, as a failed request; returns its own answer. */
	static StubServer.Api down(String name) {
		// The current handler is saved before being replaced so a test can register it again; the
		// replacement refuses every request.
		StubServer.Api api = StubServer.get().api(name);
		StubServer.get().register(name, req -> {
			throw new StubServer.Refused("网络状态异常，请检查您的网络。");
		});
		return api;
	}

	/** The search screen, opened from the mnemonics list's search row. */
	static KoujueSearchAcitivity search() {
		KouJueActivity a = open();
		Host.settle();
		// Adapter position 1 is taken as the search row among the list's headers.
		list(a).getAdapter().getView(1, null, list(a)).performClick();
		return (KoujueSearchAcitivity) Host.next(a).get();
	}

	static int stars(String id) {
		Map<?, ?> m = (Map<?, ?>) StubServer.get().state.get("koujue.stars");
		// Answers 0 when the server state has no stars map yet or no entry for the id.
		return m == null || m.get(id) == null ? 0 : (Integer) m.get(id);
	}

	static boolean starred(Koujue k) {
		return CustomerDB.getKouJueDB().isKoujueSaved(SifaApplication.getUsers().getID(), k.getId());
	}

	@Test
	public void pagesLoadMoreUntilTheServersTotalAndPullRefreshStartsAgain() throws Exception {
		KouJueActivity a = open();
		Host.settle();
		// Pages hold 10 rows: 10, then 20, then the server's 24, after which the footer content is
		// GONE.
		assertEquals(10, rows(a).size());
		assertEquals("国家承认的方式", rows(a).get(2).getTitle());
		Host.screenshot(a, LectureTest.shot("koujue"));
		assertEquals(View.VISIBLE, footer(a).getVisibility());
		loadMore(a);
		assertEquals(20, rows(a).size());
		loadMore(a);
		assertEquals(24, rows(a).size());
		assertEquals("正当防卫的条件", rows(a).get(23).getTitle());
		assertEquals(View.GONE, footer(a).getVisibility());

		// pull the list down past the header's height and let go
		ListView lv = list(a);
		// From the top, eight moves of 60 px pull the list 480 px down; on release the list
		// reloads from page one, so it is back to 10 rows with the footer shown.
		lv.setSelection(0);
		Host.idle();
		long t = SystemClock.uptimeMillis();
		LectureTest.touch(lv, MotionEvent.ACTION_DOWN, 200, 100, t);
		for (int i = 1; i <= 8; i++) {
			LectureTest.touch(lv, MotionEvent.ACTION_MOVE, 200, 100 + 60 * i, t + 20 * i);
		}
		LectureTest.touch(lv, MotionEvent.ACTION_UP, 200, 580, t + 200);
		Host.settle();
		assertEquals(10, rows(a).size());
		assertEquals("法律解释的分类", rows(a).get(0).getTitle());
		assertEquals(View.VISIBLE, footer(a).getVisibility());
	}

	@Test
	public void aFailedLoadMoreAsksForTheSamePageNextTime() {
		KouJueActivity a = open();
		Host.settle();
		StubServer.Api pages = down("instruction");
		// With "instruction" refused the load-more fails and its progress bar is hidden; after the
		// handler is restored, the next load-more yields rows 10–19, proving page 2 was asked
		// again rather than page 3.
		loadMore(a);
		assertEquals(View.GONE, footer(a).findViewById(R.id.footer_progressbar).getVisibility());
		StubServer.get().register("instruction", pages);
		loadMore(a);
		assertEquals(20, rows(a).size());
		assertEquals("简易程序的审限", rows(a).get(10).getTitle());
	}

	@Test
	public void starKeepsItLocallyTellsTheServerAndStarredOnlyListsIt() throws Exception {
		KouJueActivity a = open();
		Host.settle();
		Koujue k = rows(a).get(1);
		// A star tap on the second row saves it locally and raises its server count to 1.
		row(a, 1).findViewById(R.id.iv_icon).performClick();
		Host.settle();
		assertTrue(starred(k));
		assertEquals(1, stars(k.getId()));

		// The right button toggles to starred-only (it then reads 全部): only the starred row is
		// listed, with right_lay shown; toggling back reloads the 10 server rows.
		a.findViewById(R.id.top_right_btn).performClick();
		assertEquals("全部", ((TextView) a.findViewById(R.id.top_right_btn)).getText().toString());
		assertEquals(1, rows(a).size());
		assertEquals(k.getTitle(), rows(a).get(0).getTitle());
		assertEquals(View.VISIBLE, row(a, 0).findViewById(R.id.right_lay).getVisibility());
		Host.screenshot(a, LectureTest.shot("koujue-starred"));
		a.findViewById(R.id.top_right_btn).performClick();
		Host.settle();
		assertEquals(10, rows(a).size());

		// A second tap on the same star clears both the local flag and the server count.
		row(a, 1).findViewById(R.id.iv_icon).performClick();
		Host.settle();
		assertFalse(starred(k));
		assertEquals(0, stars(k.getId()));
	}

	@Test
	public void detailAndFilterByType() throws Exception {
		KouJueActivity a = open();
		Host.settle();
		Koujue k = rows(a).get(0);
		// left_lay opens the detail screen showing title, instruction and explain.
		row(a, 0).findViewById(R.id.left_lay).performClick();
		KoujueDetailActivity d = (KoujueDetailActivity) Host.next(a).get();
		assertEquals(k.getTitle(), ((TextView) d.findViewById(R.id.top_txt)).getText().toString());
		assertEquals(k.getInstruction(), ((TextView) d.findViewById(R.id.tv_instruction)).getText().toString());
		assertEquals(k.getExplain(), ((TextView) d.findViewById(R.id.tv_explain)).getText().toString());
		Host.screenshot(d, LectureTest.shot("koujue-detail"));
		TextView star = (TextView) d.findViewById(R.id.top_right_btn);
		assertEquals("加入收藏", star.getText().toString());
		// The detail star saves locally at once and flips 加入收藏 to 取消收藏; the server count is
		// checked only after settling.
		star.performClick();
		assertEquals("取消收藏", star.getText().toString());
		assertTrue(starred(k));
		Host.settle();
		assertEquals(1, stars(k.getId()));

		// tv_type opens the filter screen for that row's type, titled 口诀筛选- plus the type, and its
		// rows can be starred too.
		row(a, 0).findViewById(R.id.tv_type).performClick();
		KoujueFilterActivity f = (KoujueFilterActivity) Host.next(a).get();
		assertEquals("口诀筛选-理论法", ((TextView) f.findViewById(R.id.top_txt)).getText().toString());
		assertEquals(2, rows(f).size());
		assertEquals("理论法", rows(f).get(1).getType());
		row(f, 1).findViewById(R.id.iv_icon).performClick();
		Host.settle();
		assertEquals(1, stars(rows(f).get(1).getId()));
		Host.screenshot(f, LectureTest.shot("koujue-filter"));
	}

	@Test
	public void aSecondSearchStartsAgain() throws Exception {
		KoujueSearchAcitivity s = search();
		EditText field = (EditText) s.findViewById(R.id.top_txt);
		TextView button = (TextView) s.findViewById(R.id.top_left_btn);
		field.setText("上诉");
		assertEquals("搜索", button.getText().toString());
		// A second search replaces the first one's results, leaving 1 row, not 2.
		button.performClick();
		Host.settle();
		assertEquals(1, rows(s).size());
		assertEquals("上诉期限", rows(s).get(0).getTitle());
		field.setText("回避");
		button.performClick();
		Host.settle();
		assertEquals(1, rows(s).size());
		assertEquals("回避的人员范围", rows(s).get(0).getTitle());
		row(s, 0).findViewById(R.id.iv_icon).performClick();
		Host.settle();
		assertEquals(1, stars(rows(s).get(0).getId()));
		Host.screenshot(s, LectureTest.shot("koujue-search"));
		// The item click at the header count opens the detail screen, checked through the next
		// started activity.
		list(s).performItemClick(null, list(s).getHeaderViewsCount(), 0);
		assertEquals(KoujueDetailActivity.class.getName(),
				shadowOf(s).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void searchAsksAFailedPageAgainAndATapWhileSearchingIsSafe() throws Exception {
		KoujueSearchAcitivity s = search();
		((EditText) s.findViewById(R.id.top_txt)).setText("法");
		s.findViewById(R.id.top_left_btn).performClick();
		Host.settle();
		StubServer.Api found = down("Searchinstruction");
		// A refused search page followed by a retry gives 20 rows whose row 10 is page 2's first,
		// so the failed page was asked again.
		loadMore(s);
		StubServer.get().register("Searchinstruction", found);
		loadMore(s);
		assertEquals(20, rows(s).size());
		assertEquals("简易程序的审限", rows(s).get(10).getTitle());
		// a tap on the list while a new search waits for its reply
		java.util.concurrent.CountDownLatch reply = new java.util.concurrent.CountDownLatch(1);
		// This handler waits up to 5 s on the latch before answering and returns null if the wait
		// times out; the list is tapped while it waits, then the latch is released.
		StubServer.get().register("Searchinstruction", req -> reply.await(5, java.util.concurrent.TimeUnit.SECONDS) ? found.answer(req) : null);
		((EditText) s.findViewById(R.id.top_txt)).setText("回避");
		s.findViewById(R.id.top_left_btn).performClick();
		Host.idle();
		LectureTest.touch(list(s), MotionEvent.ACTION_DOWN, 100, 150, SystemClock.uptimeMillis());
		LectureTest.touch(list(s), MotionEvent.ACTION_UP, 100, 150, SystemClock.uptimeMillis());
		reply.countDown();
		Host.settle();
		// The new search's single result replaces the list even though the list was tapped
		// mid-search.
		assertEquals(1, rows(s).size());
	}
}
