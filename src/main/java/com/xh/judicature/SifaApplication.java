/*
 * Holds process-wide state as statics that any screen can reach: the logged-in user, device and
 * version strings, the bound synchronize service and a three-thread download pool. onCreate runs
 * once per process. It reads the version, initializes helper services and copies the bundled
 * database on first run. It then binds the service, prepares the databases and lock data, and
 * restores the saved user through setUsers. The static application field is set in the
 * constructor, so setUsers only works after the Application object exists.
 */
package com.xh.judicature;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.xh.judicature.model.Users;
import com.xh.judicature.service.CustomerDB;
import com.xh.judicature.service.DataBase;
import com.xh.judicature.service.FileUtil;
import com.xh.judicature.service.ISynchronizeService;
import com.xh.judicature.service.ImageDownloadService;
import com.xh.judicature.service.Lock;
import com.xh.judicature.service.OUMWXHandler;
import com.xh.judicature.service.SystemDB;
import com.xh.judicature.service.SystemInfo;
import com.xh.judicature.view.download.DownloadRunnable;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

public class SifaApplication extends Application implements ServiceConnection {
	public static ISynchronizeService synchronizeService;
	public static String version;
	public static String model = Build.MODEL;
	public static String DEVICEID;
	public static SifaApplication application;
	public static final HashMap<String, Activity> LOGIN_ACTIVITIES = new HashMap<String, Activity>();
	public static int helpStatus_new = 0;
	/**
	 * A fixed pool of three threads; further downloads wait in its unbounded queue until a worker
	 * is free.
	 */
	private static final ThreadPoolExecutor downloadingExecutor = (ThreadPoolExecutor) Executors.newFixedThreadPool(3);
	/**
	 * Keyed by download URL. Adding a second runnable with the same URL replaces the map entry,
	 * while the earlier runnable stays queued or running in the pool.
	 */
	private static final HashMap<String, DownloadRunnable> downloadingMap = new HashMap<String, DownloadRunnable>();

	public static HashMap<String, DownloadRunnable> getDownloadingMap() {
		return downloadingMap;
	}

	/**
	 * The runnable is put in the map before it is handed to the pool, so it can be found by URL
	 * even before a worker starts it.
	 */
	public static void addDownload(DownloadRunnable download) {
		downloadingMap.put(download.getUrl(), download);
		downloadingExecutor.execute(download);
	}

	public static String SDPATH = Environment.getExternalStorageDirectory().getPath() + "/judicature/";
	public static int update = 0;

	private static Users users = null;

	public static Users getUsers() {
		return users;
	}

	/**
	 * Yields null when nobody is logged in; otherwise the concatenation turns the ID into text.
	 */
	public static String getUserid() {
		return users == null ? null : users.getID() + "";

	}

	/**
	 * commit writes synchronously. isRelog treats an absent key as false, so a removed tag and one
	 * never set read the same.
	 */
	public static void setRelogTag(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		sp.edit().putBoolean("relog", true).commit();
	}

	public static void removeRelogTag(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		sp.edit().remove("relog").commit();
	}

	public static boolean isRelog(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		return sp.getBoolean("relog", false);
	}

	public static boolean isVip() {
		if (users != null && users.getIsvip() == 1) {
			return true;
		}
		return false;
	}

	/**
	 * Order matters. Lock state is reset and the stored user is saved as null before the new one
	 * may be saved, so passing save=false or a null user leaves the stored user as null. A
	 * non-null user also triggers a broadcast carrying its mid.
	 */
	public static void setUsers(Users user, Context context, boolean save) {
		users = user;

		Lock.resetLock();
		Users.save(null, context);
		if (save && user != null)
			Users.save(user, context);
		if (users != null) {
			application.sendBroadcast(new Intent("com.xh.judicature.service.BIND_PUSH_ACTION").putExtra("mid", users.getMid()));
		}
	}

	public SifaApplication() {
		application = this;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			version = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		DEVICEID = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getDeviceId();
		ImageDownloadService.initialize(this);
		OUMWXHandler.getIWXAPI(this);// 微信分享注册初始化
		this.deleteDatabase("audio.db");
		// 复制默认的数据库
		String dbPath = getApplicationInfo().dataDir + "/databases/" + DataBase.SIFA_DB;
		File db = new File(dbPath);
		// 判断数据库文件是否存在，若不存在则执行复制，否则什么也不做
		if (!db.exists()) {
			// The databases directory may not exist yet on first launch, and the copy needs it.
			db.getParentFile().mkdirs();
			try {
				FileUtil.copy(this.getResources().openRawResource(R.raw.sifa), db);
			} catch (Resources.NotFoundException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		// Binding is asynchronous, so synchronizeService stays null until onServiceConnected runs.
		this.bindService(new Intent(ISynchronizeService.class.getName()), this, BIND_AUTO_CREATE);
		// This runs after the copy, so the bundled database is already in place when DataBase is
		// initialized.
		DataBase.init(this.getApplicationContext());
		CustomerDB.resetTempDB();
		SystemDB.resetDB();
		CustomerDB.getFavoriteDB().getMyFavoriteSet();
		Lock.loadLockData();
		SystemInfo.initialize(this);
		// The restored user goes back through setUsers with save=true, which resets locks,
		// rewrites the stored user and sends the broadcast.
		users = Users.initUser(this);
		setUsers(users, this, true);
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();

	}

	/**
	 * Returns true as soon as any network reports CONNECTED. A null context, a missing manager or
	 * a null list all give false.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivityManager = null;
		if (context != null) {
			connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivityManager != null) {
				// 获取全部网络状态。
				NetworkInfo[] info = connectivityManager.getAllNetworkInfo();
				if (null != info) {
					for (int i = 0; i < info.length; i++) {
						if (info[i].getState() == NetworkInfo.State.CONNECTED) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		// Callers reach the service only through this static field.
		synchronizeService = ISynchronizeService.Stub.asInterface(service);
	}

	/**
	 * The field keeps the last proxy after a disconnect.
	 */
	@Override
	public void onServiceDisconnected(ComponentName name) {
	}
}
