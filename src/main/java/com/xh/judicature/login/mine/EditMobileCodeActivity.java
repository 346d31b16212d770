/*
 * Second step of binding a phone: the screen shows the number passed in by the caller, takes the
 * verification code, and posts userid, Mobile and bindcode. On success it marks the session user
 * as phone-verified with that number, saves the user and returns RESULT_OK. Result code -2 sends
 * the user back to choose another number instead. A resend button repeats the request that came
 * before this screen. Every request shows the loading dialog, and its callback dismisses it.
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
import com.xh.judicature.url.MyRequestParams;
import com.xh.judicature.url.MyResponseHandler;
import com.xh.judicature.url.Urls;

import org.json.JSONArray;
import org.json.JSONObject;

public class EditMobileCodeActivity extends BaseActivity {

	private TextView txtMobile;
	private EditText edtCode;
	/**
	 * Number read from the "mobile" extra. It is shown on screen, sent in both requests and
	 * written to the user record, so the caller must supply it.
	 */
	private String mobile;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_mobile_code);
		
		mobile = getIntent().getStringExtra("mobile");
		edtCode = (EditText) findViewById(R.id.edt_code);
		txtMobile = (TextView) findViewById(R.id.txt_mobile);
		txtMobile.setText(mobile);
		
		((TextView)findViewById(R.id.top_txt)).setText("绑定手机");
		Button btnRight = (Button) findViewById(R.id.top_right_btn);
		btnRight.setText("提交");
		btnRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String code = edtCode.getText().toString();
				// An empty code does nothing: no request is sent and no message is shown.
				if (!TextUtils.isEmpty(code)) {
					LoadingDialog.ShowLoading(EditMobileCodeActivity.this, "绑定中...");
					MyRequestParams rp = Urls.createRPMap();
					rp.put("userid", SifaApplication.getUserid());
					rp.put("Mobile", mobile);
					rp.put("bindcode", code);
					Urls.httpClient.post(getActivity(), "http://api.example:2318/sfA3.0/Interface/UserBindPhoneCode.aspx", Urls.encodeRP(rp), new MyResponseHandler() {
						@Override
						public void success(JSONObject data) {
							LoadingDialog.DissLoading(EditMobileCodeActivity.this);
							JSONArray array = data.optJSONArray("data");
							// The server's message is read from the first element of the "data"
							// array and shown as it is, e.g. {"data":[{"message":"..."}]} shows
							// the inner message.
							String msg = array.optJSONObject(0).optString("message");
							Toast.makeText(EditMobileCodeActivity.this, msg, Toast.LENGTH_SHORT).show();
							// Local user state changes only after the server accepts the code. The
							// number and verify flag 1 are persisted together through save.
							SifaApplication.getUsers().setMobile(mobile);
							SifaApplication.getUsers().setIsPhoneVerify(1);
							SifaApplication.getUsers().save(getActivity());
							setResult(RESULT_OK);
							finish();
						}
	
						@Override
						public void fail(String error) {
							LoadingDialog.DissLoading(EditMobileCodeActivity.this);
							Toast.makeText(EditMobileCodeActivity.this, "绑定失败\n" + error, Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		});
		findViewById(R.id.top_left_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Resend posts only userid and Mobile, the same request EditMobileNewActivity sends before
		// opening this screen. This screen stays open afterwards.
		findViewById(R.id.resend).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LoadingDialog.ShowLoading(EditMobileCodeActivity.this, "绑定中...");
				MyRequestParams rp = Urls.createRPMap();
				rp.put("userid", SifaApplication.getUserid());
				rp.put("Mobile", mobile);
				Urls.httpClient.post(getActivity(), "http://api.example:2318/sfA3.0/Interface/UserBindPhone.aspx", Urls.encodeRP(rp), new MyResponseHandler() {
					@Override
					public void success(JSONObject data) {
						LoadingDialog.DissLoading(EditMobileCodeActivity.this);
						JSONArray array = data.optJSONArray("data");
						String msg = array.optJSONObject(0).optString("message");
						Toast.makeText(EditMobileCodeActivity.this, msg, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void fail(String error) {
						LoadingDialog.DissLoading(EditMobileCodeActivity.this);
						Toast.makeText(EditMobileCodeActivity.this, "绑定失败\n" + error, Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
		findViewById(R.id.txt_remobile).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// -2 tells the caller to let the user enter another number
				setResult(-2);
				finish();
			}
		});
	}
}
