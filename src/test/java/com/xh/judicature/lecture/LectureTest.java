/*
 * Walks a newly registered user from the second main tab through the lecture and outline screens
 * under Robolectric. Rows are written straight into the app's SQLite bank. The tests then click
 * through the subject list, the chapter tree and a section's text, checking what each screen
 * shows. Host.next yields the activity that the previous click started, so each helper and test
 * chains screens in the order a user would open them. Screenshots are written to a temp folder
 * along the way. The last test locks a law and walks the buy flow that unlocks it.
 */
package com.xh.judicature.lecture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.xh.judicature.R;
import com.xh.judicature.Session;
import com.xh.judicature.SifaApplication;
import com.xh.judicature.audio.N_AudioActivity;
import com.xh.judicature.jiangyi.JiangYiListActivity;
import com.xh.judicature.jiangyi.JiangYiMainActivity;
import com.xh.judicature.jiangyi.JiangYiTabActivity;
import com.xh.judicature.jiangyi.JiangYiTestActivity;
import com.xh.judicature.login.mine.BuyVipActivity;
import com.xh.judicature.service.DataBase;
import com.xh.judicature.service.Lock;
import com.xh.judicature.view.TextPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import billing.Billing;

import stubs.host.Host;
import stubs.host.HostRunner;
import stubs.server.AccountApi;
import stubs.server.StubServer;

