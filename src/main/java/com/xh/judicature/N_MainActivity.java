/*
 * Main tab screen that hosts three tabs: whole-exam, lecture and forum. On creation it reports the
 * logged-in user, asks the update agent for a new version, and registers a re-login receiver. It
 * then submits background sync tasks and fetches system announcements, which are shown one dialog
 * at a time. The re-login receiver sends the user to the launch screen either directly, on logoff,
 * or after a message dialog. onDestroy stops the audio player service and unregisters the
 * receiver, and the back key must be pressed twice within two seconds to exit.
 */
package com.xh.judicature;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TableLayout;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.xh.judicature.audio.PlayerService;
import com.xh.judicature.bbs.BBSMainActivity;
import com.xh.judicature.jiangyi.JiangYiMainActivity;
import com.xh.judicature.login.N_Launch;
import com.xh.judicature.model.Announcement;
import com.xh.judicature.model.Message;
import com.xh.judicature.service.AutoLoginTask;
import com.xh.judicature.service.CheckVipTask;
import com.xh.judicature.service.DBUpdate;
import com.xh.judicature.service.ISynchronizeService;
import com.xh.judicature.service.LoginService;
import com.xh.judicature.setting.SystemUtils;
import com.xh.judicature.url.MyRequestParams;
import com.xh.judicature.url.MyResponseHandler;
import com.xh.judicature.url.Urls;

