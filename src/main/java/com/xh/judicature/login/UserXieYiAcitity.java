/*
 * Shows the user agreement page with a fixed title in the top bar and a back button that only
 * closes the screen.
 */
package com.xh.judicature.login;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.xh.judicature.BaseActivity;
import com.xh.judicature.R;

/**
 * 用户协议
 * 
 */
public class UserXieYiAcitity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userxieyi);
		Button top_left_btn=(Button) findViewById(R.id.top_left_btn);
		top_left_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView top_txt=(TextView) findViewById(R.id.top_txt);
		top_txt.setText("司法考试ME用户协议");
	}
	
}
