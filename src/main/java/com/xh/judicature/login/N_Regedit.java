/*
 * Registers an account for this device. The member code field starts with the oldMe value that
 * N_Launch fetched, and the user may edit it. The top-right button posts the new and old values
 * with the device id and type to the register endpoint. On success the returned user is stored and
 * RESULT_OK goes back to N_Launch. On failure the error is shown and the button works again.
 */
package com.xh.judicature.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.xh.judicature.BaseActivity;
import com.xh.judicature.R;
import com.xh.judicature.SifaApplication;
import com.xh.judicature.dialog.LoadingDialog;
import com.xh.judicature.model.Users;
import com.xh.judicature.url.MyRequestParams;
import com.xh.judicature.url.MyResponseHandler;
import com.xh.judicature.url.Urls;
import com.xh.judicature.view.WebActivity;

import org.json.JSONObject;

public class N_Regedit extends BaseActivity {
	EditText edtMemberCode;
	/**
	 * The account value passed in by N_Launch; it is always sent as OldAccount, even when the user
	 * edits the field.
	 */
	private String oldMe;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.n_reg_lay);
		
		edtMemberCode = (EditText) findViewById(R.id.edt_membercode);
		oldMe = getIntent().getStringExtra("oldMe");
		// Because the field is pre-filled, a submit without edits sends the same value as both
		// NewAccount and OldAccount.
		edtMemberCode.setText(oldMe);
		findViewById(R.id.top_left_btn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					// 点击返回
					public void onClick(View v) {
						finish();
					}
				});
		findViewById(R.id.xieyi).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(N_Regedit.this,WebActivity.class));
					}
				});

		findViewById(R.id.top_right_btn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(final View v) {		
						v.setEnabled(false);
						
						String newMe = edtMemberCode.getText().toString();
						// An empty code is rejected on the device with a toast, and the button is
						// re-enabled before returning, so no request is made.
						if (TextUtils.isEmpty(newMe)) {
							Toast.makeText(getActivity(), "Me号不能为空",
									Toast.LENGTH_LONG).show();
							v.setEnabled(true);
							return;
						} else {
							LoadingDialog.ShowLoading(N_Regedit.this,"注册中...");
							MyRequestParams rp = Urls.createRPMap();
							rp.put("NewAccount", newMe);
							rp.put("OldAccount", oldMe);
							rp.put("DeviceId", SifaApplication.DEVICEID);
							rp.put("DeviceType", "android");
							Urls.httpClient.post(getActivity(),
									"http://api.example:2318/sfA3.0/Interface/regester.aspx",
									Urls.encodeRP(rp),
									new MyResponseHandler() {
										@Override
										public void success(JSONObject data) {
											// Success is handled as in N_Login: the user object in
											// the data field is parsed and stored, and RESULT_OK
											// tells N_Launch to open the main screen.
											v.setEnabled(true);
											LoadingDialog.DissLoading(N_Regedit.this);
											Users newLoginer = Urls.gson.fromJson(data.optString("data"), Users.class);
											SifaApplication.setUsers(newLoginer,N_Regedit.this,true);
											setResult(Activity.RESULT_OK);
											finish();
										}

										@Override
										public void fail(String error) {
											LoadingDialog.DissLoading(N_Regedit.this);
											Toast.makeText(N_Regedit.this, error,
													Toast.LENGTH_SHORT).show();
											v.setEnabled(true);
										}
									});
						}
					}
				});
	}
}
