/*
 * Unbinds the user's phone after two confirmations: a yes/no dialog, then a password dialog. The
 * password is checked locally by comparing the MD5 of the entry with the stored UPass hash, before
 * any request is made. Only on a match are the userid and the stored mobile posted. On success the
 * session user's mobile is cleared, the verify flag is set to 0, the user is saved and RESULT_OK
 * is returned.
 */
package com.xh.judicature.login.mine;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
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

import system.CharsetUtil;

public class EditMobileUnbindActivity extends BaseActivity {

	private TextView txtMobile;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_mobile_unbind);

		txtMobile = (TextView) findViewById(R.id.txt_mobild);
		// Shows the number currently bound on the session user. The unbind request later sends
		// this same stored value.
		txtMobile.setText(SifaApplication.getUsers().getMobile());
		
		((TextView)findViewById(R.id.top_txt)).setText("绑定手机");
		Button btnRight = (Button) findViewById(R.id.top_right_btn);
		btnRight.setText("解绑");
		btnRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder b = new AlertDialog.Builder(EditMobileUnbindActivity.this);
				b.setTitle("解绑手机");
				b.setMessage("您确定要解绑手机吗？");
				b.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				// Only the positive button leads on to the password prompt. Cancel just closes the
				// dialog.
				b.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						showEditPsd();
					}
				});
				b.create().show();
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
	 * Builds the password prompt on each call. The EditText is final so the positive-button
	 * listener can read it after the dialog is dismissed.
	 */
	private void showEditPsd() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("输入密码");
		final EditText editText = new EditText(this);
		editText.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		builder.setView(editText);
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				String psd = editText.getText().toString();
				// An empty entry, or one whose md5 differs from the stored UPass, closes the
				// dialog silently with no request and no message.
				if (!TextUtils.isEmpty(psd)
						&& TextUtils.equals(CharsetUtil.md5(psd), SifaApplication.getUsers().getUPass())) {
					LoadingDialog.ShowLoading(EditMobileUnbindActivity.this, "解绑中...");
					MyRequestParams rp = Urls.createRPMap();
					rp.put("userid", SifaApplication.getUserid());
					rp.put("Mobile", SifaApplication.getUsers().getMobile());
					Urls.httpClient.post(getActivity(), "http://api.example:2318/sfA3.0/Interface/UserBingPhoneDisarm.aspx", Urls.encodeRP(rp), new MyResponseHandler() {
						@Override
						public void success(JSONObject data) {
							LoadingDialog.DissLoading(EditMobileUnbindActivity.this);
							JSONArray array = data.optJSONArray("data");
							String msg = array.optJSONObject(0).optString("message");
							Toast.makeText(EditMobileUnbindActivity.this, msg, Toast.LENGTH_SHORT).show();
							// Reverses EditMobileCodeActivity's success path: mobile becomes null
							// and the verify flag becomes 0, then the user is saved, so later
							// reads of the stored user see no bound phone.
							SifaApplication.getUsers().setMobile(null);
							SifaApplication.getUsers().setIsPhoneVerify(0);
							SifaApplication.getUsers().save(getActivity());
							setResult(RESULT_OK);
							finish();
						}
	
						@Override
						public void fail(String error) {
							LoadingDialog.DissLoading(EditMobileUnbindActivity.this);
							Toast.makeText(EditMobileUnbindActivity.this, "解绑失败\n" + error, Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		});
		builder.create().show();
	}
}
