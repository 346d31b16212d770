/*
 * Backup posts the given file with the user id and the device id. Restore takes two requests: one
 * asks for the backup's URL, then a file download goes to the cache dir, after which restore swaps
 * the database file and rebinds CustomerDB. Progress on both paths is scaled to a percentage
 * before it reaches the listener. Every exit calls onEnd before completed, including a file that
 * cannot be opened before any request is made.
 */
package com.xh.judicature.service;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.xh.judicature.SifaApplication;
import com.xh.judicature.url.MyRequestParams;
import com.xh.judicature.url.MyResponseHandler;
import com.xh.judicature.url.Urls;

import org.apache.http.Header;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Locale;

/**
 * Cloud backup and restore of the logged-in user's own database file (databases/DataBase.CUSTOM_DB).
 * The listener's callbacks come on the thread that started the action (the main thread for the
 * screens): onStart, onProgess 0-100, then onEnd and completed once.
 */
public class CustomerDBCloud {
	private static final String UPLOAD_URL = "http://api.example:2318/sfA3.0/Interface/CloudUpload.aspx";
	private static final String DOWNLOAD_URL = "http://api.example:2318/sfA3.0/Interface/CloudDownload.aspx";

	public interface CustomerDBDownloadFinishListener {
		public void completed(boolean isSuccess);

		public void onProgess(int progess);

		public void onStart();

		public void onEnd();
	}

	private Context context;

	public CustomerDBCloud(Context context) {
		this.context = context;
	}

	/**
	 * Size of the user's database file as it would be backed up, e.g. "20.00KB".
	 */
	public static String getBackupFileSize(Context context) {
		// File.length gives 0 for a missing file, so an absent database shows as 0B.
		long size = context.getDatabasePath(DataBase.CUSTOM_DB).length();
		// Binary units: 20480 bytes is below 1048576, so it shows 20480 / 1024 = 20.00KB; 1023
		// shows 1023B and 1048576 shows 1.00MB. Locale.US keeps the decimal point a dot.
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return String.format(Locale.US, "%.2fKB", size / 1024f);
		}
		return String.format(Locale.US, "%.2fMB", size / (1024f * 1024f));
	}

	/**
	 * Uploads file as the user's backup.
	 */
	public void backupCustomerDBCloud(String deviceId, File file, final CustomerDBDownloadFinishListener listener) {
		MyRequestParams rp = Urls.createRPMap();
		rp.put("userid", SifaApplication.getUserid());
		rp.put("DeviceId", deviceId);
		try {
			// Adding the file fails when it cannot be opened. No request is made then, and the
			// listener gets onEnd and completed(false) without onStart.
			rp.put("file", file);
		} catch (FileNotFoundException e) {
			listener.onEnd();
			listener.completed(false);
			return;
		}
		Urls.httpClient.post(context, UPLOAD_URL, Urls.encodeRP(rp), new MyResponseHandler() {
			@Override
			public void onStart() {
				listener.onStart();
			}

			@Override
			public void onProgress(long bytesWritten, long totalSize) {
				// An unknown total (zero or less) sends no progress. Multiplying before dividing
				// keeps whole percents: 512 of 2048 bytes gives 25.
				if (totalSize > 0) {
					listener.onProgess((int) (bytesWritten * 100 / totalSize));
				}
			}

			@Override
			public void success(JSONObject json) {
				listener.onEnd();
				listener.completed(true);
			}

			@Override
			public void fail(String error) {
				listener.onEnd();
				listener.completed(false);
			}
		});
	}

	/**
	 * Fetches the URL of the user's backup, downloads it and puts it in place of the user's
	 * database file.
	 */
	public void downloadCustomerDBCloud(final CustomerDBDownloadFinishListener listener) {
		MyRequestParams rp = Urls.createRPMap();
		rp.put("userid", SifaApplication.getUserid());
		Urls.httpClient.post(context, DOWNLOAD_URL, Urls.encodeRP(rp), new MyResponseHandler() {
			@Override
			public void onStart() {
				listener.onStart();
			}

			@Override
			public void success(JSONObject json) {
				// The download goes to a cache file named after the user's database and never
				// straight over the live file, so a failed download leaves the current database
				// untouched.
				File download = new File(context.getCacheDir(), "cloud_" + DataBase.CUSTOM_DB);
				Urls.httpClient.get(context, json.optString("url"), new FileAsyncHttpResponseHandler(download) {
					@Override
					public void onProgress(long bytesWritten, long totalSize) {
						if (totalSize > 0) {
							listener.onProgess((int) (bytesWritten * 100 / totalSize));
						}
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, File file) {
						boolean restored = restore(file);
						// The cached file is deleted whether or not the copy succeeded.
						file.delete();
						listener.onEnd();
						listener.completed(restored);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
						// A failed download also removes its partial file.
						file.delete();
						listener.onEnd();
						listener.completed(false);
					}
				});
			}

			@Override
			public void fail(String error) {
				listener.onEnd();
				listener.completed(false);
			}
		});
	}

	/**
	 * Closes the user's database, replaces its file (and any journal left beside it) with the
	 * downloaded one, then registers it again so every accessor reads the restored rows.
	 */
	private boolean restore(File file) {
		// An empty or missing download counts as a failure before anything is closed, so the
		// current database stays in use.
		if (file == null || file.length() == 0) {
			return false;
		}
		DataBase.remove(DataBase.CUSTOM_DB);
		File target = context.getDatabasePath(DataBase.CUSTOM_DB);
		// deleteDatabase removes the file together with its journal and other side files, so none
		// of them is applied to the new copy.
		SQLiteDatabase.deleteDatabase(target);
		boolean restored = true;
		try {
			FileUtil.copy(new FileInputStream(file), target);
		} catch (IOException e) {
			e.printStackTrace();
			restored = false;
		}
		// Runs whether the copy succeeded or not, so the accessors never stay bound to the
		// database just closed.
		CustomerDB.resetCustomerDB();
		return restored;
	}
}
