// Stand-in for the Umeng update SDK's listener (com.umeng.update.UmengUpdateListener).
package com.umeng.update;

public interface UmengUpdateListener {
	/**
	 * updateStatus 0: a newer version is available (updateInfo describes it); 1: no update.
	 */
	public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
