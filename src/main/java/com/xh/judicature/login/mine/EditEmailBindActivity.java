/*
 * Fills edt_email with the current Account and hands both actions to
 * EditEmailNewActivity.saveEmail. saveEmail does the request, the loading dialog and the result;
 * this screen only picks the address and the close flag.
 */
package com.xh.judicature.login.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.xh.judicature.BaseActivity;
import com.xh.judicature.R;
import com.xh.judicature.SifaApplication;

/**
 * The email is not verified yet: send the verification again to it ("resend", the screen stays) or
 * correct the address ("保存", the screen closes). Both send it as Account, and the server answers
 * the updated user.
 */
public class EditEmailBindActivity extends BaseActivity {

	private EditText edtEmail;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_email_edit);

		edtEmail = (EditText) findViewById(R.id.edt_email);
		edtEmail.setText(SifaApplication.getUsers().getAccount());
		
		((TextView)findViewById(R.id.top_txt)).setText("验证邮箱");
		Button btnRight = (Button) findViewById(R.id.top_right_btn);
		btnRight.setText("保存");
		btnRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends whatever is typed, so an edited address replaces the unverified one; an
				// empty field sends nothing.
				EditEmailNewActivity.saveEmail(EditEmailBindActivity.this, edtEmail.getText().toString(), true);
			}
		});
		findViewById(R.id.resend).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends the stored Account rather than the field, so edits not yet saved are
				// ignored when resending.
				EditEmailNewActivity.saveEmail(EditEmailBindActivity.this, SifaApplication.getUsers().getAccount(), false);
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
