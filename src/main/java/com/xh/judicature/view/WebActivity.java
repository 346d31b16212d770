/*
 * Reuses the parent activity's screen and, once the agreement text has arrived in SystemInfo,
 * loads it into that screen's WebView as UTF-8 plain text, with no base URL.
 */
package com.xh.judicature.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.xh.judicature.R;
import com.xh.judicature.login.UserXieYiAcitity;
import com.xh.judicature.service.SystemInfo;

/**
 * The user agreement: UserXieYiAcitity's screen (title, back button) showing the agreement text that
 * SystemInfo received from systeminfo.aspx (plain text, its line breaks kept).
 */
public class WebActivity extends UserXieYiAcitity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String useagreement = SystemInfo.getInstance().getUseagreement();
		// When the text is null or empty nothing is loaded, and the WebView keeps its earlier
		// content.
		if (!TextUtils.isEmpty(useagreement)) {
			((WebView) findViewById(R.id.webview)).loadDataWithBaseURL(null, useagreement, "text/plain", "utf-8", null);
		}
	}
}