import java.lang.reflect.Type;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class N_MainActivity extends TabActivity {

	/**
	 * Senders of this action reach the receiver registered in onCreate only when they hold
	 * RELOG_PERMISSION, which the manifest keeps to this app. It is unregistered in onDestroy.
	 */
	public static final String RELOG_ACTION = "com.xh.judicature.RELOG";
	public static final String RELOG_PERMISSION = "com.xh.judicature.permission.RELOG";
	/**
	 * Tab tags passed to newTabSpec, one per tab.
	 */
	private static final String TAG_zt = "zt", TAG_zk = "zk", TAG_lt = "lt";
	/**
	 * Set in initView and exposed statically, holding the tab host of the most recently created
	 * instance.
	 */
	public static TabHost mainTabHost;
	BroadcastReceiver reloginBroad;
	protected LayoutInflater inflater;
	/**
	 * Time of the last back press that showed the toast; starting at 0 makes the first press
	 * always show it.
	 */
	private long mExitTime;
	/**
	 * One dialog reused for the update prompt.
	 */
	AlertDialog ad;
	/**
	 * Queue of fetched announcements, drained one per dialog by showAnnounDialog.
	 */
	LinkedList<Announcement> list = new LinkedList<Announcement>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflater = LayoutInflater.from(this);
		// The login-complete report is sent only when a user is present.
		if (SifaApplication.getUsers() != null)
			LoginService.loginComplete(this, SifaApplication.getUsers().getID());
		setContentView(R.layout.ui_tabhost);
		ad = new AlertDialog.Builder(this).create();
		UmengUpdateAgent.update(this);
		UmengUpdateAgent.setUpdateAutoPopup(true);
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus,
					final UpdateResponse updateInfo) {
				// Only status 0 (an update exists) is handled; it shows this dialog and the update
				// agent's own dialog, and records 0 in SifaApplication.update on accept and 1 on
				// cancel.
				switch (updateStatus) {
				case 0: // has update
					ad.setTitle("更新提示");
					ad.setMessage("司法考试-ME有最新版本,请更新!\n" + updateInfo.updateLog);
					ad.setButton("更新", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent i = new Intent(Intent.ACTION_VIEW,
									Uri.parse(updateInfo.path));
							startActivity(i);
							SifaApplication.update = 0;
						}
					});
					ad.setButton2("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							ad.dismiss();
							SifaApplication.update = 1;
						}
					});
					ad.show();
					UmengUpdateAgent.showUpdateDialog(N_MainActivity.this,
							updateInfo);
					break;
				}
			}
		});
		initView();

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(RELOG_ACTION);
		reloginBroad = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// A logoff notice goes straight to the launch screen; any other broadcast shows
				// its message, or a default text when empty, and waits for confirmation.
				boolean logoff = intent.getBooleanExtra("logoff", false);
				if (!logoff)
				{
					String msg = intent.getStringExtra("message");
					if (TextUtils.isEmpty(msg))
						msg = "账号异常，请重新登录!";
					AlertDialog.Builder builder = new AlertDialog.Builder(
							N_MainActivity.this);
					builder.setMessage(msg);
					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									startActivity(new Intent(
											N_MainActivity.this, N_Launch.class));
									N_MainActivity.this.finish();
								}
							});
					builder.create().show();
				} else {// 退出通知
					startActivity(new Intent(N_MainActivity.this,
							N_Launch.class));
					N_MainActivity.this.finish();
				}
			}
		};
		// The receiver is kept in a field so onDestroy can unregister it.
		registerReceiver(reloginBroad, intentFilter, RELOG_PERMISSION, null);
		syndb();

		// 获取系统公告

		MyRequestParams rp = Urls.createRPMap();
		rp.put("userid", SifaApplication.getUserid());
		rp.put("systemname", "android");
		// The lasttime stored from the previous response is sent back and replaced by the new one
		// on success.
		rp.put("lasttime",
				SystemUtils.getFromSP(this, "setting", "AnnouncementList"));
		Urls.httpClient.post(
				this,
				"http://announcements.example:2318/sfA3.0/Interface/AnnouncementList.aspx",
				Urls.encodeRP(rp),
				new MyResponseHandler() {
					@Override
					public void success(JSONObject object) {
						if (!TextUtils.isEmpty(object.toString())) {
							Type type = new TypeToken<List<Announcement>>() {
							}.getType();
							// The "data" field is parsed as a JSON list of announcements; a null
							// or empty result adds nothing, and showAnnounDialog then returns
							// without showing anything.
							List<Announcement> data = Urls.gson.fromJson(
									object.optString("data"), type);
							if (data != null && !data.isEmpty())
								list.addAll(data);
							SystemUtils.saveToSP(N_MainActivity.this, "setting",
									"AnnouncementList",
									object.optString("lasttime"));
							showAnnounDialog();
						}
					}

					@Override
					public void fail(String error) {
					}
				});
	}

	/**
	 * The dialog has no buttons, so the next announcement appears only when this one is cancelled;
	 * posting to a Handler builds it after the cancel has finished.
	 */
	private void showAnnounDialog() {
		if (!list.isEmpty()) {
			Announcement ant = list.removeFirst();
			AlertDialog.Builder ab = new AlertDialog.Builder(this);
			ab.setTitle(ant.getAn_Title());
			ab.setMessage(ant.getAn_Content());
			ab.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
					new Handler().post(new Runnable() {

						@Override
						public void run() {
							showAnnounDialog();
						}
					});

				}
			});
			ab.create().show();
		}
	}

	/**
	 * Tasks are submitted by class name; nothing is submitted when the service is not bound, and a
	 * RemoteException skips the remaining submits.
	 */
	private void syndb() {
		ISynchronizeService synchronizeService = SifaApplication.synchronizeService;
		if (synchronizeService != null) {
			try {
				synchronizeService.submit(DBUpdate.class.getName());
				synchronizeService.submit(AutoLoginTask.class.getName());
				synchronizeService.submit(CheckVipTask.class.getName());
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	protected void initView() {
		TabHost tab = (TabHost) findViewById(android.R.id.tabhost);
		mainTabHost = tab;
		TabWidget tabWidget = (TabWidget) findViewById(android.R.id.tabs);
		TableLayout.LayoutParams layoutParams = new TableLayout.LayoutParams();
		// The same weight-1 params are given to all three indicators so they share the tab bar
		// width equally.
		layoutParams.weight = 1;

		TabHost.TabSpec zt = tab.newTabSpec(TAG_zt);
		View ztIndicator = initTabSpec(R.drawable.tab_zt_item_selector, tabWidget,
				layoutParams);
		zt.setIndicator(ztIndicator);
		zt.setContent(new Intent(this, ZhengTiActivity.class));
		tab.addTab(zt);

		TabHost.TabSpec jy = tab.newTabSpec(TAG_zk);
		View jyIndicator = initTabSpec(R.drawable.tab_jy_item_selector, tabWidget,
				layoutParams);
		jy.setIndicator(jyIndicator);
		jy.setContent(new Intent(this, JiangYiMainActivity.class));
		tab.addTab(jy);

		TabHost.TabSpec bbs = tab.newTabSpec(TAG_lt);
		View bbsIndicator = initTabSpec(R.drawable.tab_ys_item_selector,
				tabWidget, layoutParams);
		bbs.setIndicator(bbsIndicator);
		bbs.setContent(new Intent(this, BBSMainActivity.class));
		tab.addTab(bbs);
	}

	private View initTabSpec(int backgroundRes, TabWidget tabWidget,
			TableLayout.LayoutParams layoutParams) {
		// The parent is passed only for inflation, with attachToRoot false; the shared params set
		// next replace whatever layout params inflation produced.
		View indicator = inflater.inflate(R.layout.ui_tabhost_item, tabWidget, false);
		indicator.setLayoutParams(layoutParams);
		ImageView iv = (ImageView) indicator.findViewById(R.id.iv_main);
		iv.setBackgroundResource(backgroundRes);
		return indicator;
	}

	@Override
	protected void onDestroy() {
		// The audio player service is stopped when the main screen is destroyed.
		Intent intent = new Intent();
		intent.setClass(this, PlayerService.class);
		stopService(intent);
		if (reloginBroad != null) {
			unregisterReceiver(reloginBroad);
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Example: a press at 10000 ms shows the toast, a press at 11500 ms exits, and a press
			// at 12500 ms would show the toast again.
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();
			} else {
				finish();
			}
			// The back key is consumed in both branches, so the default back handling never runs.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
