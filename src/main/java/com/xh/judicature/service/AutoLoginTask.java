/*
 * One UpdateTask run by the update service: isDoWork decides and stores the application, then
 * doWork posts the login and blocks on a latch until the reply has been handled. The latch is
 * released by onFinish or onFailure, which awaitReply waits for. success replaces the stored user
 * only if one is still present.
 */
package com.xh.judicature.service;

import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;

import com.xh.judicature.N_MainActivity;
import com.xh.judicature.SifaApplication;
import com.xh.judicature.model.Users;
import com.xh.judicature.url.MyRequestParams;
import com.xh.judicature.url.MyResponseHandler;
import com.xh.judicature.url.Urls;

import java.util.concurrent.CountDownLatch;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Checks the saved account with the server by logging in again with its Me number and saved md5
 * password. A refusal (password changed elsewhere, account locked) sets the re-login tag and sends
 * RELOG_ACTION with the server's message; a network failure changes nothing.
 */
public class AutoLoginTask implements UpdateTask {
	/**
	 * Set by isDoWork and read by doWork, so isDoWork must run first.
	 */
	SifaApplication application;

	@Override
	public boolean isDoWork(SifaApplication application) {
		this.application = application;
		Users users = SifaApplication.getUsers();
		// Without a password the account cannot log in again, so there is nothing to check.
		return SifaApplication.isNetworkAvailable(application) && users != null && !TextUtils.isEmpty(users.getUPass());
	}

	@Override
	public void doWork() {
		// One count is enough: whichever of onFinish or onFailure comes first releases doWork, and
		// a second countDown on an open latch does nothing.
		final CountDownLatch done = new CountDownLatch(1);
		Users users = SifaApplication.getUsers();
		MyRequestParams rp = Urls.createRPMap();
		rp.put("email", users.getMeNo());
		rp.put("password", users.getUPass());
		rp.put("DeviceId", SifaApplication.DEVICEID);
		rp.put("DeviceType", "android");
		Urls.httpClient.post(application, "http://api.example:2318/sfA3.0/Interface/login.aspx", Urls.encodeRP(rp), new MyResponseHandler() {
			@Override
			public void success(JSONObject data) {
				Users newLoginer = Urls.gson.fromJson(data.optString("data"), Users.class);
				// Checked again because a logout may have cleared the user while the request ran;
				// without this check the answered account would be stored again.
				if (SifaApplication.getUsers() != null)
					SifaApplication.setUsers(newLoginer, application, true);
			}

			@Override
			public void fail(String error) {
				SifaApplication.setRelogTag(application);
				application.sendBroadcast(new Intent(N_MainActivity.RELOG_ACTION).putExtra("message", error));
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// No answer from the server is no refusal: the account stays logged in. Offline no
				// onFinish follows, so this one lets doWork go on.
				done.countDown();
			}

			@Override
			public void onFinish() {
				done.countDown();
			}
		});
		awaitReply(done);
	}

	/**
	 * On the service's thread (no Looper) the reply comes on the request's thread: waiting for it keeps
	 * the service's one-task-at-a-time order. A Looper thread gets it posted later.
	 */
	static void awaitReply(CountDownLatch done) {
		try {
			// A thread with a Looper must not block here, or the reply posted to it could never
			// run.
			if (Looper.myLooper() == null)
				done.await();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
