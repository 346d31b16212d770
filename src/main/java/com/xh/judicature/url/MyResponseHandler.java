/*
 * Turns loopj text callbacks into success(JSONObject) or fail(String). A 2xx reply is still
 * treated as a failure unless its decoded JSON says it succeeded.
 */
package com.xh.judicature.url;

import android.text.TextUtils;

import com.loopj.android.http.TextHttpResponseHandler;
import com.xh.judicature.SifaApplication;
import com.xh.judicature.service.CodeUtils;

import org.apache.http.Header;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONObject;

public abstract class MyResponseHandler extends TextHttpResponseHandler {

	public MyResponseHandler() {
		this(false);
	}

	public MyResponseHandler(boolean isSyn) {
		super();
		// In synchronous mode, callbacks run on the calling thread instead of being posted to a
		// Looper.
		if (isSyn) {
			setUseSynchronousMode(true);
			setUsePoolThread(true);
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		// When the network is down, the check short-circuits before throwable is read. This lets
		// Urls.post send a failure with a null throwable. Class names are compared as strings, so
		// only the exact class ConnectTimeoutException counts as a network failure.
		if (SifaApplication.isNetworkAvailable(SifaApplication.application)
				&& !TextUtils.equals(throwable.getClass().getName(), ConnectTimeoutException.class.getName())) {
			fail("数据出错");
		} else {
			fail("网络状态异常，请检查您的网络。");
		}
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String responseString) {
		JSONObject json = CodeUtils.decodeReply(responseString);
		// optInt defaults to 1, so a reply with no "code" succeeds only if "status" is "success".
		// Example: {"code":0} succeeds, while {"status":"fail","error":"x"} calls fail("x").
		if (json != null && (TextUtils.equals("success", json.optString("status")) || json.optInt("code", 1)==0)) {
			success(json);
		} else {
			if (json == null) {
				fail("数据出错");
			} else {
				fail(json.optString("error", "数据出错"));
			}
		}
	}

	public abstract void success(JSONObject json);

	public abstract void fail(String error);
}
