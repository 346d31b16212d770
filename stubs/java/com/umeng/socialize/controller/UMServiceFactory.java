// Stand-in for the Umeng social share SDK (com.umeng.socialize.controller.UMServiceFactory): sharing
// is not rebuilt, so a share request is accepted and dropped.
package com.umeng.socialize.controller;

import android.content.Context;

public class UMServiceFactory {

	public static void shareTo(Context context, String text, byte[] image) {
	}
}
