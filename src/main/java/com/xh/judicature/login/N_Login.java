/*
 * Logs a user in with e-mail and password. The top-right button posts the e-mail, CharsetUtil.md5
 * of the password, the device id and the device type to the login endpoint. On success, the
 * reply's data field is parsed into a Users object with Urls.gson, stored through
 * SifaApplication.setUsers, and reported to the caller as RESULT_OK. N_Launch takes that result as
 * the signal to open the main screen. The other buttons close the screen, open the password reset
 * screen, or show the agreement page.
 */
package com.xh.judicature.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.xh.judicature.BaseActivity;
import com.xh.judicature.R;
import com.xh.judicature.SifaApplication;
import com.xh.judicature.model.Users;
import com.xh.judicature.url.MyRequestParams;
import com.xh.judicature.url.MyResponseHandler;
import com.xh.judicature.url.Urls;
import com.xh.judicature.view.WebActivity;

import org.json.JSONObject;

import system.CharsetUtil;

public class N_Login extends BaseActivity {
	EditText username;
	EditText psd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.n_login_lay);

		findViewById(R.id.top_left_btn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});

		findViewById(R.id.top_right_btn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						
						// The button stays disabled while the request is pending so it cannot be
						// submitted twice; both callbacks enable it again.
						v.setEnabled(false);
						// username and psd are assigned further down in onCreate, which has
						// finished before any click can arrive.
						String u = username.getText().toString();
						String p = psd.getText().toString();
						MyRequestParams rp = Urls.createRPMap();
						rp.put("email", u);
						rp.put("password", CharsetUtil.md5(p));
						rp.put("DeviceId", SifaApplication.DEVICEID);
						rp.put("DeviceType", "android");

						Urls.httpClient
								.post(getActivity(),
										"http://api.example:2318/sfA3.0/Interface/login.aspx",
										Urls.encodeRP(rp),
										new MyResponseHandler() {
											@Override
											public void success(JSONObject data) {
												v.setEnabled(true);

												// The data field holds a JSON string, so it is read
												// with optString and then parsed separately by Gson.
												Users newLoginer = Urls.gson
														.fromJson(data
																.optString("data"),
																Users.class);
												SifaApplication.setUsers(
														newLoginer,
														N_Login.this, true);
												setResult(Activity.RESULT_OK);
												finish();
											}

											@Override
											public void fail(String error) {
												v.setEnabled(true);
												Toast.makeText(N_Login.this,
														error, Toast.LENGTH_SHORT).show();
											}
										});
					}
				});

		username = (EditText) findViewById(R.id.edt_username);
		psd = (EditText) findViewById(R.id.edt_psd);

		findViewById(R.id.txt_forget).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(N_Login.this, N_ForgetPsd.class));
			}
		});

		findViewById(R.id.xieyi).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(N_Login.this, WebActivity.class));
			}
		});

	}
}
