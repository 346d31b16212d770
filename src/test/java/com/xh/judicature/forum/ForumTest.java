/*
 * Exercises the forum screens end to end against the stub server: the home list with paging and
 * section badges, section tabs, search, post detail actions, reply filters, reporting, deletion,
 * and the create screens with quoted questions or audio. Other users are simulated by posting form
 * data straight to the stub server's endpoints through call, while the user under test acts only
 * through the UI after Session.register. Helpers lay the XListView out at a fixed size so its
 * children exist, then read each row's texts; titles relies on post rows showing the title after a
 * colon.
 */
package com.xh.judicature.forum;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.xh.judicature.R;
import com.xh.judicature.ReTestFinishTopciActivity;
import com.xh.judicature.Session;
import com.xh.judicature.SifaApplication;
import com.xh.judicature.bbs.BBSCreateAActivity;
import com.xh.judicature.bbs.BBSCreateBActivity;
import com.xh.judicature.bbs.BBSDetailActivity;
import com.xh.judicature.bbs.BBSMainActivity;
import com.xh.judicature.bbs.BBSSearchListActivity;
import com.xh.judicature.login.mine.N_MyCenterActivity;
import com.xh.judicature.service.DataBase;
import com.xh.judicature.view.CommentDialog;
import com.xh.judicature.view.ZhengTiPinkView;
import com.xh.judicature.view.picker.WheelView;
import com.xh.judicature.view.refresh.XListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import stubs.host.Host;
import stubs.host.HostRunner;
import stubs.server.StubServer;

