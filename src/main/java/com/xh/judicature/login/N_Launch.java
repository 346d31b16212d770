/*
 * Entry screen that decides whether the user goes straight to the main screen or must first log in
 * or register. If a relog tag is set, it clears the tag, logs the stored user off, broadcasts an
 * unbind request with that user's mid and clears the stored user. If a stored user is still
 * present, the screen starts N_MainActivity and finishes. Otherwise the two buttons start
 * registration or login for a result, and a RESULT_OK from either opens the main screen and closes
 * this one.
 */
package com.xh.judicature.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.xh.judicature.BaseActivity;
import com.xh.judicature.N_MainActivity;
import com.xh.judicature.R;
import com.xh.judicature.SifaApplication;
import com.xh.judicature.dialog.LoadingDialog;
import com.xh.judicature.service.LoginService;
import com.xh.judicature.url.MyResponseHandler;
import com.xh.judicature.url.Urls;

import org.json.JSONObject;

public class N_Launch extends BaseActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.launch);
		
		// The relog cleanup must run before the stored-user check below; otherwise a user flagged
		// for relogin would go straight to the main screen.
		if(SifaApplication.isRelog(this)){
			SifaApplication.removeRelogTag(this);
			LoginService.logoffComplete();
			//publish offline mid
			if(SifaApplication.getUsers()!=null){
				// The mid is read here, before setUsers(null, ...) clears the stored user on the
				// next line.
				sendBroadcast(new Intent("com.xh.judicature.service.UNBIND_PUSH_ACTION").putExtra("mid", SifaApplication.getUsers().getMid()));
			}
			SifaApplication.setUsers(null, this,false);
		}
		
		if(SifaApplication.getUsers()!=null){
			startActivity(new Intent(this, N_MainActivity.class));
			finish();
		}
		
		findViewById(R.id.btn_left).setOnClickListener(
				new View.OnClickListener() {

					@Override
					// 点击注册
					public void onClick(View v) {
						// Registration first asks the server for an account value, which N_Regedit
						// receives as oldMe and uses to pre-fill its field.
						Urls.httpClient.post(
								getActivity(),
								"http://api.example:2318/sfA3.0/Interface/getmeno.aspx",
								Urls.encodeRP(Urls.createRPMap()),
								new MyResponseHandler() {
									@Override
									public void success(JSONObject data) {
										 String oldMe = data.optString("account");
										LoadingDialog.DissLoading(N_Launch.this);
										startActivityForResult(
												new Intent(N_Launch.this, N_Regedit.class)
													.putExtra("oldMe",oldMe), 0);
									}

									@Override
									public void fail(String error) {
										LoadingDialog.DissLoading(N_Launch.this);
										Toast.makeText(N_Launch.this, error, Toast.LENGTH_SHORT).show();
									}
								});
						// Both response callbacks dismiss this dialog.
						LoadingDialog.ShowLoading(N_Launch.this,"");
					}
				});

		findViewById(R.id.btn_right).setOnClickListener(new View.OnClickListener() {
			@Override
			// 点击登陆
			public void onClick(View v) {
				startActivityForResult(new Intent(N_Launch.this, N_Login.class),
						0);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// N_Login and N_Regedit both use request code 0 and set RESULT_OK only after storing the
		// new user, so the request code is not checked; backing out of either screen leaves this
		// one open.
		if (resultCode == Activity.RESULT_OK) {
			startActivity(new Intent(N_Launch.this, N_MainActivity.class));
			finish();
		}
	}
}
