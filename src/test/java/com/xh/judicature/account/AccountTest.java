/*
 * End-to-end account tests run under HostRunner against StubServer. otherPhone posts form requests
 * straight to the stub server to set up accounts outside the app, as another device would. Each
 * test then drives the app's screens through clicks and the Host helpers, and checks toasts,
 * dialogs, SifaApplication state and the server's records. Beyond login, the tests cover
 * registration, password reset, the agreement, the main tabs, logout, VIP purchase, replacing the
 * question bank, and year locks.
 */
package com.xh.judicature.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TabWidget;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.xh.judicature.N_MainActivity;
import com.xh.judicature.R;
import com.xh.judicature.Session;
import com.xh.judicature.SifaApplication;
import com.xh.judicature.ZhengTiActivity;
import com.xh.judicature.bbs.BBSMainActivity;
import com.xh.judicature.fengnian.SubjectListActivity;
import com.xh.judicature.jiangyi.JiangYiMainActivity;
import com.xh.judicature.login.N_ForgetPsd;
import com.xh.judicature.login.N_Launch;
import com.xh.judicature.login.N_Login;
import com.xh.judicature.login.N_Regedit;
import com.xh.judicature.login.UserXieYiAcitity;
import com.xh.judicature.login.mine.BuyVipActivity;
import com.xh.judicature.login.mine.N_MyCenterActivity;
import com.xh.judicature.model.Users;
import com.xh.judicature.service.DBVersion;
import com.xh.judicature.service.DataBase;
import com.xh.judicature.service.Lock;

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
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import billing.Billing;
import stubs.host.Host;
import stubs.host.HostRunner;
import stubs.server.AccountApi;
import stubs.server.StubServer;
import system.CharsetUtil;

@RunWith(HostRunner.class)
public class AccountTest {

