/*
 * Plays one audio item through PlayerService. The bean id from the launching intent is looked up
 * in the local Dao. If it is missing, its info is fetched, the file is downloaded under
 * SifaApplication.SDPATH and the bean is saved before loadBean runs. loadBean fills the views,
 * makes sure a PlayInfo row exists and sends a PLAY command. The play button, seek listener and
 * onDestroy use the static PlayerService.mMediaPlayer directly and write its position back through
 * Dao.updatePlay_info. Outside sample mode, a picker dialog lets the user switch to another
 * downloaded item.
 */
package com.xh.judicature.audio;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.xh.judicature.BaseActivity;
import com.xh.judicature.R;
import com.xh.judicature.SifaApplication;
import com.xh.judicature.audio.sql.Dao;
import com.xh.judicature.bbs.BBSCreateAActivity;
import com.xh.judicature.dialog.LoadingDialog;
import com.xh.judicature.model.AudioBean;
import com.xh.judicature.model.PlayInfo;
import com.xh.judicature.url.MyRequestParams;
import com.xh.judicature.url.MyResponseHandler;
import com.xh.judicature.url.Urls;
import com.xh.judicature.view.MediaPinkView;
import com.xh.judicature.view.PopuDialog;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

import system.CharsetUtil;

public class MediaPlayerActivity extends BaseActivity {
	private Button btnPopup;

	/**
	 * These static fields are reassigned on every onCreate, so they always point at the views of
	 * the most recently created instance.
	 */
	public static Button playButton = null;
	public static SeekBar audioSeekBar = null;
	public static TextView tv_curre = null;
	public static TextView tv_totaltime = null;
	public static TextView top_txt = null;
	public static TextView tv_yinpin = null;
	public static AudioBean currentBean;
	public static Context context;

	/**
	 * Group index and item index within the picker. setupPicker presets them to the current bean's
	 * position, and they are updated when the user confirms a choice.
	 */
	int pLeftIndex = 0;

