/*
 * Plays audio through one MediaPlayer kept in a static field and driven only by start intents,
 * since onBind returns null. A PLAY command loads MediaPlayerActivity.currentBean's saved file,
 * restores its stored progress from the Dao or stores a zero record, and starts a progress thread.
 * A PAUSE command toggles playback and seeks to the stored progress. The progress thread polls the
 * position once a second and sets the seek bar, and it passes the position to the handler, which
 * writes the current and total time into MediaPlayerActivity's static views. currentBean and those
 * views must already be set before a command arrives, because they are dereferenced directly.
 */
package com.xh.judicature.audio;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.xh.judicature.audio.sql.Dao;
import com.xh.judicature.model.PlayInfo;

import java.io.IOException;

/**
 * 播放器的基本功能
 */

public class PlayerService extends Service implements Runnable,
		MediaPlayer.OnCompletionListener {

	/**
	 * Passed to setLooping on every play; nothing here changes it from true.
	 */
	private static boolean isLoop = true;
	/**
	 * A player left by an earlier instance is released in onCreate before a new one is made.
	 */
	public static MediaPlayer mMediaPlayer = null;
	/**
	 * Last known position in ms. It is set from the stored progress before the thread starts and
	 * is read by run's loop condition.
	 */
	static int currentPosition = 0;
	private int command;
	/** The progress thread of the track now playing. */
	private volatile Thread progressThread;

	/**
	 * msg.what carries the position in ms. The handler is created with the service on its main
	 * thread, so the text updates run on that thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			MediaPlayerActivity.tv_curre
					.setText(showTime(msg.what));

			// 当前播放的总时长
			MediaPlayerActivity.tv_totaltime
					.setText(showTime(total));
		}

	};
	/**
	 * Duration in ms, set at the start of run and read by the handler.
	 */
	int total = 0;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public void onCreate() {
		super.onCreate();
		if (mMediaPlayer != null) {
			mMediaPlayer.reset();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setOnCompletionListener(this);
	}

	public void onDestroy() {
		super.onDestroy();
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		System.out.println("service onDestroy");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// MSG 1 (the default) loads and plays currentBean. MSG 2 toggles pause and resume, then
		// seeks to the saved progress. A sticky restart passes no intent and does neither.
		command = intent != null ? intent.getIntExtra("MSG", AppConstant.PlayerMsg.PLAY) : 0;
		if (command == AppConstant.PlayerMsg.PLAY) {
			playMusic();
		}
		if (command == AppConstant.PlayerMsg.PAUSE) {
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.pause();
			} else {
				mMediaPlayer.start();
			}
			// Seeks to the progress stored in the Dao, not to where playback paused; with no
			// stored record it saves a zero record and seeks to 0.
			PlayInfo playInfos = Dao.getInstance(this).searchPlay_info(
					MediaPlayerActivity.currentBean.getFileoriname());
			if (playInfos != null) {
				currentPosition = playInfos.getProgress();
				mMediaPlayer.seekTo(playInfos.getProgress());
			} else {
				PlayInfo info = new PlayInfo(0, MediaPlayerActivity.currentBean.getFileoriname());
				Dao.getInstance(this).savePlay_info(info);
				currentPosition = 0;
				mMediaPlayer.seekTo(0);
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	public void playMusic() {
		try {
			mMediaPlayer.reset();
			mMediaPlayer.setDataSource(MediaPlayerActivity.currentBean
					.getSavepath());
			// Prepares synchronously. An IOException returns quietly before the seek bar, the
			// progress and the thread are touched.
			mMediaPlayer.prepare();
			mMediaPlayer.start();
			mMediaPlayer.setLooping(isLoop);
			// The seek bar max is the duration in ms, so the positions set by run map straight
			// onto it.
			MediaPlayerActivity.audioSeekBar.setMax(mMediaPlayer.getDuration());
			PlayInfo playInfos = Dao
					.getInstance(this)
					.searchPlay_info(
							MediaPlayerActivity.currentBean.getFileoriname());
			if(playInfos != null)
			{
				currentPosition = playInfos.getProgress();
				mMediaPlayer.seekTo(playInfos.getProgress());
			}else{
				PlayInfo info = new PlayInfo(0, MediaPlayerActivity.currentBean
						.getFileoriname());
				Dao.getInstance(this).savePlay_info(info);
				currentPosition = 0;
				mMediaPlayer.seekTo(0);
			}
			// Each playMusic call starts its own progress thread, once the position is set, and
			// the thread of the track before ends.
			progressThread = new Thread(this);
			progressThread.start();
		} catch (IOException e) {
			return;
		}
	}

	public void run() {
		total = mMediaPlayer.getDuration();
		// Polls once a second until the position reaches the duration, the player is released or
		// another track starts its own thread.
		while (mMediaPlayer != null&&currentPosition<total&&progressThread == Thread.currentThread()) {
			try {
					Thread.sleep(1000);
				MediaPlayer player = mMediaPlayer;
				if (player != null) {
					currentPosition = player.getCurrentPosition();
				}
			} catch (InterruptedException | IllegalStateException e) {
				e.printStackTrace();
			}
			// Sent even after an interrupted sleep, carrying the last known position.
			handler.sendEmptyMessage(currentPosition);
			MediaPlayerActivity.audioSeekBar.setProgress(currentPosition);
		}
	}

	/*
	 * 将毫秒转化成分秒
	 */
	public String showTime(int time) {
		// Hours drop out. For example, 3,725,000 ms gives 3725 s, so minute = 62 and second = 5,
		// minute % 60 = 2, and the result is "02:05"; 65,000 ms gives "01:05".
		time /= 1000;
		int minute = time / 60;
		int second = time % 60;
		minute %= 60;
		return String.format("%02d:%02d", minute, second);
	}

	private String getTime(int total) {
		String time = null;
		int totalSecond = total / 1000;
		int min = totalSecond / 60;
		int hour = min / 60;
		if (totalSecond < 60) {
			time = totalSecond + "秒";
		} else if (min > 0 && hour == 0) {
			time = min + "分" + (totalSecond % 60) + "秒";
		} else if (hour > 0) {
			time = hour + "时" + (min % 60) + "分"
					+ (totalSecond - hour * 3600 - (min % 60) * 60) + "秒";
		}
		return time;
	}

	/**
	 * Resets the seek bar and both time labels to zero when the player reports completion.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		MediaPlayerActivity.audioSeekBar.setProgress(0);
		MediaPlayerActivity.tv_curre.setText(showTime(0));
		MediaPlayerActivity.tv_totaltime.setText(showTime(0));
	}

}
