/*
 * First step of binding a phone: the user enters a number, prefilled with the one stored on the
 * session user, and it is posted with the userid. On success the server message is shown and
 * EditMobileCodeActivity is started for a result with that number. Its result decides what happens
 * next: this screen either clears the field for a new entry or closes. It passes RESULT_OK back
 * only when the code step succeeded.
 */
package com.xh.judicature.login.mine;

import android.content.Intent;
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

public class EditMobileNewActivity extends BaseActivity {

	private EditText edtMobile;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_mobile);

		edtMobile = (EditText) findViewById(R.id.edt_mobile);
		edtMobile.setText(SifaApplication.getUsers().getMobile());
		
		((TextView)findViewById(R.id.top_txt)).setText("绑定手机");
		Button btnRight = (Button) findViewById(R.id.top_right_btn);
		btnRight.setText("下一步");
		btnRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String mobile = edtMobile.getText().toString();
				// Empty input is ignored without a message. The number is final so the success
				// callback can hand it to the next screen.
				if (!TextUtils.isEmpty(mobile)) {
					LoadingDialog.ShowLoading(EditMobileNewActivity.this, "绑定中...");
					MyRequestParams rp = Urls.createRPMap();
					rp.put("userid", SifaApplication.getUserid());
					rp.put("Mobile", mobile);
					Urls.httpClient.post(getActivity(), "http://api.example:2318/sfA3.0/Interface/UserBindPhone.aspx", Urls.encodeRP(rp), new MyResponseHandler() {
						@Override
						public void success(JSONObject data) {
							LoadingDialog.DissLoading(EditMobileNewActivity.this);
							JSONArray array = data.optJSONArray("data");
							String msg = array.optJSONObject(0).optString("message");
							Toast.makeText(EditMobileNewActivity.this, msg, Toast.LENGTH_SHORT).show();
							// The request code is R.id.txt_mobile, but onActivityResult only looks
							// at the result code.
							startActivityForResult(new Intent(EditMobileNewActivity.this, EditMobileCodeActivity.class)
									.putExtra("mobile", mobile), R.id.txt_mobile);
						}

						@Override
						public void fail(String error) {
							LoadingDialog.DissLoading(EditMobileNewActivity.this);
							Toast.makeText(EditMobileNewActivity.this, "绑定失败\n" + error, Toast.LENGTH_SHORT).show();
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
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// -2: the user asked to enter a different number
		if (resultCode == -2) {
			edtMobile.setText("");
		} else {
			if (resultCode == RESULT_OK)
				setResult(RESULT_OK);
			finish();
		}
	}
	
}