	int pRightIndex = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.musicmain);
		context = this;
		tv_curre = (TextView) findViewById(R.id.tv_curre);
		tv_totaltime = (TextView) findViewById(R.id.tv_totaltime);
		top_txt = (TextView) findViewById(R.id.top_txt);
		tv_yinpin = (TextView) findViewById(R.id.tv_yinpin);
		btnPopup = (Button) findViewById(R.id.btn);
		Button top_left_btn = (Button) findViewById(R.id.top_left_btn);
		top_left_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		playButton = (Button) findViewById(R.id.StartMusic);
		audioSeekBar = (SeekBar) findViewById(R.id.seekbar01);
		// The controls stay disabled until loadBean has a bean to play.
		playButton.setEnabled(false);
		audioSeekBar.setEnabled(false);

		playButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Tag "0" pairs with the pause icon and "1" with the play icon. Each click flips
				// the tag before the position is saved and PAUSE is sent.
				if (playButton.getTag().toString().equals("0")) {
					playButton.setTag("1");
					playButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.play_play));
				} else if (playButton.getTag().toString().equals("1")) {
					playButton.setTag("0");
					playButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.play_puse));
				}

				// The position is stored under the file's original name at the moment of the
				// click, before the command reaches the service.
				Dao.getInstance(context).updatePlay_info(currentBean.getFileoriname(),
						PlayerService.mMediaPlayer.getCurrentPosition());

				playMusic(AppConstant.PlayerMsg.PAUSE);
			}
		});

		String beanId = getIntent().getStringExtra("beanid");

		// Without an id nothing is loaded and both controls stay disabled.
		if (beanId == null) {
			return;
		}

		// A bean already in the local database is played at once; otherwise its info is requested
		// from the server first.
		currentBean = Dao.getInstance(this).getAudioBeanById(beanId);

		if (currentBean != null) {
			loadBean();
		} else {

			LoadingDialog.ShowLoading(MediaPlayerActivity.this, "下载中...");
			MyRequestParams rp = Urls.createRPMap();
			rp.put("id", beanId);

			// 获取音频信息并下载音频文件
			Urls.httpClient.post(getActivity(), "http://api.example:2318/sfA3.0/Interface/Audioinfo.aspx",
					Urls.encodeRP(rp), new MyResponseHandler() {
				@Override
				public void success(JSONObject data) {
					Type type = new TypeToken<List<AudioBean>>() {
					}.getType();
					// The response carries a JSON array under "list", and only its first entry is
					// used.
					List<AudioBean> audios = Urls.gson.fromJson(data.optString("list"), type);
					// A missing or empty list counts as a failed download.
					if (audios == null || audios.isEmpty()) {
						LoadingDialog.DissLoading(MediaPlayerActivity.this);
						Toast.makeText(MediaPlayerActivity.this, "下载失败",
								Toast.LENGTH_SHORT).show();
					} else {
						final AudioBean temp = audios.get(0);
						String url = temp.getFilepath();
						// The local file name is the md5 of the original name, placed in a folder
						// named after the bean's tag.
						String fileName = CharsetUtil.md5(temp.getFileoriname());
						final String path = SifaApplication.SDPATH + temp.getTag() + "/" + fileName;
						File file = new File(path);
						// A tag that resolves outside SDPATH, for example one containing "../", is
						// rejected before any folder is created.
						if (!isInsideFolder(new File(SifaApplication.SDPATH), file)) {
							LoadingDialog.DissLoading(MediaPlayerActivity.this);
							Toast.makeText(MediaPlayerActivity.this, "下载失败",
									Toast.LENGTH_SHORT).show();
							return;
						}
						// Creates the tag folder so the download handler has a place to write the
						// file.
						if (!file.getParentFile().exists()) {
							file.getParentFile().mkdirs();
						}
						Urls.httpClient.get(MediaPlayerActivity.this.getActivity(), url, new FileAsyncHttpResponseHandler(
								file) {
							@Override
							public void onFailure(int statusCode, Header[] headers, Throwable throwable,
									File file) {
								LoadingDialog.DissLoading(MediaPlayerActivity.this);
								Toast.makeText(MediaPlayerActivity.this, "下载失败",
										Toast.LENGTH_SHORT).show();
							}
							@Override
							public void onSuccess(int statusCode, Header[] headers, File file) {
								LoadingDialog.DissLoading(MediaPlayerActivity.this);
								// On this path the bean is stored with its save path and made
								// current only after its download has succeeded.
								temp.setSavepath(path);
								Dao.getInstance(MediaPlayerActivity.this).saveInfos(temp);
								currentBean = temp;
								loadBean();
							}
						});
					}
				}

				@Override
				public void fail(String message) {
					LoadingDialog.DissLoading(MediaPlayerActivity.this);
					Toast.makeText(MediaPlayerActivity.this, message,
							Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/**
	 * 载入数据
	 */
	private void loadBean() {
		// In sample mode the picker and forum-post buttons stay hidden, and only playback is set
		// up.
		boolean isSample = getIntent().getBooleanExtra("sample", false);
		if (!isSample) {
			setupPicker();

			btnPopup.setVisibility(View.VISIBLE);

			findViewById(R.id.btn_add_bbs).setVisibility(View.VISIBLE);
			findViewById(R.id.btn_add_bbs).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the forum post screen quoting this audio by id, with the tag and
					// original name joined as the quote title.
					startActivity(new Intent(MediaPlayerActivity.this, BBSCreateAActivity.class)
							.putExtra("witch", 1)
							.putExtra("quoteid",
									new StringBuilder().append(currentBean.getId()).toString())
							.putExtra("quoteTitle",
									String.format("%s%s", currentBean.getTag(), currentBean.getFileoriname())));
				}
			});
		}

		playButton.setEnabled(true);
		audioSeekBar.setEnabled(true);

		top_txt.setText(currentBean.getFileorinameLabel());
		tv_yinpin.setText(Html.fromHtml(currentBean.getDesc()));

		// A PlayInfo row at position 0 is created the first time a file is seen. Either branch
		// then shows the pause icon and sends PLAY.
		PlayInfo playInfos = Dao.getInstance(this).searchPlay_info(currentBean.getFileoriname());

		if (playInfos != null) {
			playButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.play_puse));
			playMusic(AppConstant.PlayerMsg.PLAY);
		} else {
			PlayInfo info = new PlayInfo(0, currentBean.getFileoriname());
			Dao.getInstance(this).savePlay_info(info);
			playButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.play_puse));
			playMusic(AppConstant.PlayerMsg.PLAY);
		}
		audioSeekBar.setOnSeekBarChangeListener(new SeekBarChangeEvent());

		// startService delivers its command asynchronously, so the duration and position read here
		// come from the shared player before PLAY is handled.
		if (PlayerService.mMediaPlayer != null) {
			audioSeekBar.setMax(PlayerService.mMediaPlayer.getDuration());
			audioSeekBar.setProgress(PlayerService.mMediaPlayer.getCurrentPosition());
		}

	}

	class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {
		// progress当前进度，fromUser false代码进度改变 true 用户拖动
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Only drags by the user seek. Programmatic setProgress calls pass fromUser as false
			// and are ignored.
			if (fromUser) {
				PlayerService.mMediaPlayer.seekTo(progress);
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			// Playback pauses for the whole drag. onStopTrackingTouch then resumes it, resets the
			// button to tag "0" and stores the dropped position.
			PlayerService.mMediaPlayer.pause();
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			playButton.setTag("0");
			playButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.play_puse));
			PlayerService.mMediaPlayer.start();
			Dao.getInstance(context).updatePlay_info(currentBean.getFileoriname(), seekBar.getProgress());
		}

		/**
		 * Converts milliseconds to mm:ss. For example, 125000 gives t=125, minute 2, second 5, so
		 * "02:05". Minutes wrap at 60, so 3725000 also gives "02:05".
		 */
		public String showTime(int time) {
			int t = time / 1000; // 单位:秒
			int minute = t / 60;
			// 秒
			int second = (t % 60);
			// 分
			minute = minute % 60;
			String strtime = String.format("%02d:%02d", minute, second);
			return strtime;
		}
	}

	@Override
	protected void onDestroy() {
		// When the screen closes, the position is saved (only if a bean is set) and the shared
		// player is paused.
		if (PlayerService.mMediaPlayer != null) {
			if (currentBean != null) {
				Dao.getInstance(context).updatePlay_info(currentBean.getFileoriname(),
						PlayerService.mMediaPlayer.getCurrentPosition());
			}
			PlayerService.mMediaPlayer.pause();
		}
		super.onDestroy();
	}

	private void setupPicker() {
		final MediaPinkView view = (MediaPinkView) LayoutInflater.from(this).inflate(R.layout.media_popu_pinker, null);
		view.initView();
		final PopuDialog pickerDialog = new PopuDialog(this);
		pickerDialog.setCancelable(false);
		pickerDialog.addView(view);
		pickerDialog.setFullWindows();
		final LinkedHashMap<String, LinkedList<AudioBean>> showData = new LinkedHashMap<>();
		// Groups the beans returned by getAudioByTag("") by tag, and LinkedHashMap keeps the
		// groups in first-seen order. For example, take tags A, A, B, B with the current bean
		// fourth. B is first seen when the map holds one group, so pLeftIndex becomes 1. After the
		// fourth bean, B's list has two entries, so pRightIndex becomes 1.
		LinkedList<AudioBean> downloaded = Dao.getInstance(this).getAudioByTag("");
		for (AudioBean ab : downloaded) {
			if (!showData.containsKey(ab.getTag())) {
				if (TextUtils.equals(ab.getTag(), currentBean.getTag())) { // 检查默认选中组
					pLeftIndex = showData.size();
				}
				showData.put(ab.getTag(), new LinkedList<AudioBean>());
			}
			showData.get(ab.getTag()).add(ab);

			if (TextUtils.equals(currentBean.getId(), ab.getId())) { // 检查默认选中item
				pRightIndex = showData.get(ab.getTag()).size() - 1;
			}
		}
		// 设置监听器
		view.setCloseListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickerDialog.dismiss();
			}
		});

		view.setSubmitBtnClickListener(new MediaPinkView.MediaPinkListener() {
			@Override
			public void onClick(String leftValue, AudioBean selectItem, int leftIndex, int rightIndex) {
				// The chosen indexes are kept, so the next opening of the picker starts on this
				// selection.
				pLeftIndex = leftIndex;
				pRightIndex = rightIndex;

				pickerDialog.dismiss();

				playButton.setTag("0");
				playButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.play_puse));
				audioSeekBar.setProgress(0);

				top_txt.setText(selectItem.getFileorinameLabel());

				// currentBean is replaced, and the progress bar reset to 0, before PLAY is sent
				// for the new item.
				currentBean = selectItem;
				if (currentBean != null) {
					tv_yinpin.setText(Html.fromHtml(currentBean.getDesc()));
				}

				playMusic(AppConstant.PlayerMsg.PLAY);
			}
		});

		// 显示popu对话框
		btnPopup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picker opens only when at least one group exists.
				if (!showData.isEmpty()) {
					view.update("选择音频", showData, pLeftIndex, pRightIndex);
					pickerDialog.show();
				}
			}

		});
	}

	/**
	 * Compares canonical paths, so ".", ".." and symlinks are resolved first. Appending the
	 * separator to the base stops a sibling such as /data/app2 from matching /data/app. Any
	 * IOException counts as outside.
	 */
	private static boolean isInsideFolder(File base, File target) {
		try {
			String basePath = base.getCanonicalPath();
			String targetPath = target.getCanonicalPath();
			String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			return targetPath.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * 向播放服务发送命令
	 */
	public void playMusic(int action) {
		// The service receives the command as the int extra "MSG"; the callers here pass
		// AppConstant.PlayerMsg values.
		Intent intent = new Intent();
		intent.putExtra("MSG", action);
		intent.setClass(this, PlayerService.class);
		startService(intent);
	}
}