@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ForumTest {

	/**
	 * Folder in the JVM temp directory where Host.screenshot writes images; nothing here reads
	 * them back.
	 */
	static final File SHOTS = new File(System.getProperty("java.io.tmpdir"), "screens");

	/** A post to the server replacement's endpoint, as another user's app sends it. */
	static JSONObject call(String name, String... kv) throws Exception {
		// kv is read as name, value pairs; a trailing odd name is dropped because the loop needs i
		// + 1 < length. For call("x", "a", "1", "b", "2 3") the body is a=1&b=2+3, UTF-8
		// URL-encoded, sent as a POST to x.aspx on the stub port.
		StringBuilder body = new StringBuilder();
		for (int i = 0; i + 1 < kv.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL("http://api.example:" + StubServer.PORT + "/sfA3.0/Interface/" + name + ".aspx").openConnection();
		// Output enabled makes HttpURLConnection send a POST; an error status makes getInputStream
		// throw, so a failed call fails the test.
		c.setDoOutput(true);
		try (OutputStream o = c.getOutputStream()) {
			o.write(body.toString().getBytes("UTF-8"));
		}
		try (InputStream in = c.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), "UTF-8"));
		}
	}

	static String user(String meNo) throws Exception {
		// Registers an account named meNo and returns its server ID, the userid every other call
		// takes.
		return call("regester", "NewAccount", meNo).getJSONObject("data").getString("ID");
	}

	static int post(String user, int section, int quoteType, String title) throws Exception {
		// Content is the title plus 内容, so a post's row can be found by either text; the returned
		// ID is the tid that reply and the other calls take.
		return call("BBsUserPost", "userid", user, "sectionid", "" + section, "quotetype", "" + quoteType,
				"bbstitle", title, "content", title + "内容").getJSONObject("data").getInt("ID");
	}

	static int reply(String user, int tid, int upid, String text) throws Exception {
		// upid is what is being answered: passing the post's tid answers the post itself, and
		// passing a reply's ID answers that reply.
		return call("BBsUserReplay", "userid", user, "tid", "" + tid, "upid", "" + upid, "content", text)
				.getJSONObject("data").getInt("ID");
	}

	static ActivityController<Activity> forum() {
		TabHost tabs = Session.register().findViewById(android.R.id.tabhost);
		// Returns the controller, not the activity, so tests can drive its lifecycle, as
		// homeRefreshLoadMoreAndNewPostBadge does with pause and resume.
		return Host.tab(tabs, "lt");
	}

	static String me() {
		// ID of the user Session.register signed in, i.e. the user under test.
		return SifaApplication.getUsers().getID();
	}

	/** The list's rows on screen, as their texts. */
	static List<List<String>> rows(XListView list) {
		// An 8000 px tall layout makes the list create a child for nearly every item, not just one
		// screen's worth.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 8000);
		List<List<String>> out = new ArrayList<List<String>>();
		for (int i = 0; i < list.getChildCount(); i++) {
			// Children whose adapter item is null, as header and footer views added without data
			// are, are left out.
			if (list.getAdapter().getItem(list.getFirstVisiblePosition() + i) != null) {
				out.add(Host.texts(list.getChildAt(i)));
			}
		}
		return out;
	}

	/** The list laid out on a phone's screen, as the user sees it before scrolling. */
	static void phone(XListView list) {
		// Relaid out 800 px high, the list holds only one screen of rows, so a later scroll and
		// header check behave as on a device.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
	}

	/** Titles of the post rows (a row's text that holds "title:..."). */
	static List<String> titles(XListView list) {
		// Only the first text with a colon in each row counts, and the title is everything after
		// its first colon; a row with no colon adds nothing. A row with texts "2" and "x:甲帖" gives
		// 甲帖.
		List<String> out = new ArrayList<String>();
		for (List<String> row : rows(list)) {
			for (String t : row) {
				if (t.contains(":")) {
					out.add(t.substring(t.indexOf(':') + 1));
					break;
				}
			}
		}
		return out;
	}

	/** The row showing this text. */
	static View row(XListView list, String text) {
		// Called only to lay the list out; matching is a substring test on any text of a row, and
		// the first match wins. With no match the error lists every row's texts.
		rows(list);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (Host.texts(list.getChildAt(i)).stream().anyMatch(t -> t.contains(text))) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + text + " in " + rows(list));
	}

	static Activity open(Activity from, XListView list, String text) {
		View v = row(list, text);
		// The tap is sent with the row's adapter position, so the item listener opens the item at
		// that position; Host.next returns what it started.
		list.performItemClick(v, list.getPositionForView(v), 0);
		return Host.next(from).get();
	}

	/** Taps button i of the latest sheet dialog. */
	static void sheet(int i) {
		// Sheet dialogs put one child per option in sheet_button_content, in display order;
		// settling lets any request the option fires complete.
		ViewGroup content = ShadowDialog.getLatestDialog().findViewById(R.id.sheet_button_content);
		content.getChildAt(i).findViewById(R.id.sheet_btn).performClick();
		Host.settle();
	}

	static List<String> sheetTexts() {
		return Host.texts(ShadowDialog.getLatestDialog().findViewById(R.id.sheet_button_content));
	}

	static void tab(Activity a, String tag) {
		((TabHost) a.findViewById(android.R.id.tabhost)).setCurrentTabByTag(tag);
		// Settles so the newly chosen tab's list has loaded before any check.
		Host.settle();
	}

	@Test
	public void homeRefreshLoadMoreAndNewPostBadge() throws Exception {
		// Twelve posts by another user; the home list shows the newest first, 10 to a page.
		String other = user("20000001");
		for (int i = 1; i <= 12; i++) {
			post(other, 2, 5, "心得" + i);
		}
		ActivityController<Activity> c = forum();
		BBSMainActivity home = (BBSMainActivity) c.get();
		XListView list = home.findViewById(R.id.base_list);
		Host.screenshot(home, new File(SHOTS, "home.png"));
		assertEquals("心得12", titles(list).get(0));
		assertEquals(10, titles(list).size());
		((View) home.findViewById(R.id.footer_hint_text).getParent()).performClick();
		// The footer tap loaded page two; with all 12 now shown the footer hides, as nothing is
		// left.
		Host.settle();
		assertEquals(12, titles(list).size());
		assertEquals(View.GONE, ((View) home.findViewById(R.id.footer_hint_text).getParent()).getVisibility());
		// After a new post the refresh goes back to one page with the newest post first.
		post(other, 1, 3, "问答");
		phone(list);
		list.autoRefresh();
		// the user scrolls before the refreshed list arrives
		list.scrollListBy(400);
		Host.settle();
		assertEquals("问答", titles(list).get(0));
		// Ten again: the refresh replaces the two loaded pages, even though the scroll happened
		// before its reply.
		assertEquals(10, titles(list).size());
		// The section's list was read; a later post of another shows as a badge on its section.
		home.findViewById(R.id.lay_help).performClick();
		Activity section = Host.next(home).get();
		assertTrue(Host.texts(section.getWindow().getDecorView()).contains("过考心得"));
		// Posted after section 2's list was read, so it is new; pause and resume make the home
		// screen count it again.
		post(other, 2, 6, "新来的");
		c.pause().resume();
		Host.settle();
		TextView badge = home.findViewById(R.id.cnt_help);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("1", badge.getText().toString());
		assertNotEquals(View.VISIBLE, home.findViewById(R.id.cnt_question).getVisibility());
	}

	@Test
	public void sectionTabsAndMyPosts() throws Exception {
		String other = user("20000001"), third = user("20000002");
		int a = post(other, 2, 5, "甲帖");
		int b = post(other, 2, 5, "乙帖");
		post(other, 1, 3, "别区");
		// 甲帖 gets a reply and 乙帖 a like, which is what sets them apart in tabs 2 and 3; 别区 sits in
		// section 1 and never shows here.
		reply(third, a, a, "回甲");
		call("BBsUserGood", "userid", third, "tid", "" + b);
		BBSMainActivity home = (BBSMainActivity) forum().get();
		home.findViewById(R.id.lay_help).performClick();
		Activity section = Host.next(home).get();
		Host.screenshot(section, new File(SHOTS, "section.png"));
		XListView list = section.findViewById(R.id.base_list);
		// Tab 1 shows 甲帖 first, tab 2 shows 乙帖 first, and tab 3 shows only the liked 乙帖.
		assertEquals(List.of("甲帖", "乙帖"), titles(list));
		tab(section, "2");
		assertEquals(List.of("乙帖", "甲帖"), titles(list));
		tab(section, "3");
		assertEquals(List.of("乙帖"), titles(list));
		// a tab tapped before the list of the tab tapped just before arrives shows its own list only
		((TabHost) section.findViewById(android.R.id.tabhost)).setCurrentTabByTag("1");
		tab(section, "3");
		assertEquals(List.of("乙帖"), titles(list));

		// The user's own post with a reply from another, plus a follow (BBsUserAtt, type 0) of 乙帖,
		// fill the three tabs of the my-posts screen.
		int mine = post(me(), 2, 6, "我的帖");
		reply(other, mine, mine, "回你");
		call("BBsUserAtt", "userid", me(), "tid", "" + b, "type", "0");
		home.findViewById(R.id.top_right_btn).performClick();
		Activity my = Host.next(home).get();
		list = my.findViewById(R.id.base_list);
		// The my-posts screen hides its top_right_btn, the button that opened it from home.
		assertEquals(View.GONE, my.findViewById(R.id.top_right_btn).getVisibility());
		assertEquals(List.of("我的帖"), titles(list));
		tab(my, "2");
		assertEquals(List.of("我的帖"), titles(list));
		tab(my, "3");
		// Tab 3 holds the followed post, not the user's own.
		assertEquals(List.of("乙帖"), titles(list));
	}

	@Test
	public void secondSearchReplacesTheFirstOnesResults() throws Exception {
		String other = user("20000001");
		post(other, 2, 5, "民法心得");
		post(other, 1, 3, "刑法问答");
		BBSMainActivity home = (BBSMainActivity) forum().get();
		XListView homeList = home.findViewById(R.id.base_list);
		row(homeList, "搜索").performClick();
		Activity search = Host.next(home).get();
		assertTrue(search instanceof BBSSearchListActivity);
		TextView key = search.findViewById(R.id.top_txt);
		XListView list = search.findViewById(R.id.base_list);
		key.setText("民法");
		// top_left_btn runs the search for the text in top_txt.
		search.findViewById(R.id.top_left_btn).performClick();
		Host.settle();
		Host.screenshot(search, new File(SHOTS, "search.png"));
		assertEquals(List.of("民法心得"), titles(list));
		// A second search with another key must replace the first results, not add to them.
		key.setText("刑法");
		search.findViewById(R.id.top_left_btn).performClick();
		Host.settle();
		assertEquals(List.of("刑法问答"), titles(list));
	}

	@Test
	public void detailFollowLikeReplyFilterOrderAndReport() throws Exception {
		String other = user("20000001"), third = user("20000002");
		// TestTime gives third an exam date, which is what makes their reply show a 过考N年 label and
		// pass the 过考的 filter.
		call("updateUserInfo", "userid", third, "TestTime", "2015-11-28 00:00:00");
		int p = post(other, 2, 5, "求助帖");
		int r1 = reply(other, p, p, "楼主自答");
		reply(third, p, p, "已通过的人说");
		call("BBsUserGood", "userid", third, "tid", "" + r1);
		BBSMainActivity home = (BBSMainActivity) forum().get();
		// The user under test likes r1, so 楼主自答 shows the liked colour while 已通过的人说, liked by no
		// one, does not.
		call("BBsUserGood", "userid", me(), "tid", "" + r1);
		BBSDetailActivity d = (BBSDetailActivity) open(home, home.findViewById(R.id.base_list), "求助帖");
		XListView list = d.findViewById(R.id.base_list);
		// the replies this user liked show in the liked colour
		int liked = d.getResources().getColor(R.color.orginer), notLiked = d.getResources().getColor(R.color.title_txt);
		assertEquals(liked, ((TextView) row(list, "楼主自答").findViewById(R.id.txt_zan)).getCurrentTextColor());
		assertEquals(notLiked, ((TextView) row(list, "已通过的人说").findViewById(R.id.txt_zan)).getCurrentTextColor());
		Host.screenshot(d, new File(SHOTS, "detail.png"));
		assertTrue(row(list, "已通过的人说").toString(), Host.texts(row(list, "已通过的人说")).stream().anyMatch(t -> t.matches("过考\\d+年")));
		TextView att = d.findViewById(R.id.txt_attention), zan = d.findViewById(R.id.txt_zan);
		// Follow toggles: one tap sets the count to 1, a second sets it back to 0.
		att.performClick();
		Host.settle();
		assertEquals("1", att.getText().toString());
		att.performClick();
		Host.settle();
		assertEquals("0", att.getText().toString());
		// A like cannot be undone: after one tap the count is 1 and the click listener is gone.
		zan.performClick();
		Host.settle();
		assertEquals("1", zan.getText().toString());
		assertFalse(zan.hasOnClickListeners());
		// reply to the post, then to another's reply
		d.findViewById(R.id.btn_replay).performClick();
		CommentDialog dialog = (CommentDialog) ShadowDialog.getLatestDialog();
		dialog.commentEdit.setText("我来回复");
		dialog.findViewById(R.id.comment_btn).performClick();
		Host.settle();
		Host.settle();
		row(list, "我来回复");
		// Replying to a reply quotes it: the new row's text is the reply, //, the replied user's
		// account name and the text replied to.
		row(list, "楼主自答").findViewById(R.id.btn_replay).performClick();
		dialog = (CommentDialog) ShadowDialog.getLatestDialog();
		dialog.commentEdit.setText("答楼主");
		dialog.findViewById(R.id.comment_btn).performClick();
		Host.settle();
		Host.settle();
		assertTrue(Host.texts(row(list, "答楼主")).contains("答楼主//20000001:楼主自答"));
		// a reply of only spaces is refused by the server and the refusal is shown
		d.findViewById(R.id.btn_replay).performClick();
		dialog = (CommentDialog) ShadowDialog.getLatestDialog();
		dialog.commentEdit.setText("   ");
		dialog.findViewById(R.id.comment_btn).performClick();
		Host.settle();
		AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("提示", shadowOf(refused).getTitle().toString());
		assertEquals("回复内容不能为空", shadowOf(refused).getMessage().toString());
		// p + 3 follows the three IDs of p, r1 and third's reply, the slot of the user's own 我来回复
		// when IDs are given in order; replying to it makes 回我的 an @me reply.
		reply(other, p, p + 3, "回我的");
		assertEquals(5, rows(list).size() + 1);
		// filters: passed, @me, my replies; order by most liked
		d.findViewById(R.id.txt_filter).performClick();
		assertEquals(List.of("全部", "过考的", "@我的", "我回复的"), sheetTexts());
		// Filter 1 leaves only third's reply, filter 2 only the reply aimed at the user, filter 3
		// the user's own two replies.
		sheet(1);
		assertEquals(1, rows(list).size());
		row(list, "已通过的人说");
		d.findViewById(R.id.txt_filter).performClick();
		sheet(2);
		assertEquals(1, rows(list).size());
		row(list, "回我的");
		d.findViewById(R.id.txt_filter).performClick();
		sheet(3);
		assertEquals(2, rows(list).size());
		d.findViewById(R.id.txt_filter).performClick();
		sheet(0);
		// Back to all rows, laid out at phone size, then ordered by likes; after a 400 px scroll
		// the first row past the headers is 楼主自答, liked by two users.
		phone(list);
		d.findViewById(R.id.txt_order).performClick();
		list.scrollListBy(400);
		Host.settle();
		assertTrue(Host.texts(list.getChildAt(list.getHeaderViewsCount())).contains("楼主自答"));
		// report with the report types of systeminfo
		((TextView) d.findViewById(R.id.btn_action)).performClick();
		// The report reasons come from systeminfo; the first one is sent.
		assertEquals(List.of("广告推销", "色情低俗", "人身攻击", "违法信息", "其他"), sheetTexts());
		sheet(0);
		assertEquals("举报成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void refreshOfAPostDeletedMeanwhileStopsSpinning() throws Exception {
		String other = user("20000001");
		int p = post(other, 2, 5, "将删的帖");
		BBSMainActivity home = (BBSMainActivity) forum().get();
		XListView list = open(home, home.findViewById(R.id.base_list), "将删的帖").findViewById(R.id.base_list);
		// The post is deleted on the server after its detail opened; the refresh must still stop
		// the header spinner though no post comes back.
		call("BBsMyDel", "userid", other, "tid", "" + p);
		list.autoRefresh();
		Host.settle();
		rows(list);
		assertEquals(View.INVISIBLE, list.findViewById(R.id.header_progressbar).getVisibility());
	}

	@Test
	public void detailRecreatedInANewProcessGoesBackToTheList() {
		Session.register();
		BBSDetailActivity.staticModel = null; // a new process holds no post
		// With no post to show, the detail finishes right away.
		Activity d = Host.start(new android.content.Intent(SifaApplication.application, BBSDetailActivity.class)).get();
		assertTrue(d.isFinishing());
	}

	@Test
	public void likeOncePerUserAndDeleteOnlyOwnPost() throws Exception {
		String other = user("20000001"), third = user("20000002");
		int p = post(other, 2, 5, "帖");
		// code 0 for a user's first like and 1 for a repeat; the author's own like then makes
		// GoodNum 2.
		assertEquals(0, call("BBsUserGood", "userid", third, "tid", "" + p).getInt("code"));
		assertEquals(1, call("BBsUserGood", "userid", third, "tid", "" + p).getInt("code"));
		assertEquals(2, call("BBsUserGood", "userid", other, "tid", "" + p).getInt("GoodNum"));
		// Deleting another user's post is refused with code 1.
		assertEquals(1, call("BBsMyDel", "userid", third, "tid", "" + p).getInt("code"));
		// the user under test: another's post offers 举报, their own 删除
		BBSMainActivity home = (BBSMainActivity) forum().get();
		int own = post(me(), 2, 6, "我要删的");
		XListView list = home.findViewById(R.id.base_list);
		list.autoRefresh();
		Host.settle();
		// Found by content, because 帖 alone is also part of the title 我要删的.
		Activity d = open(home, list, "帖内容");
		assertEquals("举报", ((TextView) d.findViewById(R.id.btn_action)).getText().toString());
		d = open(home, list, "我要删的");
		assertEquals("删除", ((TextView) d.findViewById(R.id.btn_action)).getText().toString());
		d.findViewById(R.id.btn_action).performClick();
		// Confirming deletes the post, finishes the detail and drops it from the home list; the
		// server then answers code 1 when asked for its reply list.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.settle();
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertTrue(d.isFinishing());
		assertFalse(titles(list).contains("我要删的"));
		assertEquals(1, call("BBsInfoRepList", "userid", me(), "tid", "" + own).getInt("code"));
	}

	@Test
	public void newPostOfPassedTypeNeedsExamYear() throws Exception {
		BBSMainActivity home = (BBSMainActivity) forum().get();
		home.findViewById(R.id.lay_help).performClick();
		Activity section = Host.next(home).get();
		section.findViewById(R.id.top_right_btn).performClick();
		BBSCreateBActivity create = (BBSCreateBActivity) Host.next(section).get();
		create.findViewById(R.id.txt_type).performClick();
		// These are section 2's post types; 过考经验, the first, needs an exam year the user has not
		// set.
		assertEquals(List.of("过考经验", "备考心得", "考友交流"), sheetTexts());
		sheet(0);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		// The positive button sends the user to N_MyCenterActivity to set the year, and the type
		// is left blank.
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idle();
		assertEquals(N_MyCenterActivity.class.getName(),
				shadowOf(create).getNextStartedActivity().getComponent().getClassName());
		assertEquals("", ((TextView) create.findViewById(R.id.txt_type)).getText().toString());
		create.findViewById(R.id.txt_type).performClick();
		// 备考心得 needs no year, so the post goes through and appears in the section list once the
		// create screen finishes.
		sheet(1);
		((TextView) create.findViewById(R.id.edt_title)).setText("备考的路");
		((TextView) create.findViewById(R.id.edt_content)).setText("每天三小时");
		Host.screenshot(create, new File(SHOTS, "create_b.png"));
		create.findViewById(R.id.top_right_btn).performClick();
		Host.settle();
		assertEquals("发表成功", ShadowToast.getTextOfLatestToast());
		assertTrue(create.isFinishing());
		Host.settle();
		assertEquals(List.of("备考的路"), titles(section.findViewById(R.id.base_list)));
	}

	static void questions(Activity a) {
		// Inserts three single-choice questions into Kaoshi of the main database. Each array is
		// year, juan, TimuNO and biaoshi, and timu is 题 followed by biaoshi, so the 2015 paper-1
		// entry reads 题1501.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(a.getDatabasePath(DataBase.SIFA_DB).getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		for (String[] q : new String[][] { { "2014", "1", "1", "1401" }, { "2015", "1", "1", "1501" },
				{ "2015", "2", "3", "1523" } }) {
			db.execSQL("insert into Kaoshi (nianfen, juan, kemu, tixing, tixingFlag, timu, xuanxiang_A, xuanxiang_B,"
					+ " xuanxiang_C, xuanxiang_D, daan, TimuNO, kaodian, Kaodianyaolin, jiexi, biaoshi, flag, availabe, status)"
					+ " values (?, ?, '民法', '单选', 1, ?, 'A', 'B', 'C', 'D', 'A', ?, '考点', '要领', '解析', ?, 1, 0, 0)",
					new Object[] { q[0], q[1], "题" + q[3], q[2], q[3] });
		}
		db.close();
	}

	@Test
	public void newPostQuotingAQuestionOpensItFromTheDetail() throws Exception {
		BBSMainActivity home = (BBSMainActivity) forum().get();
		questions(home);
		home.findViewById(R.id.lay_question).performClick();
		Activity section = Host.next(home).get();
		section.findViewById(R.id.top_right_btn).performClick();
		BBSCreateAActivity create = (BBSCreateAActivity) Host.next(section).get();
		create.findViewById(R.id.txt_type).performClick();
		assertEquals(List.of("真题讨论", "音频讨论", "法律问答"), sheetTexts());
		sheet(0);
		create.findViewById(R.id.txt_quote).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		WheelView nian = picker.findViewById(R.id.wv_nian);
		nian.setCurrentItem(0);
		picker.findViewById(R.id.surebtn).performClick();
		// Year item 0 is 2015, so the quote names 2015 卷一 question 01 and later opens the question
		// 题1501.
		assertEquals("引用真题:2015年 卷一第01题", ((TextView) create.findViewById(R.id.txt_quote)).getText().toString());
		((TextView) create.findViewById(R.id.edt_title)).setText("这题怎么选");
		((TextView) create.findViewById(R.id.edt_content)).setText("不懂");
		Host.screenshot(create, new File(SHOTS, "create_a.png"));
		create.findViewById(R.id.top_right_btn).performClick();
		Host.settle();
		assertEquals("发表成功", ShadowToast.getTextOfLatestToast());
		Host.settle();
		XListView list = section.findViewById(R.id.base_list);
		Activity d = open(section, list, "这题怎么选");
		TextView quote = d.findViewById(R.id.txt_QuoteContent_QuoteTitle);
		assertEquals("引用真题:2015年 卷一第01题", quote.getText().toString());
		quote.performClick();
		Activity q = Host.next(d).get();
		assertTrue(q instanceof ReTestFinishTopciActivity);
		assertTrue(Host.texts(q.getWindow().getDecorView()).toString(),
				Host.texts(q.getWindow().getDecorView()).stream().anyMatch(t -> t.contains("题1501")));
	}

	@Test
	public void newPostQuotingADownloadedAudio() throws Exception {
		BBSMainActivity home = (BBSMainActivity) forum().get();
		com.xh.judicature.model.AudioBean bean = new com.xh.judicature.model.AudioBean();
		bean.setId("7");
		bean.setTag("民法");
		bean.setFileoriname("01合同.mp3");
		bean.setFilepath("民法/01合同.mp3");
		// A downloaded-audio record saved straight through the Dao is what the audio quote picker
		// offers; confirming takes its only entry.
		com.xh.judicature.audio.sql.Dao.getInstance(home).saveInfos(bean);
		home.findViewById(R.id.lay_question).performClick();
		Activity section = Host.next(home).get();
		section.findViewById(R.id.top_right_btn).performClick();
		BBSCreateAActivity create = (BBSCreateAActivity) Host.next(section).get();
		create.findViewById(R.id.txt_type).performClick();
		sheet(1);
		create.findViewById(R.id.txt_quote).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.surebtn).performClick();
		// The quote text joins the tag and the file name, the same way quoteTitle does in the
		// player.
		assertEquals("引用音频:民法01合同.mp3", ((TextView) create.findViewById(R.id.txt_quote)).getText().toString());
		((TextView) create.findViewById(R.id.edt_title)).setText("这讲听不懂");
		((TextView) create.findViewById(R.id.edt_content)).setText("合同成立");
		create.findViewById(R.id.top_right_btn).performClick();
		Host.settle();
		Host.settle();
		Activity d = open(section, section.findViewById(R.id.base_list), "这讲听不懂");
		d.findViewById(R.id.txt_QuoteContent_QuoteTitle).performClick();
		android.content.Intent audio = shadowOf(d).getNextStartedActivity();
		assertEquals(com.xh.judicature.audio.MediaPlayerActivity.class.getName(), audio.getComponent().getClassName());
		// Tapping the quote opens the player with beanid set to the saved record's ID.
		assertEquals("7", audio.getStringExtra("beanid"));
	}

	@Test
	public void pickerUpdateResetsTheYearWheel() {
		Activity a = forum().get();
		ZhengTiPinkView v = (ZhengTiPinkView) android.view.LayoutInflater.from(a).inflate(R.layout.zhengti_popu_pinker, null);
		v.initView();
		// Two years, each with one paper 卷一 holding question 01 whose id is the year followed by
		// 01, so 2014 gives 201401.
		LinkedHashMap<String, LinkedHashMap<String, LinkedHashMap<String, String>>> data = new LinkedHashMap<>();
		for (String y : new String[] { "2015", "2014" }) {
			LinkedHashMap<String, String> ti = new LinkedHashMap<>();
			ti.put("01", y + "01");
			LinkedHashMap<String, LinkedHashMap<String, String>> juan = new LinkedHashMap<>();
			juan.put("卷一", ti);
			data.put(y, juan);
		}
		v.update("引用真题", data);
		WheelView nian = v.findViewById(R.id.wv_nian);
		nian.setCurrentItem(1);
		// the picker is filled again: its year wheel starts over, so turning it to 2014 picks 2014
		v.update("引用真题", data);
		nian.setCurrentItem(1);
		String[] picked = new String[1];
		// The listener's fourth argument is the chosen question's id.
		v.setSubmitBtnClickListener((y, juan, ti, id) -> picked[0] = id);
		v.findViewById(R.id.surebtn).performClick();
		assertEquals("201401", picked[0]);
		// an empty refill keeps the wheels and the choice they show
		v.update("引用真题", new LinkedHashMap<>());
		v.findViewById(R.id.surebtn).performClick();
		assertEquals("201401", picked[0]);
	}

	@Test
	public void audioPickerTurnsToATagWithNoFiles() {
		com.xh.judicature.view.MediaPinkView v = (com.xh.judicature.view.MediaPinkView) android.view.LayoutInflater
				.from(forum().get()).inflate(R.layout.media_popu_pinker, null);
		v.initView();
		LinkedHashMap<String, java.util.LinkedList<com.xh.judicature.model.AudioBean>> files = new LinkedHashMap<>();
		files.put("民法", new java.util.LinkedList<>(List.of(new com.xh.judicature.model.AudioBean())));
		files.put("刑法", new java.util.LinkedList<>());
		// Tag 刑法 has no files; turning the type wheel to it and confirming must pass the tag with
		// a null bean rather than fail.
		v.update("引用音频", files, 0, 0);
		((WheelView) v.findViewById(R.id.type)).setCurrentItem(1);
		String[] picked = new String[1];
		v.setSubmitBtnClickListener((tag, bean, l, r) -> picked[0] = tag + bean);
		v.findViewById(R.id.surebtn).performClick();
		assertEquals("刑法null", picked[0]);
	}
}