/** Lectures and the exam outline: from the second tab of the main screen to a section's text. */
@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LectureTest {

	/**
	 * Position i of the values given to row() is stored under JY[i], so a call must pass these ten
	 * values in exactly this order; fewer values than columns makes the loop index past the
	 * varargs array.
	 */
	static final String[] JY = { "rowID", "falv", "zhangjie", "zhangjiebiaoti", "jie", "xiaojiebiaoti", "neirong",
			"flag", "availabe", "status" };
	/**
	 * Same ten-slot shape for the DaGang table, whose subject, chapter and section columns carry
	 * different names.
	 */
	static final String[] DG = { "rowID", "kemu", "zhang", "zhangmingcheng", "jie", "jiemingcheng", "neirong",
			"flag", "availabe", "status" };

	/**
	 * Opens the bank file at the path Android gives for DataBase.SIFA_DB, read-write; every caller
	 * closes the connection it gets.
	 */
	static SQLiteDatabase bank() {
		return SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath(DataBase.SIFA_DB)
				.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
	}

	/**
	 * Every value is stored through String.valueOf, so numbers such as flag 1 go in as the text
	 * "1". insertOrThrow makes a duplicate rowID or an unknown column fail the test at once
	 * instead of returning -1.
	 */
	static void row(String table, String[] cols, Object... values) {
		ContentValues v = new ContentValues();
		for (int i = 0; i < cols.length; i++) {
			v.put(cols[i], String.valueOf(values[i]));
		}
		SQLiteDatabase db = bank();
		db.insertOrThrow(table, null, v);
		db.close();
	}

	/** Two sections of one chapter of 刑法, and a hidden one (availabe=1). */
	static void lectures() {
		// Rows 1 and 2 make one chapter with two sections; row 3 differs only in availabe=1 and
		// must not be listed, which is why the chapter tree below counts two children.
		row("JiangYi", JY, 1, "刑法", "第一章", "刑法概说", "第一节", "刑法的概念", "刑法是规定犯罪和刑罚的法律。", 1, 0, 0);
		row("JiangYi", JY, 2, "刑法", "第一章", "刑法概说", "第二节", "刑法的任务", "刑法的任务是用刑罚同一切犯罪行为作斗争。", 1, 0, 0);
		row("JiangYi", JY, 3, "刑法", "第一章", "刑法概说", "第三节", "隐藏的节", "不应显示", 1, 1, 0);
	}

	/** A new user on the second tab of the main screen. */
	static JiangYiMainActivity tab() {
		// register() answers an activity holding the app's TabHost, and "zk" is the tag of the tab
		// this file works on.
		TabHost host = (TabHost) Session.register().findViewById(android.R.id.tabhost);
		return (JiangYiMainActivity) Host.tab(host, "zk").get();
	}

	/** 司法讲义 or 司法大纲 -> first subject -> chapter -> section; answers the section screen. */
	static JiangYiTestActivity openSection(JiangYiMainActivity main, int top, int chapter, int section) {
		// top is R.id.jy_top for 司法讲义 or R.id.jy_bottom for 司法大纲; both lead through the same three
		// screens.
		main.findViewById(top).performClick();
		JiangYiTabActivity subjects = (JiangYiTabActivity) Host.next(main).get();
		ListView lv = (ListView) subjects.findViewById(R.id.listview);
		lv.performItemClick(null, 0, 0);
		JiangYiListActivity chapters = (JiangYiListActivity) Host.next(subjects).get();
		ExpandableListView el = (ExpandableListView) chapters.findViewById(R.id.listview);
		el.expandGroup(chapter);
		// While no earlier group is expanded, group g sits at flat position g and its children
		// follow it, so section s is at g + 1 + s; chapter 0, section 0 gives 1, the position
		// clicked by hand in the first test.
		el.performItemClick(null, chapter + 1 + section, 0);
		return (JiangYiTestActivity) Host.next(chapters).get();
	}

	static File shot(String name) {
		// For example, shot("lecture-text") gives <java.io.tmpdir>/screens/lecture-text.png.
		return new File(System.getProperty("java.io.tmpdir"), "screens/" + name + ".png");
	}

	static TextPage page(Activity a) {
		ViewFlipper f = (ViewFlipper) a.findViewById(R.id.flipper);
		// The flipper's current child changes on every swipe, so callers fetch the page again
		// after each fling instead of keeping one.
		return (TextPage) f.getCurrentView();
	}

	static void touch(View v, int action, float x, float y, long time) {
		// Down time and event time are both time, with no meta state; the event is recycled once
		// it has been dispatched.
		MotionEvent e = MotionEvent.obtain(time, time, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/**
	 * Swipes along y=200: a down at fromX, four moves in quarter steps and an up 50 ms after the
	 * down. For 400 to 20 the moves land at 305, 210, 115 and 20. Host.idle then runs posted work
	 * before the caller asserts.
	 */
	static void fling(View v, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		touch(v, MotionEvent.ACTION_DOWN, fromX, 200, t);
		for (int i = 1; i <= 4; i++) {
			touch(v, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 4, 200, t + 10 * i);
		}
		touch(v, MotionEvent.ACTION_UP, toX, 200, t + 50);
		Host.idle();
	}

	@Test
	public void readLecturesAndSwipeToNextSection() throws Exception {
		JiangYiMainActivity main = tab();
		lectures();
		main.findViewById(R.id.jy_top).performClick();
		JiangYiTabActivity subjects = (JiangYiTabActivity) Host.next(main).get();
		assertTrue(Host.texts(subjects.findViewById(R.id.listview)).contains("刑法"));
		Host.screenshot(subjects, shot("lecture-subjects"));
		ListView lv = (ListView) subjects.findViewById(R.id.listview);
		lv.performItemClick(null, 0, 0);
		JiangYiListActivity chapters = (JiangYiListActivity) Host.next(subjects).get();
		ExpandableListView el = (ExpandableListView) chapters.findViewById(R.id.listview);
		// Three rows were written but only one chapter with two sections shows: the availabe=1 row
		// is left out.
		assertEquals(1, el.getExpandableListAdapter().getGroupCount());
		// The group label joins the chapter number and chapter title with a single space.
		assertEquals("第一章 刑法概说", el.getExpandableListAdapter().getGroup(0));
		assertEquals(2, el.getExpandableListAdapter().getChildrenCount(0));
		el.expandGroup(0);
		Host.idle();
		Host.screenshot(chapters, shot("lecture-chapters"));
		// After expandGroup(0), flat position 1 is the first child of chapter 0.
		el.performItemClick(null, 1, 0);
		JiangYiTestActivity text = (JiangYiTestActivity) Host.next(chapters).get();
		assertEquals("刑法的概念", ((TextView) text.findViewById(R.id.top_txt)).getText().toString());
		assertEquals("刑法是规定犯罪和刑罚的法律。", page(text).getText().toString());
		Host.screenshot(text, shot("lecture-text"));

		// A right-to-left fling turns to the next section and updates both the title and the page
		// text.
		fling(page(text), 400, 20);
		assertEquals("刑法的任务", ((TextView) text.findViewById(R.id.top_txt)).getText().toString());
		assertEquals("刑法的任务是用刑罚同一切犯罪行为作斗争。", page(text).getText().toString());
		// At the last listed section a further forward fling keeps 刑法的任务, so the hidden third row
		// is never reached by swiping.
		fling(page(text), 400, 20);
		assertEquals("刑法的任务", ((TextView) text.findViewById(R.id.top_txt)).getText().toString());
		// The opposite direction goes back to the previous section.
		fling(page(text), 20, 400);
		assertEquals("刑法的概念", ((TextView) text.findViewById(R.id.top_txt)).getText().toString());
	}

	@Test
	public void outlineListsSubjectsOrShowsToastTextWhenEmpty() {
		JiangYiMainActivity main = tab();
		SQLiteDatabase db = bank();
		// The toast row keyed dagang_empty_toast supplies the text the empty outline screen puts
		// in nodata_txt.
		db.execSQL("INSERT INTO toast(tKey, tValue) VALUES ('dagang_empty_toast', '大纲将于六月公布')");
		db.close();
		main.findViewById(R.id.jy_bottom).performClick();
		// With no DaGang rows, the button still starts a screen, and that screen shows its no-data
		// layout.
		Activity empty = Host.next(main).get();
		assertEquals("司法大纲", ((TextView) empty.findViewById(R.id.top_txt)).getText().toString());
		assertEquals(View.VISIBLE, empty.findViewById(R.id.nodata_lay).getVisibility());
		assertEquals("大纲将于六月公布", ((TextView) empty.findViewById(R.id.nodata_txt)).getText().toString());

		// Once a single DaGang row exists, the same button leads through subject, chapter and
		// section like the lecture path.
		row("DaGang", DG, 7, "民法", "第一章", "民法概述", "第一节", "民法的调整对象", "民法调整平等主体之间的关系。", 1, 0, 0);
		JiangYiTestActivity text = openSection(main, R.id.jy_bottom, 0, 0);
		assertEquals("民法的调整对象", ((TextView) text.findViewById(R.id.top_txt)).getText().toString());
		assertEquals("民法调整平等主体之间的关系。", page(text).getText().toString());
	}

	@Test
	public void audioLecturesOpenFromTheTab() {
		JiangYiMainActivity main = tab();
		// Only the recorded intent's class is checked; the audio screen itself is never created.
		main.findViewById(R.id.zj_yousheng).performClick();
		assertEquals(N_AudioActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void lockedLawOffersTheBuyDialogToANonVipUserAndOpensAfterAPurchase() {
		JiangYiMainActivity main = tab();
		lectures();
		// A Lock row of type jiangyi with value 刑法 locks that law; loadLockData re-reads the table
		// so Lock sees the new row.
		ContentValues v = new ContentValues();
		v.put("lockType", "jiangyi");
		v.put("LockValue", "刑法");
		DataBase.getDataBase(DataBase.SIFA_DB).insert("Lock", null, v);
		Lock.loadLockData();
		main.findViewById(R.id.jy_top).performClick();
		JiangYiTabActivity subjects = (JiangYiTabActivity) Host.next(main).get();
		ListView lv = (ListView) subjects.findViewById(R.id.listview);
		lv.performItemClick(null, 0, 0);
		// For a non-VIP user, clicking a locked law starts no activity and shows a dialog instead.
		assertNull(shadowOf(subjects).getNextStartedActivity());
		Dialog buy = ShadowDialog.getLatestDialog();
		assertTrue(buy.isShowing());
		buy.findViewById(R.id.dl).performClick();
		Activity vip = Host.next(subjects).get();
		assertTrue(vip instanceof BuyVipActivity);
		// Billing and the server account are both marked paid before the buy button is pressed, so
		// the purchase can complete.
		Billing.setPaid("GPA.0001");
		AccountApi.setPaid(StubServer.get(), SifaApplication.getUserid());
		vip.findViewById(R.id.lay_buy).performClick();
		assertTrue(Host.await(vip::isFinishing, 3000));
		// The finished purchase screen's result is handed back to the subject list by hand; after
		// that 刑法 is no longer locked and the same row opens the chapter list.
		Host.result(subjects, vip);
		assertFalse(Lock.isLockedJiangYi("刑法"));
		lv.performItemClick(null, 0, 0);
		assertTrue(Host.next(subjects).get() instanceof JiangYiListActivity);
	}
}
