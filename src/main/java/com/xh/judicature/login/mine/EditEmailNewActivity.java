/*
 * Starts with an empty field, and its save goes through saveEmail, a static helper shared with
 * EditEmailBindActivity. saveEmail posts userid and Account, copies only Account and IsEmailVerify
 * from the answered user into the stored user, saves it, and sets RESULT_OK on the calling
 * activity.
 */
package com.xh.judicature.login.mine;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.xh.judicature.BaseActivity;
import com.xh.judicature.R;
import com.xh.judicature.SifaApplication;
import com.xh.judicature.dialog.LoadingDialog;
import com.xh.judicature.model.Users;
import com.xh.judicature.url.MyRequestParams;
import com.xh.judicature.url.MyResponseHandler;
import com.xh.judicature.url.Urls;

import org.json.JSONObject;

/**
 * Enters an email (none yet, or replacing a verified one); the server answers the updated user,
 * whose email then waits for verification.
 */
public class EditEmailNewActivity extends BaseActivity {

	private EditText edtEmail;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_email_new);

		edtEmail = (EditText) findViewById(R.id.edt_email);
		
		((TextView)findViewById(R.id.top_txt)).setText("邮箱");
		Button btnRight = (Button) findViewById(R.id.top_right_btn);
		btnRight.setText("保存");
		btnRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveEmail(EditEmailNewActivity.this, edtEmail.getText().toString(), true);
			}
		});
		findViewById(R.id.top_left_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Sends the email as Account and keeps the user's answer. close: 保存 (the screen closes);
	 * otherwise the verification was sent again and the screen stays.
	 */
	static void saveEmail(final BaseActivity activity, final String email, final boolean close) {
		// An empty or null email sends nothing and shows nothing, so a click with an empty field
		// has no visible effect.
		if (!TextUtils.isEmpty(email)) {
			LoadingDialog.ShowLoading(activity, close ? "保存中..." : "发送中...");
			MyRequestParams rp = Urls.createRPMap();
			rp.put("userid", SifaApplication.getUserid());
			rp.put("Account", email);
			Urls.httpClient.post(activity, "http://api.example:2318/sfA3.0/Interface/updateUserInfo.aspx", Urls.encodeRP(rp), new MyResponseHandler() {
				@Override
				public void success(JSONObject data) {
					LoadingDialog.DissLoading(activity);
					// Only these two fields are taken from the answer; the rest of the stored
					// user, such as the VIP state, stays as it was.
					Users newLoginer = Urls.gson.fromJson(data.optString("data"), Users.class);
					SifaApplication.getUsers().setAccount(newLoginer.getAccount());
					SifaApplication.getUsers().setIsEmailVerify(newLoginer.getIsEmailVerify());
					SifaApplication.getUsers().save(activity);
					// RESULT_OK is set in both modes, so a resend also reports a change to whoever
					// started the screen, even though the screen stays open.
					activity.setResult(RESULT_OK);
					if (close) {
						activity.finish();
					} else {
						Toast.makeText(activity, "验证邮件已发送至\n" + newLoginer.getAccount(), Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void fail(String error) {
					LoadingDialog.DissLoading(activity);
					// The prefix follows the mode, 保存失败 for a save and 发送失败 for a resend, and the
					// server's or network's message follows it.
					Toast.makeText(activity, (close ? "保存失败\n" : "发送失败\n") + error, Toast.LENGTH_SHORT).show();
				}

			});
		}
	}
}
