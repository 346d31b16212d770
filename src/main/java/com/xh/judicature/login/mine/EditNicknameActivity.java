/*
 * Edits the user's nickname: the field starts with the stored user name, and a non-empty entry is
 * posted as UserName with the userid. On success the returned user name replaces the local one,
 * the user is saved and RESULT_OK is returned. On failure a toast shows the error and the screen
 * stays open.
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

public class EditNicknameActivity extends BaseActivity {

	private EditText edtNickname;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_nickname);

		edtNickname = (EditText) findViewById(R.id.edt_nickname);
		edtNickname.setText(SifaApplication.getUsers().getUser_Name());
		
		((TextView)findViewById(R.id.top_txt)).setText("昵称");
		Button btnRight = (Button) findViewById(R.id.top_right_btn);
		btnRight.setText("保存");
		btnRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String nickname = edtNickname.getText().toString();
				// An empty nickname is ignored without a message.
				if (!TextUtils.isEmpty(nickname)) {
					LoadingDialog.ShowLoading(EditNicknameActivity.this, "保存中...");
					MyRequestParams rp = Urls.createRPMap();
					rp.put("userid", SifaApplication.getUserid());
					rp.put("UserName", nickname);
					Urls.httpClient.post(getActivity(), "http://api.example:2318/sfA3.0/Interface/updateUserInfo.aspx", Urls.encodeRP(rp), new MyResponseHandler() {
						@Override
						public void success(JSONObject data) {
							LoadingDialog.DissLoading(EditNicknameActivity.this);
							// The "data" field is parsed as a Users object with gson, but only its
							// user name is copied onto the session user. The saved name is
							// therefore what the server returned, not necessarily the typed text.
							Users newLoginer = Urls.gson.fromJson(data.optString("data"), Users.class);
							SifaApplication.getUsers().setUser_Name(newLoginer.getUser_Name());
							SifaApplication.getUsers().save(EditNicknameActivity.this);
							setResult(RESULT_OK);
							finish();
						}
	
						@Override
						public void fail(String error) {
							LoadingDialog.DissLoading(EditNicknameActivity.this);
							Toast.makeText(EditNicknameActivity.this, "保存失败\n" + error, Toast.LENGTH_SHORT).show();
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
}
