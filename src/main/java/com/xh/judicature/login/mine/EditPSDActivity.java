/*
 * Changes the login password. The old password and the new one, typed twice, are read, and the two
 * new entries are compared. Old and new passwords are then sent as MD5 hashes with the userid. On
 * success the session user's stored hash is replaced with the new one and RESULT_OK is returned. A
 * checkbox switches all three fields between masked and plain input.
 */
package com.xh.judicature.login.mine;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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

import org.json.JSONObject;

import system.CharsetUtil;

public class EditPSDActivity extends BaseActivity {

	private EditText edtOld;
	private EditText edtNew1;
	private EditText edtNew2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_psd);
		
		edtOld = (EditText) findViewById(R.id.edt_oldpsd);
		edtNew1= (EditText) findViewById(R.id.edt_psd1);
		edtNew2 = (EditText) findViewById(R.id.edt_psd2);
		
		((TextView)findViewById(R.id.top_txt)).setText("登陆密码");
		Button btnRight = (Button) findViewById(R.id.top_right_btn);
		btnRight.setText("保存");
		btnRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String oldPsd = edtOld.getText().toString();
				// Checks run in order. An empty old password, then an empty new password, stop
				// without a message. Only a mismatch between the two new entries shows a toast.
				if (!TextUtils.isEmpty(oldPsd)) {
					final String newPsd = edtNew1.getText().toString();
					String newPsd2 = edtNew2.getText().toString();
					if (!TextUtils.isEmpty(newPsd)) {
						if (!TextUtils.equals(newPsd, newPsd2)) {
							Toast.makeText(EditPSDActivity.this, "两次密码不一致", Toast.LENGTH_SHORT).show();
						} else {
							LoadingDialog.ShowLoading(EditPSDActivity.this, "修改中...");
							MyRequestParams rp = Urls.createRPMap();
							rp.put("userid", SifaApplication.getUserid());
							// Both passwords are hashed with CharsetUtil.md5 before going into the
							// request. This is the same hash that EditMobileUnbindActivity
							// compares against UPass.
							rp.put("oldpass", CharsetUtil.md5(oldPsd));
							rp.put("newpass", CharsetUtil.md5(newPsd));
							Urls.httpClient.post(getActivity(), "http://api.example:2318/sfA3.0/Interface/UpdatePass.aspx", Urls.encodeRP(rp), new MyResponseHandler() {
								@Override
								public void success(JSONObject data) {
									LoadingDialog.DissLoading(EditPSDActivity.this);
									// The local hash is updated so later local checks, such as the
									// unbind password prompt, accept the new password.
									SifaApplication.getUsers().setUPass(CharsetUtil.md5(newPsd));
									setResult(RESULT_OK);
									finish();
								}
			
								@Override
								public void fail(String error) {
									LoadingDialog.DissLoading(EditPSDActivity.this);
									Toast.makeText(EditPSDActivity.this, "修改失败\n" + error, Toast.LENGTH_SHORT).show();
								}
			
							});
						}
					}
				}
				
			}
		});
		findViewById(R.id.top_left_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		CheckBox cb = (CheckBox) findViewById(R.id.cbx_psd);
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked masks all three fields; unchecked shows them as plain text. setInputType
                // replaces the whole type, so the password variation has to be combined with
                // TYPE_CLASS_TEXT in the same call.
                if (isChecked) {
                    edtNew1.setInputType(InputType.TYPE_CLASS_TEXT |
                            InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    edtNew2.setInputType(InputType.TYPE_CLASS_TEXT |
                            InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    edtOld.setInputType(InputType.TYPE_CLASS_TEXT |
                            InputType.TYPE_TEXT_VARIATION_PASSWORD);
                } else {
                    edtNew1.setInputType(InputType.TYPE_CLASS_TEXT);
                    edtNew2.setInputType(InputType.TYPE_CLASS_TEXT);
                    edtOld.setInputType(InputType.TYPE_CLASS_TEXT);
                }
            }
        });
	}
}
