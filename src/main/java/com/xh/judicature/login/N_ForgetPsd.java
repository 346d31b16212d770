/*
 * Lets a user request a password reset by e-mail address. Tapping the top-right button generates a
 * six-digit password on the device and posts it with the address to the reset endpoint, showing a
 * loading dialog until a callback runs. On success the server's message is shown and the screen
 * closes. On failure the error is shown and the user can submit again. The top-left button only
 * closes the screen.
 */
package com.xh.judicature.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.xh.judicature.BaseActivity;
import com.xh.judicature.R;
import com.xh.judicature.dialog.LoadingDialog;
import com.xh.judicature.url.MyRequestParams;
import com.xh.judicature.url.MyResponseHandler;
import com.xh.judicature.url.Urls;

import org.json.JSONObject;

import java.security.SecureRandom;

import system.CharsetUtil;

public class N_ForgetPsd extends BaseActivity {
	EditText editUsername;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.n_forget_psd);
		editUsername = (EditText) findViewById(R.id.edt_username);
		findViewById(R.id.top_right_btn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						final String email = editUsername.getText().toString();
						// An empty field makes the tap do nothing; no message is shown.
						if (!TextUtils.isEmpty(email)) {
							// random 6-digit temporary password
							String random = "" + (1000000 + new SecureRandom().nextInt(1000000));
							// nextInt gives 0 to 999999, and adding 1000000 always yields a
							// seven-digit string, so taking the last six characters keeps leading
							// zeros; for example, 42 becomes 1000042 and then 000042.
							final String psd = random.substring(random.length() - 6);
							LoadingDialog.ShowLoading(N_ForgetPsd.this,"提交中...");
							MyRequestParams rp = Urls.createRPMap();
							rp.put("email", email);
							// The request carries both CharsetUtil.md5 of the new password and the
							// plain digits under mingwen.
							rp.put("password", CharsetUtil.md5(psd));
							rp.put("mingwen", psd);
							Urls.httpClient.post(
									getActivity(),
									"http://api.example:2318/sfA3.0/Interface/ResetPass.aspx",
									Urls.encodeRP(rp),
									new MyResponseHandler() {
										@Override
										public void success(JSONObject data) {
											LoadingDialog.DissLoading(N_ForgetPsd.this);
											Toast.makeText(
													N_ForgetPsd.this,
													data.optString("message"),
													Toast.LENGTH_SHORT).show();
											finish();
										}

										@Override
										public void fail(String error) {
											LoadingDialog.DissLoading(N_ForgetPsd.this);
											Toast.makeText(N_ForgetPsd.this,
													"提交失败\n" + error, Toast.LENGTH_SHORT).show();
										}
									});
						}
					}
				});

		findViewById(R.id.top_left_btn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
	}

}
