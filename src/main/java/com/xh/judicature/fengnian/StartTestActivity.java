/*
 * Start screen for one year's paper: it shows the year and paper taken from the intent. Start
 * clears the paper's saved answers, resets its stored time to "10800", and hands off to
 * TestNianActivity.
 */
package com.xh.judicature.fengnian;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.xh.judicature.BaseActivity;
import com.xh.judicature.R;
import com.xh.judicature.service.CustomerDB;
import com.xh.judicature.service.TimeDB;

public class StartTestActivity extends BaseActivity {

	TimeDB timeDB = CustomerDB.getTimeDB();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nian_setting_time_lay);
		findViewById(R.id.top_left_btn).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						StartTestActivity.this.finish();
					}
				});
		((TextView) findViewById(R.id.top_txt)).setText("真题－分年");
		final CheckBox checkBox = (CheckBox) findViewById(R.id.open_time);
		final String nian = getIntent().getStringExtra("nian");
		final String juan = getIntent().getStringExtra("juan");
		TextView nianTv = (TextView) findViewById(R.id.nian);
		nianTv.setText(nian + "年司法考试题");
		TextView juanTv = (TextView) findViewById(R.id.juan);
		juanTv.setText(juan);

		Button btnStar = (Button) findViewById(R.id.btn_star);
		btnStar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The same title string is deleted from the answer store and passed on as
				// daanTitle.
				String currTitle = nian + "年真题 " + juan;
				CustomerDB.getDaAnDB().deleteDaan(currTitle);
				timeDB.deleteTime(nian, juan);
				timeDB.addTime(nian, juan, "10800");
				Intent intent = new Intent(StartTestActivity.this,
						TestNianActivity.class);
				intent.putExtra("juan", juan);
				intent.putExtra("nian", nian);
				intent.putExtra("daanTitle", currTitle);
				// showTime is added only when the box is unchecked; otherwise the extra is absent.
				if (!checkBox.isChecked()) {
					intent.putExtra("showTime", false);
				}
				startActivity(intent);
				// Finishing removes this screen, so leaving the test does not return here.
				StartTestActivity.this.finish();
			}
		});
	}
}
