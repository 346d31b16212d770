/*
 * Entry screen with four tappable areas, each starting another activity. The top and bottom areas
 * first log a distinct MobclickAgent event. They then open JiangYiTabActivity with type 1 and type
 * 0 respectively. The other two open N_AudioActivity and KouJueActivity with no extras.
 */
package com.xh.judicature.jiangyi;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.umeng.analytics.MobclickAgent;
import com.xh.judicature.BaseActivity;
import com.xh.judicature.R;
import com.xh.judicature.audio.N_AudioActivity;
import com.xh.judicature.koujue.KouJueActivity;

public class JiangYiMainActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jiangyi_lay);
		
		findViewById(R.id.jy_top).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MobclickAgent.onEvent(JiangYiMainActivity.this, "handoutOpenCount");
				// type 1 makes the tab screen read from JiangYiDB.
				startActivity(new Intent(JiangYiMainActivity.this,JiangYiTabActivity.class).putExtra("type", 1));
			}
		});
		findViewById(R.id.jy_bottom).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MobclickAgent.onEvent(JiangYiMainActivity.this, "kaogangCount");
				// type 0 makes the tab screen read from DaGangDB.
				startActivity(new Intent(JiangYiMainActivity.this,JiangYiTabActivity.class).putExtra("type", 0));
			}
		});
		
		findViewById(R.id.zj_yousheng).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(JiangYiMainActivity.this, N_AudioActivity.class));
			}
		});
		
		findViewById(R.id.zj_koujue).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(JiangYiMainActivity.this, KouJueActivity.class));
			}
		});
	}
	
	/**
	 * Returns false without calling super, so every key press is reported unhandled and the
	 * Activity's default key handling is skipped.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

}