	/** What another phone sends to the server (an account made, a password or email set there). */
	private static JsonObject otherPhone(String name, String... kv) throws Exception {
		// Builds a form body from alternating key and value arguments, encoding only the values:
		// ("userid", "7", "newpass", "x") gives "userid=7&newpass=x"; an odd count throws.
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL("http://api.example:" + StubServer.PORT + "/sfA3.0/Interface/" + name + ".aspx")
				.openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			JsonObject reply = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
			// Any reply code other than 0 fails the test during setup, with the whole reply as the
			// message.
			assertEquals(reply.toString(), 0, reply.get("code").getAsInt());
			return reply;
		}
	}

	/** An account registered on another phone, with a password and optionally an email; answers its id. */
	private static String account(String me, String psd, String email) throws Exception {
		// The new account's id is read from data.ID; the password is sent as an md5 hash.
		String id = otherPhone("regester", "NewAccount", me).getAsJsonObject("data").get("ID").getAsString();
		otherPhone("UpdatePass", "userid", id, "newpass", CharsetUtil.md5(psd));
		if (email != null) {
			// The email is stored in the Account field.
			otherPhone("updateUserInfo", "userid", id, "Account", email);
		}
		return id;
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static Activity click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Settles after the click so background work and started activities are ready for the next
		// check.
		Host.settle();
		return a;
	}

	/** Types account and password into N_Login and logs in; answers the main screen, or null if refused. */
	private static ActivityController<Activity> logIn(Activity launch, Activity login, String me, String psd) {
		type(login, R.id.edt_username, me);
		type(login, R.id.edt_psd, psd);
		click(login, R.id.top_right_btn);
		// A refused login leaves the login screen open, so the wait runs out after 3 seconds and
		// null is returned.
		if (!Host.await(login::isFinishing, 3000)) {
			return null;
		}
		// Hands the login result to the launch screen, which then opens the main screen.
		Host.result(launch, login);
		return Host.next(launch);
	}

	@Test
	public void registerTakesTheProposedMeNumberAndSavesTheUser() {
		N_MainActivity main = Session.register();
		Users u = SifaApplication.getUsers();
		assertEquals("10000001", u.getMeNo());
		// The Me number must match on the server and on this device, and the saved user must read
		// back with the same id.
		assertEquals("10000001", AccountApi.user(StubServer.get(), u.getID()).get("MeNo"));
		assertEquals(u.getID(), Users.initUser(main).getID());
		assertFalse(SifaApplication.isVip());
	}

	@Test
	public void registerRefusesAnEmptyAndATakenMeNumber() throws Exception {
		// Another device takes this Me number first.
		account("lawyer2015", "x", null);
		Activity launch = Host.launch().get();
		Activity reg = Host.next(click(launch, R.id.btn_left)).get();
		assertTrue(reg instanceof N_Regedit);
		type(reg, R.id.edt_membercode, "");
		click(reg, R.id.top_right_btn);
		assertEquals("Me号不能为空", ShadowToast.getTextOfLatestToast());
		type(reg, R.id.edt_membercode, "lawyer2015");
		click(reg, R.id.top_right_btn);
		assertEquals("该Me号已被注册，请换一个", ShadowToast.getTextOfLatestToast());
		assertFalse(reg.isFinishing());
		// The register screen stays open and no user is stored after either refusal.
		assertNull(SifaApplication.getUsers());
	}

	@Test
	public void logInSendsTheMd5AndAWrongPasswordShowsTheServersError() throws Exception {
		String id = account("zhang3", "secret1", null);
		Activity launch = Host.launch().get();
		Activity login = Host.next(click(launch, R.id.btn_right)).get();
		assertTrue(login instanceof N_Login);
		assertNull(logIn(launch, login, "zhang3", "wrong"));
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		// The same login screen is reused after the refusal, and the stored password is the md5 of
		// the one typed.
		assertTrue(logIn(launch, login, "zhang3", "secret1").get() instanceof N_MainActivity);
		assertEquals(id, SifaApplication.getUserid());
		assertEquals(CharsetUtil.md5("secret1"), SifaApplication.getUsers().getUPass());
	}

	@Test
	public void forgottenPasswordIsMailedAndLogsIn() throws Exception {
		account("li4", "old", "li4@example.com");
		Activity launch = Host.launch().get();
		Activity login = Host.next(click(launch, R.id.btn_right)).get();
		Activity forget = Host.next(click(login, R.id.txt_forget)).get();
		assertTrue(forget instanceof N_ForgetPsd);
		type(forget, R.id.edt_username, "li4");
		click(forget, R.id.top_right_btn);
		assertTrue(Host.await(forget::isFinishing, 3000));
		assertTrue(ShadowToast.getTextOfLatestToast().contains("li4@example.com"));
		// The newest outbox entry must start with the account's email; the six digits after the
		// marker text are the new password, which is then used to log in.
		List<String> outbox = StubServer.get().outbox;
		String mail = outbox.get(outbox.size() - 1);
		assertTrue(mail, mail.startsWith("li4@example.com: "));
		Matcher m = Pattern.compile("重置为(\\d{6})").matcher(mail);
		assertTrue(mail, m.find());
		assertNotNull(logIn(launch, login, "li4", m.group(1)));
	}

	@Test
	public void agreementShowsTheServersText() {
		Activity launch = Host.launch().get();
		Activity login = Host.next(click(launch, R.id.btn_right)).get();
		Activity web = Host.next(click(login, R.id.xieyi)).get();
		// Passes for WebActivity too, since it extends this class.
		assertTrue(web instanceof UserXieYiAcitity);
		assertTrue(Host.texts(web.findViewById(android.R.id.content)).contains("司法考试ME用户协议"));
		String shown = shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
		// The plain text must arrive with its line breaks intact.
		assertTrue(shown, shown.startsWith("用户协议\n\n一、"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void mainScreenHasThreeTabsShowsAnnouncementsInTurnAndExitsOnSecondBack() throws Exception {
		N_MainActivity main = Session.register();
		Host.tabBar(N_MainActivity.mainTabHost, "zt", "zk", "lt");
		assertEquals(3, ((TabWidget) main.findViewById(android.R.id.tabs)).getTabCount());
		Activity zt = Host.tab(N_MainActivity.mainTabHost, "zt").get();
		assertTrue(zt instanceof ZhengTiActivity);
		assertTrue(Host.tab(N_MainActivity.mainTabHost, "zk").get() instanceof JiangYiMainActivity);
		assertTrue(Host.tab(N_MainActivity.mainTabHost, "lt").get() instanceof BBSMainActivity);
		Host.screenshot(main, new File(System.getProperty("build.dir", "target"), "main-screen.png"));

		// The announcements appear as dialogs one at a time; cancelling each one shows the next,
		// and after the last no dialog is showing.
		for (String title : new String[] { "服务器维护通知", "云备份上线" }) {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(d.isShowing());
			assertEquals(title, shadowOf(d).getTitle().toString());
			d.cancel();
			Host.idle();
		}
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());

		// The first back press only shows a toast; the second finishes the activity.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
	}

	/** A registered account logged in on this phone: N_Launch -> 登录 -> main screen (its tasks run). */
	private static ActivityController<Activity> loggedIn(String me, String psd) throws Exception {
		account(me, psd, null);
		Activity launch = Host.launch().get();
		return logIn(launch, Host.next(click(launch, R.id.btn_right)).get(), me, psd);
	}

	/**
	 * Logs in, then exits and destroys the main screen; another device then changes the password,
	 * so the stored one is refused on the next start.
	 */
	@Test
	public void refusedAutoLoginOnTheNextStartReturnsToLaunchLoggedOut() throws Exception {
		ActivityController<Activity> c = loggedIn("wang5", "pw1");
		Activity first = c.get();
		Host.settle();
		assertFalse(SifaApplication.isRelog(first));
		first.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		first.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(first.isFinishing());
		c.pause().stop().destroy();
		otherPhone("UpdatePass", "userid", SifaApplication.getUserid(), "oldpass", CharsetUtil.md5("pw1"), "newpass",
				CharsetUtil.md5("pw2"));

		Activity launch = Host.launch().get();
		// The next start goes straight from launch to main using the stored login.
		Activity main = Host.next(launch).get();
		assertTrue(main instanceof N_MainActivity);
		// only senders that hold the app's own permission reach the re-login receiver
		assertTrue(shadowOf(main.getApplication()).getRegisteredReceivers().stream().anyMatch(w -> w.intentFilter
				.hasAction(N_MainActivity.RELOG_ACTION) && N_MainActivity.RELOG_PERMISSION.equals(w.broadcastPermission)));
		// The server's refusal shows as a dialog within 5 seconds and marks the app for re-login.
		assertTrue(Host.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "密码错误".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()), 5000));
		assertTrue(SifaApplication.isRelog(main));
		// Confirming the dialog returns to the launch screen with the user cleared from memory and
		// from storage.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idle();
		Activity back = Host.next(main).get();
		assertTrue(back instanceof N_Launch);
		assertFalse(back.isFinishing());
		assertNull(SifaApplication.getUsers());
		assertNull(Users.initUser(back));
		assertFalse(SifaApplication.isRelog(back));
	}

	@Test
	public void logOutFromMyCentreReturnsToLaunch() throws Exception {
		Activity main = loggedIn("zhao6", "pw").get();
		Activity zt = Host.tab(N_MainActivity.mainTabHost, "zt").get();
		((View) zt.findViewById(R.id.login_img_head).getParent()).performClick();
		Activity center = Host.next(zt).get();
		assertTrue(center instanceof N_MyCenterActivity);
		click(center, R.id.btn_exit);
		assertTrue(center.isFinishing());
		// Logging out finishes both the centre and the main screen.
		assertTrue(main.isFinishing());
		Activity launch = Host.next(main).get();
		assertTrue(launch instanceof N_Launch);
		assertFalse(launch.isFinishing());
		assertNull(SifaApplication.getUsers());
	}

	@Test
	public void freeVipBannerMakesVipOnlyWhenTheServerSaysPaidAndCheckVipRefreshesTheUser() throws Exception {
		loggedIn("qian7", "pw");
		ZhengTiActivity zt = (ZhengTiActivity) Host.tab(N_MainActivity.mainTabHost, "zt").get();
		View banner = zt.findViewById(R.id.txt_buyvip);
		assertEquals(View.VISIBLE, banner.getVisibility());
		// A first claim with the server unpaid changes nothing; once the server marks the user
		// paid, the user becomes VIP and the banner hides.
		for (boolean paid : new boolean[] { false, true }) {
			if (paid) {
				AccountApi.setPaid(StubServer.get(), SifaApplication.getUserid());
			}
			banner.performClick();
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("免费领取VIP", shadowOf(d).getTitle().toString());
			d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			Host.settle();
			assertEquals(paid, SifaApplication.isVip());
			assertEquals(paid ? View.GONE : View.VISIBLE, banner.getVisibility());
		}
		// A later user refresh brings an expiry date, and the saved user reads as VIP.
		assertTrue(Host.await(() -> SifaApplication.getUsers().getExpireDate() != null, 5000));
		assertEquals(1, Users.initUser(zt).getIsvip());
		assertFalse(Lock.isLock());
	}

	@Test
	public void olderInstalledBankIsReplacedByTheShippedOne() {
		Activity launch = Host.launch().get();
		// Marks the installed bank as version 0 and adds a lock row that exists only in this copy.
		new DBVersion(DataBase.SIFA_DB).setVersion(0);
		ContentValues v = new ContentValues();
		v.put("lockType", "year");
		v.put("LockValue", "2009");
		DataBase.getDataBase(DataBase.SIFA_DB).insert("Lock", null, v);
		Lock.loadLockData();
		assertTrue(Lock.isLockedYears("2009"));
		Session.register();
		// After registration, the shipped bank replaces the installed one within 5 seconds: its
		// version is 1 and the added row is gone.
		assertTrue(Host.await(() -> !Lock.isLockedYears("2009"), 5000));
		assertEquals(1, new DBVersion(DataBase.SIFA_DB).getVersion());
		assertEquals(0, DataBase.getDataBase(DataBase.SIFA_DB).rawCount("Lock", "LockValue='2009'", null));
	}

	private static void topic(String nian) {
		// Inserts one Kaoshi row for the given year so the subject list has a group for that year.
		ContentValues v = new ContentValues();
		v.put("nianfen", nian);
		v.put("juan", 1);
		v.put("kemu", "刑法");
		v.put("timu", "题目" + nian);
		v.put("biaoshi", nian + "-1-1");
		v.put("flag", 1);
		v.put("availabe", 0);
		v.put("status", 0);
		DataBase.getDataBase(DataBase.SIFA_DB).insert("Kaoshi", null, v);
	}

	@Test
	public void lockedYearStaysShutUntilVipIsBoughtAndPaid() {
		Session.register();
		topic("2014");
		topic("2013");
		ContentValues v = new ContentValues();
		v.put("lockType", "year");
		v.put("LockValue", "2014");
		DataBase.getDataBase(DataBase.SIFA_DB).insert("Lock", null, v);
		Lock.loadLockData();
		Activity zt = Host.tab(N_MainActivity.mainTabHost, "zt").get();
		Activity list = Host.next(click(zt, R.id.zt_rightop)).get();
		assertTrue(list instanceof SubjectListActivity);
		ExpandableListView lv = list.findViewById(R.id.listview);
		Host.idle();
		// The first group is the locked year and shows the lock image; expanding it is refused and
		// opens the buy dialog instead.
		assertEquals(View.VISIBLE, lv.getChildAt(0).findViewById(R.id.image_lock).getVisibility());
		lv.expandGroup(0);
		Host.idle();
		assertFalse(lv.isGroupExpanded(0));
		Dialog buy = ShadowDialog.getLatestDialog();
		assertTrue(buy.isShowing());
		buy.findViewById(R.id.dl).performClick();
		Activity vip = Host.next(list).get();
		assertTrue(vip instanceof BuyVipActivity);

		// Three purchase attempts: with no payment, with the billing side paid but the server not,
		// and finally with the server marking the user paid.
		click(vip, R.id.lay_buy);
		assertEquals("购买失败，未完成支付", ShadowToast.getTextOfLatestToast());
		Billing.setPaid("GPA.0001");
		click(vip, R.id.lay_buy);
		assertEquals("购买失败，支付未通过验证", ShadowToast.getTextOfLatestToast());
		assertFalse(SifaApplication.isVip());
		assertTrue(Lock.isLockedYears("2014"));

		AccountApi.setPaid(StubServer.get(), SifaApplication.getUserid());
		click(vip, R.id.lay_buy);
		assertTrue(Host.await(vip::isFinishing, 3000));
		// The result goes back to the list, which then shows the year unlocked and lets it expand.
		Host.result(list, vip);
		assertTrue(SifaApplication.isVip());
		assertFalse(Lock.isLockedYears("2014"));
		assertEquals(View.GONE, lv.getChildAt(0).findViewById(R.id.image_lock).getVisibility());
		lv.expandGroup(0);
		assertTrue(lv.isGroupExpanded(0));
	}
}
