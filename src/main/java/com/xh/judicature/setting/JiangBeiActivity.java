package com.xh.judicature.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.xh.judicature.BaseActivity;
import com.xh.judicature.R;

public class JiangBeiActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jiangbei);
 
		Button top_left_btn = (Button) findViewById(R.id.top_left_btn);
		top_left_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

	}

}
