// Stand-in for the Umeng update SDK (com.umeng.update.UmengUpdateAgent): no update server, so every
// check answers "no update" (status 1, no response) to the listener, later on the main thread.
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {
	private static final int STATUS_NO_UPDATE = 1;

	private static UmengUpdateListener listener;

	/**
	 * Starts a check. As with the real agent the answer comes later, so a listener set right after
	 * this call receives it.
	 */
	public static void update(Context context) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onUpdateReturned(STATUS_NO_UPDATE, null);
				}
			}
		});
	}

	/**
	 * The flag is ignored here, while the real agent shows its own update dialog when it is true.
	 */
	public static void setUpdateAutoPopup(boolean autoPopup) {
	}

	public static void setUpdateListener(UmengUpdateListener updateListener) {
		listener = updateListener;
	}

	/**
	 * Shows nothing: this stand-in never has an update to offer.
	 */
	public static void showUpdateDialog(Context context, UpdateResponse updateInfo) {
	}
}
