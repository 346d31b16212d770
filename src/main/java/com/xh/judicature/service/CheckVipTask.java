/*
 * Runs only with a network, a stored user and no pending re-login, so an account already told to
 * log in again is not refreshed. doWork posts the user id and, like AutoLoginTask, waits in
 * AutoLoginTask.awaitReply on a one-count latch released by fail or onFinish.
 */
package com.xh.judicature.service;

import com.xh.judicature.SifaApplication;
import com.xh.judicature.model.Users;
import com.xh.judicature.url.MyRequestParams;
import com.xh.judicature.url.MyResponseHandler;
import com.xh.judicature.url.Urls;

import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;

/**
 * Refreshes the saved user (and with it the VIP state and the locks) from userinfo.aspx.
 */
public class CheckVipTask implements UpdateTask {
	/**
	 * Stored by isDoWork for doWork, which relies on isDoWork having run first.
	 */
	SifaApplication application;

	@Override
	public boolean isDoWork(SifaApplication application) {
		this.application = application;
		return SifaApplication.isNetworkAvailable(application) && SifaApplication.getUsers() != null && !SifaApplication.isRelog(application);
	}

	@Override
	public void doWork() {
		// A single count is enough, since a second countDown on an open latch is ignored.
		final CountDownLatch done = new CountDownLatch(1);
		MyRequestParams rp = Urls.createRPMap();
		rp.put("userid", SifaApplication.getUserid());
		Urls.httpClient.post(application, "http://api.example:2318/sfA3.0/Interface/userinfo.aspx", Urls.encodeRP(rp), new MyResponseHandler() {
			@Override
			public void success(JSONObject data) {
				Users newLoginer = Urls.gson.fromJson(data.optString("data"), Users.class);
				// setUsers resets the locks from the refreshed VIP state.
				if (SifaApplication.getUsers() != null)
					SifaApplication.setUsers(newLoginer, application, true);
			}

			@Override
			public void fail(String error) {
				// Offline no onFinish follows, so this one lets doWork go on.
				done.countDown();
			}

			@Override
			public void onFinish() {
				done.countDown();
			}
		});
		AutoLoginTask.awaitReply(done);
	}
}
