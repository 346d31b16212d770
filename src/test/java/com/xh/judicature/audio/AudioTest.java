/*
 * Drives the audio lecture screens end to end under Robolectric: the subject list, downloads to
 * the card, the player activity with its service, and the SQLite records of downloads and playback
 * progress. Static helpers open the list through the main screen's tabs and tap rows. They also
 * read the audio database directly, so assertions check stored state and not only the UI. The
 * static player controller is set by play and used by leave, so a leave must follow a play.
 * Playback time only moves when elapse advances the main looper, which is how progress changes
 * between checks.
 */
package com.xh.judicature.audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TabHost;

import com.xh.judicature.R;
import com.xh.judicature.Session;
import com.xh.judicature.SifaApplication;
import com.xh.judicature.bbs.BBSCreateAActivity;
import com.xh.judicature.service.DataBase;
import com.xh.judicature.view.SwipeLay;
import com.xh.judicature.view.picker.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import stubs.host.Host;
import stubs.host.HostRunner;
import stubs.server.StubServer;
import system.CharsetUtil;

@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AudioTest {

	/**
	 * Display names of the first two 理论法 lectures; tapped rows are matched against them, and local
	 * turns them into md5 file names.
	 */
	static final String L1 = "理论法第1讲 法理学概述.wav", L2 = "理论法第2讲 法的运行.wav";

	/** Main screen, second tab, 有声. */
	static N_AudioActivity open() {
		// The activity under the "zk" tab holds zj_yousheng; clicking it starts the audio list,
		// which Host.next picks up from that activity.
		TabHost tabs = Session.register().findViewById(android.R.id.tabhost);
		Activity jiangyi = Host.tab(tabs, "zk").get();
		jiangyi.findViewById(R.id.zj_yousheng).performClick();
		return (N_AudioActivity) Host.next(jiangyi).get();
	}

	/**
	 * Idles first so pending list updates are laid out; getChildAt counts visible children, so i
	 * is relative to the first visible row, not an adapter position.
	 */
	static View row(Activity a, int i) {
		Host.idle();
		return ((ListView) a.findViewById(R.id.listview1)).getChildAt(i);
	}

	/**
	 * The folder is fixed to 理论法, so this path only fits lectures of that subject; the file name
	 * is the md5 of the display name, not the name itself.
	 */
	static File local(String name) {
		return new File(SifaApplication.SDPATH + "理论法/" + CharsetUtil.md5(name));
	}

	/**
	 * Opens the audio database on every call and closes it in finally, so each check sees what the
	 * app has written so far. The query must yield a row: moveToFirst's result is ignored and
	 * getInt(0) reads the first column.
	 */
	static int count(String sql, String... args) {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(
				RuntimeEnvironment.getApplication().getDatabasePath(DataBase.AUDIO_DB).getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		try (Cursor c = db.rawQuery(sql, args)) {
			c.moveToFirst();
			return c.getInt(0);
		} finally {
			db.close();
		}
	}

	static int progress(String name) {
		// coalesce turns "no play_info row" into -1, so -1 means never played while 0 means a row
		// exists at the start; max picks the highest value if a name has several rows.
		return count("select coalesce(max(Progress), -1) from play_info where FileName=?", name);
	}

	/** Taps a full-list row and waits for its file and row (a second tap on a downloaded row plays). */
	static void download(N_AudioActivity a, int i, String name) {
		// Set before the tap, so the file written at this path later plays as a 60000 ms track;
		// the seek bar max checked in playPauseSeekKeepsProgressAndResumes comes from here.
		Host.media(local(name).getPath(), 60000);
		row(a, i).performClick();
		// Completion is judged by the download_audio_info row appearing within 5000 ms, not by the
		// file alone.
		assertTrue(Host.await(() -> count("select count(*) from download_audio_info where fileoriname=?", name) > 0, 5000));
	}

	/** The list with room on the card and both lectures downloaded. */
	static N_AudioActivity openWithBothDownloaded() {
		// 100 is enough room, while storageChecksRefuseDownload shows that 50 is refused.
		Host.sdcard(100);
		N_AudioActivity a = open();
		Host.settle();
		// Rows 0 and 1 of the full list are L1 and L2, in the order listsLecturesOfEachSubject
		// checks.
		download(a, 0, L1);
		download(a, 1, L2);
		return a;
	}

	/** Opens the player from a downloaded row and starts its service, as the system would. */
	static MediaPlayerActivity play(N_AudioActivity a, View row) {
		// The tap starts MediaPlayerActivity; Host.next takes it from the list activity and the
		// controller is kept in player so leave can drive its lifecycle.
		row.performClick();
		player = Host.next(a);
		Host.startServices();
		return (MediaPlayerActivity) player.get();
	}

	/**
	 * Controller of the most recent player; it is static and only play sets it, so leave always
	 * acts on the player opened last.
	 */
	static org.robolectric.android.controller.ActivityController<Activity> player;

	/** 返回 on the player: it finishes and the system destroys it. */
	static void leave(MediaPlayerActivity p) {
		// The button only marks the activity finishing; the pause, stop and destroy steps are then
		// driven by hand, and the progress checked after leave is what those callbacks leave in
		// play_info.
		p.findViewById(R.id.top_left_btn).performClick();
		assertTrue(p.isFinishing());
		player.pause().stop().destroy();
	}

	static void elapse(int ms) {
		// Advances the main looper's clock by ms and runs whatever falls due in that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void listsLecturesOfEachSubject() throws Exception {
		N_AudioActivity a = open();
		Host.settle();
		assertEquals(Arrays.asList("理论法第1讲 法理学概述", "理论法第2讲 法的运行", "理论法第3讲 宪法基本理论"),
				Host.texts(a.findViewById(R.id.listview1)));
		((Gallery) a.findViewById(R.id.gallery)).setSelection(3);
		// Gallery position 3 is the subject whose lectures start with 刑法第1讲; it lists 4 entries
		// against 3 for 理论法.
		Host.settle();
		assertEquals(4, ((ListView) a.findViewById(R.id.listview1)).getAdapter().getCount());
		assertTrue(Host.texts(row(a, 0)).get(0).startsWith("刑法第1讲"));
	}

	@Test
	public void aLateListStaysOffTheSubjectSwipedBackTo() {
		N_AudioActivity a = open();
		Host.settle();
		// The listener is called directly, twice in a row, so both requests are in flight before
		// Host.settle; the list must then match position 0, not the later reply for position 3.
		android.widget.AdapterView.OnItemSelectedListener swipe = ((Gallery) a.findViewById(R.id.gallery))
				.getOnItemSelectedListener();
		swipe.onItemSelected(null, null, 3, 3); // 刑法, asked of the server
		swipe.onItemSelected(null, null, 0, 0); // back to 理论法 before the reply
		Host.settle();
		assertEquals(3, ((ListView) a.findViewById(R.id.listview1)).getAdapter().getCount());
		assertEquals("理论法第1讲 法理学概述", Host.texts(row(a, 0)).get(0));
	}

	@Test
	public void downloadSavesFileUnderMd5NameWithRowThenPlays() throws Exception {
		Host.sdcard(100);
		N_AudioActivity a = open();
		Host.settle();
		download(a, 0, L1);
		// The saved file must match the stub server's audio1.wav byte for byte.
		assertArrayEquals(StubServer.get().files.get("audio1.wav"), Files.readAllBytes(local(L1).toPath()));
		assertEquals(1, count("select count(*) from download_audio_info where ID='1' and tag='理论法' and savepath=?",
				local(L1).getPath()));
		// Once downloaded, the row shows progress_txt, and the next tap opens the player instead
		// of downloading again.
		Host.idle();
		assertEquals(View.VISIBLE, row(a, 0).findViewById(R.id.progress_txt).getVisibility());
		row(a, 0).performClick();
		assertEquals(MediaPlayerActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void storageChecksRefuseDownload() {
		N_AudioActivity a = open(); // no card mounted
		Host.settle();
		row(a, 0).performClick();
		assertEquals("没有足够的下载空间!", ShadowToast.getTextOfLatestToast());
		Host.sdcard(50); // not more than 50 MB free
		ShadowToast.reset();
		row(a, 0).performClick();
		Host.settle();
		assertEquals("没有足够的下载空间!", ShadowToast.getTextOfLatestToast());
		// A refusal leaves nothing behind: no entry in the downloading map and no database row.
		assertTrue(SifaApplication.getDownloadingMap().isEmpty());
		assertEquals(0, count("select count(*) from download_audio_info"));
	}

	@Test
	public void tappingTwiceWhileDownloadingDownloadsOnce() {
		Host.sdcard(100);
		N_AudioActivity a = open();
		Host.settle();
		row(a, 0).performClick();
		row(a, 0).performClick();
		// This wait is expected to time out: it only gives a duplicate row time to appear, so its
		// result is ignored and the exact count is checked next.
		Host.await(() -> count("select count(*) from download_audio_info where ID='1'") > 1, 3000);
		assertEquals(1, count("select count(*) from download_audio_info where ID='1'"));
	}

	@Test
	public void downloadedModeAndSwipeDeleteRemoveFileRowAndProgress() throws Exception {
		N_AudioActivity a = openWithBothDownloaded();
		// top_right_btn switches to downloaded-only mode; its label then reads 全部, the way back,
		// and the list holds just the two downloaded lectures.
		a.findViewById(R.id.top_right_btn).performClick();
		assertEquals("全部", Host.texts(a.findViewById(R.id.top_right_btn)).get(0));
		assertEquals(2, ((ListView) a.findViewById(R.id.listview1)).getAdapter().getCount());
		// play the first one for a while, then leave the player
		MediaPlayerActivity p = play(a, row(a, 0).findViewById(R.id.left_lay));
		elapse(3000);
		leave(p);
		// At least 3000 because elapse let 3000 ms of playback pass before leaving.
		assertTrue(progress(L1) >= 3000);
		// swipe the row left and tap 删除
		SwipeLay swipe = (SwipeLay) row(a, 0);
		long t = android.os.SystemClock.uptimeMillis();
		// A drag from x=400 to x=200 over 150 ms, with y nearly still, is fed as down, two moves
		// and up; elapse then lets the row finish opening.
		swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 20, 0));
		swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 300, 22, 0));
		swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 200, 22, 0));
		swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 200, 22, 0));
		elapse(300);
		assertTrue(swipe.isActionViewOpen());
		swipe.findViewById(R.id.right_lay).performClick();
		Host.idle();
		assertFalse(local(L1).exists());
		assertEquals(0, count("select count(*) from download_audio_info where ID='1'"));
		// -1 means the play_info row went with the download.
		assertEquals(-1, progress(L1));
		assertEquals(1, ((ListView) a.findViewById(R.id.listview1)).getAdapter().getCount());
		assertEquals("理论法第2讲 法的运行", Host.texts(row(a, 0)).get(0));
	}

	@Test
	public void playPauseSeekKeepsProgressAndResumes() throws Exception {
		Host.sdcard(100);
		N_AudioActivity a = open();
		Host.settle();
		download(a, 0, L1);
		MediaPlayerActivity p = play(a, row(a, 0));
		// mMediaPlayer is static on the service, so the player's state is read straight off
		// PlayerService.
		assertTrue(PlayerService.mMediaPlayer.isPlaying());
		SeekBar bar = p.findViewById(R.id.seekbar01);
		assertEquals(60000, bar.getMax());
		elapse(4000);
		p.findViewById(R.id.StartMusic).performClick(); // pause
		// Like opening the player, the pause only takes effect once the service start it queues is
		// delivered.
		Host.startServices();
		assertFalse(PlayerService.mMediaPlayer.isPlaying());
		int paused = progress(L1);
		assertTrue(paused >= 4000);
		// drag the seek bar to 20 s
		SeekBar.OnSeekBarChangeListener l = shadowOf(bar).getOnSeekBarChangeListener();
		// Called in the order a real drag gives: start, change with fromUser true, stop. The stop
		// resumes playback and stores 20000 at once.
		l.onStartTrackingTouch(bar);
		bar.setProgress(20000);
		l.onProgressChanged(bar, 20000, true);
		l.onStopTrackingTouch(bar);
		assertTrue(PlayerService.mMediaPlayer.isPlaying());
		assertEquals(20000, progress(L1));
		elapse(2000);
		leave(p);
		int left = progress(L1);
		// 20000 from the seek plus 2000 elapsed, so at least 22000 is stored on leaving.
		assertTrue(left >= 22000);
		// a later visit resumes where it was left
		play(a, row(a, 0));
		// The new player must seek to the stored position, within 100 ms.
		assertEquals(left, PlayerService.mMediaPlayer.getCurrentPosition(), 100);
	}

	@Test
	public void pickAnotherDownloadedTrack() {
		N_AudioActivity a = openWithBothDownloaded();
		MediaPlayerActivity p = play(a, row(a, 0));
		pickSecond(p);
		assertEquals("理论法第2讲 法的运行", ((android.widget.TextView) p.findViewById(R.id.top_txt)).getText().toString());
		assertEquals(L2, MediaPlayerActivity.currentBean.getFileoriname());
		// The newly picked L2 starts at 0 and already has a play_info row, so progress is 0 and
		// not -1.
		assertEquals(0, progress(L2));
		assertTrue(PlayerService.mMediaPlayer.isPlaying());
	}

	/** Picks the second track in the player's picker, which then plays. */
	static void pickSecond(MediaPlayerActivity p) {
		p.findViewById(R.id.btn).performClick();
		View picker = ShadowDialog.getLatestDialog().findViewById(R.id.surebtn).getRootView();
		((WheelView) picker.findViewById(R.id.count)).setCurrentItem(1);
		picker.findViewById(R.id.surebtn).performClick();
		Host.startServices();
	}

	@Test
	public void aShorterTrackPickedLateShowsItsProgress() throws Exception {
		N_AudioActivity a = openWithBothDownloaded();
		// L2 is made 20000 ms long, shorter than the 30000 ms L1 has played by the time L2 is
		// picked, yet the seek bar must still follow L2 afterwards.
		Host.media(local(L2).getPath(), 20000);
		MediaPlayerActivity p = play(a, row(a, 0));
		SeekBar bar = p.findViewById(R.id.seekbar01);
		elapse(30000);
		// The bar is updated by a separate thread, so the check waits up to 3000 ms for it to
		// catch up.
		assertTrue(Host.await(() -> bar.getProgress() >= 30000, 3000));
		pickSecond(p);
		Thread.sleep(1200); // the first track's thread has polled for the last time
		elapse(5000);
		assertTrue(Host.await(() -> bar.getProgress() >= 5000, 3000));
	}

	@Test
	public void aStickyRestartWithNoIntentPlaysNothing() {
		// A null intent is what a sticky restart passes; the service must not start playing from
		// it.
		PlayerService s = org.robolectric.Robolectric.buildService(PlayerService.class).create().get();
		s.onStartCommand(null, 0, 1);
		assertFalse(PlayerService.mMediaPlayer.isPlaying());
	}

	@Test
	public void lectureNotDownloadedIsFetchedWithAudioinfoFirst() {
		Host.sdcard(100);
		Session.register();
		// beanid 999 has no lecture on the stub server, so the fetch fails with 下载失败 and the play
		// button stays disabled.
		MediaPlayerActivity gone = (MediaPlayerActivity) Host.start(new Intent(RuntimeEnvironment.getApplication(),
				MediaPlayerActivity.class).putExtra("sample", true).putExtra("beanid", "999")).get();
		Host.settle();
		assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
		assertFalse(gone.findViewById(R.id.StartMusic).isEnabled());
		// Set before lecture 2 is opened, so the file downloaded for it plays with a known length.
		Host.media(local(L2).getPath(), 60000);
		// what a forum post quoting lecture 2 opens
		Intent quote = new Intent(RuntimeEnvironment.getApplication(), MediaPlayerActivity.class)
				.putExtra("sample", true).putExtra("beanid", "2");
		MediaPlayerActivity p = (MediaPlayerActivity) Host.start(quote).get();
		// A lecture not on the card is downloaded first; the wait ends once both the file and
		// exactly one row for ID 2 exist.
		assertTrue(Host.await(() -> local(L2).exists() && count("select count(*) from download_audio_info where ID='2'") == 1, 5000));
		Host.settle();
		Host.startServices();
		assertTrue(PlayerService.mMediaPlayer.isPlaying());
		// Opened with the sample extra, the player hides its forum quote button.
		assertEquals(View.GONE, p.findViewById(R.id.btn_add_bbs).getVisibility());
		// a reply with no list fails the same way
		StubServer.get().register("Audioinfo", req -> StubServer.ok());
		ShadowToast.reset();
		Host.start(new Intent(quote).putExtra("beanid", "3"));
		Host.settle();
		assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void quoteLectureInForumPost() throws Exception {
		Host.sdcard(100);
		N_AudioActivity a = open();
		Host.settle();
		download(a, 0, L1);
		MediaPlayerActivity p = play(a, row(a, 0));
		p.findViewById(R.id.btn_add_bbs).performClick();
		Intent post = shadowOf(p).peekNextStartedActivity();
		assertEquals(BBSCreateAActivity.class.getName(), post.getComponent().getClassName());
		// quoteid is the lecture's ID, and quoteTitle joins the subject tag to the file name.
		assertEquals("1", post.getStringExtra("quoteid"));
		assertEquals("理论法" + L1, post.getStringExtra("quoteTitle"));
		Host.next(p);
	}
}
