/*
 * Drives the personal centre for a freshly registered user. Each test opens the centre from the
 * first tab's header, edits fields through their sub-screens, dialogs and wheels, and checks both
 * what the centre shows and the server-side record that AccountApi reads from StubServer. The
 * helpers share one pattern: open clicks a view and takes the activity it started, save presses
 * the screen's top-right button, and done waits for the started screen to finish and delivers its
 * result back by hand through receiveResult. Host.settle follows clicks whose effects run
 * asynchronously.
 */
package com.xh.judicature.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.xh.judicature.N_MainActivity;
import com.xh.judicature.R;
import com.xh.judicature.Session;
import com.xh.judicature.SifaApplication;
import com.xh.judicature.login.mine.EditEmailBindActivity;
import com.xh.judicature.login.mine.EditEmailNewActivity;
import com.xh.judicature.login.mine.EditMobileCodeActivity;
import com.xh.judicature.login.mine.EditMobileUnbindActivity;
import com.xh.judicature.login.mine.EditPSDActivity;
import com.xh.judicature.login.mine.N_MyCenterActivity;
import com.xh.judicature.service.CustomerDB;
import com.xh.judicature.service.SystemInfo;
import com.xh.judicature.setting.MessageListActivty;
import com.xh.judicature.setting.N_SettingActivity;
import com.xh.judicature.view.WebActivity;
import com.xh.judicature.view.picker.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import stubs.host.Host;
import stubs.host.HostRunner;
import stubs.server.AccountApi;
import stubs.server.CenterApi;
import stubs.server.StubServer;
import system.CharsetUtil;

@RunWith(HostRunner.class)
public class MyCenterTest {

	/** A new user's centre, opened from the header of the main screen's first tab. */
	private static N_MyCenterActivity center() {
		Session.register();
		// "zt" is the first tab. The click goes to the parent of the head image, the row that
		// holds it.
		Activity tab = Host.tab(N_MainActivity.mainTabHost, "zt").get();
		((View) tab.findViewById(R.id.login_img_head).getParent()).performClick();
		return (N_MyCenterActivity) Host.next(tab).get();
	}

	/** Clicks a view of from and answers the activity that the click started. */
	private static Activity open(Activity from, int id) {
		// Settling before Host.next lets the click's asynchronous work start the next screen
		// first.
		from.findViewById(id).performClick();
		Host.settle();
		return Host.next(from).get();
	}

	/** Waits for started to finish and hands its result to from. */
	private static void done(Activity from, Activity started) {
		// The await's outcome is not checked; the result is delivered once started finishes or
		// after 3 s, whichever comes first.
		Host.await(started::isFinishing, 3000);
		// Takes the next for-result start recorded on from, so each done must pair with one
		// startActivityForResult, in the order they were made.
		ShadowActivity.IntentForResult req = shadowOf(from).getNextStartedActivityForResult();
		shadowOf(from).receiveResult(req.intent, shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
		Host.settle();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The first view of the class under root (with the text, when given). */
	private static <T extends View> T find(View root, Class<T> cls, String text) {
		// A node matches when it is an instance of cls and, if text is given, is a TextView whose
		// text equals it; null text matches any instance. The walk is depth-first, parent before
		// children, so the first match in view order wins.
		if (cls.isInstance(root) && (text == null || (root instanceof TextView && text.equals(((TextView) root).getText().toString())))) {
			return cls.cast(root);
		}
		// The instanceof test in the loop condition ends at once on leaf views.
		for (int i = 0; root instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) root).getChildCount(); i++) {
			T v = find(((android.view.ViewGroup) root).getChildAt(i), cls, text);
			if (v != null) {
				return v;
			}
		}
		// No match gives null, which callers would dereference directly.
		return null;
	}

	private static Map<String, Object> serverUser() {
		// The server's stored fields for the current user id, keyed by column name.
		return AccountApi.user(StubServer.get(), SifaApplication.getUserid());
	}

	private static void save(Activity a) {
		// On every edit screen top_right_btn is the save button; on the centre itself it opens
		// settings.
		a.findViewById(R.id.top_right_btn).performClick();
		Host.settle();
	}

