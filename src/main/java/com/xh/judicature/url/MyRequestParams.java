/*
 * Wraps loopj RequestParams so each string value goes through CodeUtils.encode before it is added.
 * File parts are added unchanged.
 */
package com.xh.judicature.url;

import android.text.TextUtils;

import com.loopj.android.http.RequestParams;
import com.xh.judicature.service.CodeUtils;

import java.io.File;
import java.io.FileNotFoundException;

public class MyRequestParams {
	private RequestParams rp = new RequestParams();

	public void put(String key, File file) throws FileNotFoundException {
		rp.put(key, file);
	}

	public void put(String key, String value) {
		// Null or empty values are skipped, so the key is left out of the request entirely.
		if (!TextUtils.isEmpty(value)) {
			rp.put(key, CodeUtils.encode(value));
		}
	}

	public RequestParams getRequestParams() {
		return rp;
	}
}
