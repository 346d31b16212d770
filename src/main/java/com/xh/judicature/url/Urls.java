/*
 * Holds the shared HTTP client and Gson instance used for requests. It also builds the base
 * parameter set that carries the model, version and device id. Requests go through
 * MyAsyncHttpClient, which picks synchronous delivery on threads without a Looper.
 */
package com.xh.judicature.url;

import android.content.Context;
import android.os.Looper;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.xh.judicature.SifaApplication;

import org.json.JSONObject;

public class Urls {

	public static final MyAsyncHttpClient httpClient = new MyAsyncHttpClient();
	public static final Gson gson = new Gson();

	public static MyRequestParams createRPMap() {
		MyRequestParams rp = new MyRequestParams();
		// Each of these values is left out if it is empty, and otherwise sent encoded, as
		// MyRequestParams.put does.
		rp.put("model", SifaApplication.model);
		rp.put("version", SifaApplication.version);
		rp.put("machinecode", SifaApplication.DEVICEID);
		return rp;
	}

	public static RequestParams encodeRP(MyRequestParams rpm) {
		return rpm.getRequestParams();
	}

	public static class MyAsyncHttpClient {
		AsyncHttpClient client = new AsyncHttpClient();

		public MyAsyncHttpClient() {
			super();
			// Every request from this client sends the user agent "android".
			client.setUserAgent("android");
		}

		public void post(Context ctx, String url, RequestParams params, ResponseHandlerInterface responseHandler) {
			if (responseHandler == null) {
				// A null handler is replaced with one that ignores the result, so the calls below
				// always have a handler.
				responseHandler = new MyResponseHandler() {
					@Override
					public void success(JSONObject json) {
					}

					@Override
					public void fail(String error) {
					}
				};
			}
			// A thread with no Looper cannot receive posted callbacks, so the handler runs
			// synchronously on a pool thread instead.
			if (Looper.myLooper() == null) {
				responseHandler.setUseSynchronousMode(true);
				responseHandler.setUsePoolThread(true);
			}
			if (!SifaApplication.isNetworkAvailable(ctx)) {
				// When offline, no request is sent. The failure is delivered with status 0 and
				// null arguments, and MyResponseHandler.onFailure turns it into the network error
				// message.
				responseHandler.sendFailureMessage(0, null, null, null);
			} else {
				client.post(ctx, url, params, responseHandler);
			}
		}

		/**
		 * Unlike post, this performs no network check and no null-handler substitution.
		 */
		public void get(Context ctx, String url, FileAsyncHttpResponseHandler responseHandler) {
			if (Looper.myLooper() == null) {
				responseHandler.setUseSynchronousMode(true);
				responseHandler.setUsePoolThread(true);
			}
			client.get(ctx, url, responseHandler);
		}

	}

}