	private static void choose(N_MyCenterActivity c, int id, int row) {
		Activity list = open(c, id);
		ListView lv = list.findViewById(R.id.base_list);
		// The clicked row's view is built from the adapter and passed along with its position.
		lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, 0);
		done(c, list);
	}

	private static void wheel(N_MyCenterActivity c, int id, int row) {
		c.findViewById(id).performClick();
		// The wheel is in the most recent dialog; setCurrentItem chooses the row and surebtn
		// confirms it.
		Dialog d = ShadowDialog.getLatestDialog();
		((WheelView) d.findViewById(R.id.wheel)).setCurrentItem(row);
		d.findViewById(R.id.surebtn).performClick();
		Host.settle();
	}

	private static void setFirstPassword(N_MyCenterActivity c, String psd) {
		// For a user with no password yet, txt_psd opens a screen with two password fields. Its
		// result is not handed back, so callers only wait for it to close.
		Activity p = open(c, R.id.txt_psd);
		type(p, R.id.edt_psd1, psd);
		type(p, R.id.edt_psd2, psd);
		save(p);
		Host.await(p::isFinishing, 3000);
	}

	@Test
	public void profileEditsGoThroughTheServerAndLeavingReloadsTheUser() {
		N_MyCenterActivity c = center();
		Activity nick = open(c, R.id.txt_nickname);
		type(nick, R.id.edt_nickname, "小明");
		save(nick);
		done(c, nick);
		// Gender row 1 comes back from the server as Sex 2 and is shown as 女; the test-count wheel
		// row 2 becomes TestNum 3, shown as SystemInfo.COUNT_Nick.get(3).
		choose(c, R.id.txt_gender, 1);
		wheel(c, R.id.txt_testtime, 1);
		choose(c, R.id.txt_testaddress, 0);
		wheel(c, R.id.txt_testnum, 2);
		choose(c, R.id.txt_job, 0);

		Map<String, Object> u = serverUser();
		assertEquals("小明", u.get("User_Name"));
		assertEquals(2, u.get("Sex"));
		// Only the first four characters of TestTime, the year, are looked for on screen.
		String year = ((String) u.get("TestTime")).substring(0, 4);
		assertEquals(3, u.get("TestNum"));
		List<String> shown = Host.texts(c.findViewById(android.R.id.content));
		// The place name is looked up from the stored TestAddress code. Checking that it is not
		// empty keeps the containment check below from passing on an empty string.
		String place = SystemInfo.getInstance().getCountryName((Integer) u.get("TestAddress"));
		assertFalse(place.isEmpty());
		for (String s : new String[] { "小明", "女", year, place, SystemInfo.COUNT_Nick.get(3), (String) u.get("Job") }) {
			assertTrue(s + " in " + shown, shown.contains(s));
		}

		// The lock is set on the server before leaving; pressing back reloads the user, so the
		// local record's IsLocked turns 1 within 3 s.
		AccountApi.setLocked(StubServer.get(), SifaApplication.getUserid(), true);
		c.onBackPressed();
		assertTrue(Host.await(() -> SifaApplication.getUsers().getIsLocked() == 1, 3000));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.LEGACY)
	public void headPhotoFromTheAlbumIsFramedAndSentAsAFile() throws Exception {
		N_MyCenterActivity c = center();
		// txt_head opens a sheet whose 本地相册 entry starts an android.intent.action.PICK for result.
		c.findViewById(R.id.txt_head).performClick();
		Dialog sheet = ShadowDialog.getLatestDialog();
		assertTrue(Host.texts(sheet.getWindow().getDecorView()).contains("本地相册"));
		File picked = new File(c.getCacheDir(), "picked.png");
		// An 800x600 solid-colour PNG in the cache folder stands in for the chosen photo, and its
		// Uri is returned as the pick result.
		Bitmap bmp = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(0xFF3366CC);
		try (FileOutputStream out = new FileOutputStream(picked)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		find(sheet.getWindow().getDecorView(), View.class, "本地相册").performClick();
		ShadowActivity.IntentForResult pick = shadowOf(c).getNextStartedActivityForResult();
		assertEquals("android.intent.action.PICK", pick.intent.getAction());
		shadowOf(c).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		// The upload runs asynchronously, so the server record is polled for up to 5 s.
		assertTrue(Host.await(() -> serverUser().get("UPhoto") != null, 5000));
		String url = (String) serverUser().get("UPhoto");
		Host.await(() -> url.equals(SifaApplication.getUsers().getUPhoto()), 3000);
		assertEquals(url, SifaApplication.getUsers().getUPhoto());
		// StubServer keeps the upload under the URL's last path segment; byte-for-byte equality
		// with the picked file shows the file was sent as it is on disk.
		byte[] sent = StubServer.get().files.get(url.substring(url.lastIndexOf('/') + 1));
		assertTrue(java.util.Arrays.equals(Files.readAllBytes(picked.toPath()), sent));
	}

	@Test
	public void firstPasswordIsSavedAsMd5AndChangingItChecksTheOldOne() {
		N_MyCenterActivity c = center();
		// The stored password is CharsetUtil.md5 of the typed text, not the text itself.
		setFirstPassword(c, "abc123");
		assertEquals(CharsetUtil.md5("abc123"), SifaApplication.getUsers().getUPass());

		// Once a password exists, the same row opens EditPSDActivity, which also asks for the old
		// one.
		Activity p = open(c, R.id.txt_psd);
		assertTrue(p instanceof EditPSDActivity);
		type(p, R.id.edt_oldpsd, "wrong");
		type(p, R.id.edt_psd1, "xyz789");
		type(p, R.id.edt_psd2, "xyz789");
		save(p);
		// A wrong old password gives a toast and the screen stays open; only the old-password
		// field is retyped, and the new fields keep xyz789.
		assertTrue(ShadowToast.getTextOfLatestToast().contains("原密码错误"));
		assertFalse(p.isFinishing());
		type(p, R.id.edt_oldpsd, "abc123");
		save(p);
		assertTrue(Host.await(p::isFinishing, 3000));
		assertEquals(CharsetUtil.md5("xyz789"), SifaApplication.getUsers().getUPass());
	}

	@Test
	public void mobileBindsWithTheSmsCodeAndUnbindsWithThePassword() {
		N_MyCenterActivity c = center();
		setFirstPassword(c, "abc123");
		Activity m = open(c, R.id.txt_mobile);
		type(m, R.id.edt_mobile, "13900000000");
		// Saving 13900000000 starts a different screen instead of the code screen; choosing
		// txt_remobile there returns and clears the number field.
		save(m);
		Activity other = Host.next(m).get();
		other.findViewById(R.id.txt_remobile).performClick();
		done(m, other);
		assertEquals("", text(m, R.id.edt_mobile));
		type(m, R.id.edt_mobile, "13812345678");
		save(m);
		Activity code = Host.next(m).get();
		assertTrue(code instanceof EditMobileCodeActivity);
		// A seven-character code is rejected with a toast.
		type(code, R.id.edt_code, "000000x");
		save(code);
		assertTrue(ShadowToast.getTextOfLatestToast().contains("验证码错误"));
		code.findViewById(R.id.resend).performClick();
		Host.settle();
		List<String> outbox = StubServer.get().outbox;
		// After the resend the outbox holds three messages; each starts with "<recipient>: ", and
		// the last goes to the new number.
		assertEquals(3, outbox.size());
		String sms = outbox.get(2);
		assertTrue(sms.startsWith("13812345678: "));
		// The six digits that follow 验证码是 are taken from the SMS; if the pattern is absent,
		// replaceAll leaves the whole message unchanged.
		type(code, R.id.edt_code, sms.replaceAll(".*验证码是(\\d{6}).*", "$1"));
		save(code);
		// Results flow back in order: code screen to mobile screen, then mobile screen to centre.
		done(m, code);
		assertTrue(m.isFinishing());
		done(c, m);
		// The number is shown masked: first three digits, four stars, then the last three.
		assertEquals("138****678", text(c, R.id.txt_mobile));
		assertEquals(1, serverUser().get("IsPhoneVerify"));

		// With a verified mobile, the same row now opens the unbind screen.
		Activity unbind = open(c, R.id.txt_mobile);
		assertTrue(unbind instanceof EditMobileUnbindActivity);
		save(unbind);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您确定要解绑手机吗？", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle();
		AlertDialog psd = ShadowAlertDialog.getLatestAlertDialog();
		// The password prompt is found as the first EditText in its dialog, since it is reached
		// only through the dialog's view tree.
		find(psd.getWindow().getDecorView(), EditText.class, null).setText("abc123");
		psd.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.settle();
		done(c, unbind);
		// Unbinding clears Mobile on the server and empties the centre's mobile field.
		assertNull(serverUser().get("Mobile"));
		assertEquals("", text(c, R.id.txt_mobile));
	}

	@Test
	public void emailIsEnteredThenItsVerificationResent() {
		N_MyCenterActivity c = center();
		// Without an email, txt_email opens EditEmailNewActivity; the saved address becomes
		// Account on the server, and txt_email_unreg shows.
		Activity e = open(c, R.id.txt_email);
		assertTrue(e instanceof EditEmailNewActivity);
		type(e, R.id.edt_email, "ming@example.cn");
		save(e);
		done(c, e);
		assertEquals("ming@example.cn", text(c, R.id.txt_email));
		assertEquals(View.VISIBLE, c.findViewById(R.id.txt_email_unreg).getVisibility());
		assertEquals("ming@example.cn", serverUser().get("Account"));

		// Once an address is saved, the same row opens the bind screen instead.
		Activity b = open(c, R.id.txt_email);
		assertTrue(b instanceof EditEmailBindActivity);
		b.findViewById(R.id.resend).performClick();
		Host.settle();
		// The resend goes to the saved address, checked on the newest outbox entry.
		assertTrue(StubServer.get().outbox.get(StubServer.get().outbox.size() - 1).startsWith("ming@example.cn: "));
		type(b, R.id.edt_email, "bad-address");
		save(b);
		// A malformed address is refused with a toast, and the local account keeps the earlier
		// address.
		assertTrue(ShadowToast.getTextOfLatestToast().contains("邮箱格式不正确"));
		assertEquals("ming@example.cn", SifaApplication.getUsers().getAccount());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void settingsShowVersionCountsMessagesAndAgreement() throws Exception {
		N_MyCenterActivity c = center();
		Activity s = open(c, R.id.top_right_btn);
		assertTrue(s instanceof N_SettingActivity);
		assertTrue(text(s, R.id.txt_version).startsWith("当前版本号:"));
		// The server starts with two messages; txt_report_count stays hidden while there is no
		// feedback answer.
		assertEquals("2", text(s, R.id.txt_message_count));
		assertEquals(View.GONE, s.findViewById(R.id.txt_report_count).getVisibility());

		Activity msgs = open(s, R.id.txt_message);
		assertTrue(msgs instanceof MessageListActivty);
		// The adapter holds two items besides the messages, so its count minus 2 is the number of
		// messages.
		assertEquals(2, ((ListView) msgs.findViewById(R.id.base_list)).getAdapter().getCount() - 2);
		CenterApi.publishMessage(StubServer.get(), "新消息", "2030/01/01 00:00:00");
		// Reopening after publishing shows 3, so the list reloads from the server on each open.
		Activity again = open(s, R.id.txt_message);
		assertEquals(3, ((ListView) again.findViewById(R.id.base_list)).getAdapter().getCount() - 2);

		Activity web = open(s, R.id.txt_xieyi);
		assertTrue(web instanceof WebActivity);
	}

	@Test
	public void feedbackIsSentAndTheAnswerCounted() {
		N_MyCenterActivity c = center();
		Activity s = open(c, R.id.top_right_btn);
		Activity r = open(s, R.id.txt_report);
		type(r, R.id.comment_edit, "题目有错");
		r.findViewById(R.id.comment_btn).performClick();
		Host.settle();
		assertTrue(Host.texts(r.findViewById(R.id.base_list)).contains("题目有错"));
		// Once the server answers the feedback, a newly opened settings screen shows a count of 1,
		// and the thread lists both the question and the answer.
		CenterApi.answerFeedback(StubServer.get(), SifaApplication.getUserid(), "已改正");
		Activity s2 = open(c, R.id.top_right_btn);
		assertEquals("1", text(s2, R.id.txt_report_count));
		Activity r2 = open(s2, R.id.txt_report);
		List<String> thread = Host.texts(r2.findViewById(R.id.base_list));
		assertTrue(thread.toString(), thread.contains("题目有错") && thread.contains("已改正"));
	}

	/**
	 * Clicks a centre row, confirms in the cloud dialog with cloud_btn_msg_ok, then polls the
	 * progress title for up to 5 s until it reads done; the dialog is returned.
	 */
	private static Dialog cloud(N_MyCenterActivity c, int id, String done) {
		c.findViewById(id).performClick();
		Host.settle();
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.cloud_btn_msg_ok).performClick();
		View pgs = d.findViewById(R.id.cloud_pgs_lay);
		assertTrue(Host.await(() -> done.equals(((TextView) pgs.findViewById(R.id.cloud_title)).getText().toString()), 5000));
		return d;
	}

	@Test
	public void backupThenRestoreBringsBackARemovedFavourite() {
		N_MyCenterActivity c = center();
		CustomerDB.getFavoriteDB().addFavorite("T1");
		cloud(c, R.id.txt_backup, "云同步备份完成");
		// The backup is stored on the server as cloud_<userid>.sqlite.
		assertNotNull(StubServer.get().files.get("cloud_" + SifaApplication.getUserid() + ".sqlite"));
		CustomerDB.getFavoriteDB().deleteFavorite("T1");
		assertFalse(CustomerDB.getFavoriteDB().getMyFavoriteSet().contains("T1"));
		// Restoring brings back the favourite deleted after the backup.
		cloud(c, R.id.txt_resume, "云备份导入完成");
		assertTrue(CustomerDB.getFavoriteDB().getMyFavoriteSet().contains("T1"));
	}

	@Test
	public void restoreWithoutABackupIsRefused() {
		N_MyCenterActivity c = center();
		// With no backup on the server, restore shows both 没有可恢复的备份 and 恢复失败 in its dialog.
		c.findViewById(R.id.txt_resume).performClick();
		Host.settle();
		Dialog d = ShadowDialog.getLatestDialog();
		List<String> shown = Host.texts(d.getWindow().getDecorView());
		assertTrue(shown.toString(), shown.contains("没有可恢复的备份") && shown.contains("恢复失败"));
	}
}
