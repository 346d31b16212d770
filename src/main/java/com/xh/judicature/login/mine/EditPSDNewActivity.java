/*
 * Lets a signed-in user set a new login password. The save button reads both fields and posts a
 * request only when the first field is non-empty and both match. The request carries the user id
 * and CharsetUtil.md5 of the new password, shown behind a loading dialog. On success the same md5
 * value is stored on the application's user object and saved, and the activity finishes with
 * RESULT_OK. On failure the error is toasted, the checkbox switches both fields between masked and
 * plain input, and the left top button just finishes.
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

public class EditPSDNewActivity extends BaseActivity {
	private EditText edtNew1;
	private EditText edtNew2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_psd_new);
		edtNew1 = (EditText) findViewById(R.id.edt_psd1);
		edtNew2 = (EditText) findViewById(R.id.edt_psd2);

		((TextView) findViewById(R.id.top_txt)).setText("登陆密码");
		Button btnRight = ((Button) findViewById(R.id.top_right_btn));
		btnRight.setText("保存");
		btnRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final String newPsd = edtNew1.getText().toString();
				String newPsd2 = edtNew2.getText().toString();
				// An empty first field ends the click with no toast and no request; a non-empty
				// mismatch only shows a toast.
				if (TextUtils.isEmpty(newPsd)) {
				} else if (!TextUtils.equals(newPsd, newPsd2)) {
					Toast.makeText(EditPSDNewActivity.this, "两次密码不一致", Toast.LENGTH_SHORT).show();
				} else {
					LoadingDialog.ShowLoading(EditPSDNewActivity.this, "修改中...");
					MyRequestParams mRequestParams = Urls.createRPMap();
					mRequestParams.put("userid", SifaApplication.getUserid());
					mRequestParams.put("newpass", CharsetUtil.md5(newPsd));
					Urls.httpClient.post(EditPSDNewActivity.this.getActivity(),
							"http://server.example:2318/sfA3.0/Interface/UpdatePass.aspx",
							Urls.encodeRP(mRequestParams), new MyResponseHandler() {
								@Override
								public void success(JSONObject response) {
									// Both callbacks close the loading dialog first, so it never
									// outlives the request whichever way it ends.
									LoadingDialog.DissLoading(EditPSDNewActivity.this);
									SifaApplication.getUsers().setUPass(CharsetUtil.md5(newPsd));
									SifaApplication.getUsers().save(EditPSDNewActivity.this);
									setResult(RESULT_OK);
									finish();
								}

								@Override
								public void fail(String error) {
									LoadingDialog.DissLoading(EditPSDNewActivity.this);
									Toast.makeText(EditPSDNewActivity.this, "修改失败\n" + error, Toast.LENGTH_SHORT).show();
								}
							});
				}
			}
		});

		findViewById(R.id.top_left_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				EditPSDNewActivity.this.finish();
			}
		});

		CheckBox cb = (CheckBox) findViewById(R.id.cbx_psd);
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checked means masked: TYPE_CLASS_TEXT combined with the password variation hides
				// the characters, while plain TYPE_CLASS_TEXT shows them.
				if (isChecked) {
					edtNew1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					edtNew2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				} else {
					edtNew1.setInputType(InputType.TYPE_CLASS_TEXT);
					edtNew2.setInputType(InputType.TYPE_CLASS_TEXT);
				}
			}
		});
	}
}
