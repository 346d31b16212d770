package com.xh.judicature.setting;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.xh.judicature.BaseActivity;
import com.xh.judicature.R;
import com.xh.judicature.SifaApplication;
import com.xh.judicature.url.MyRequestParams;
import com.xh.judicature.url.MyResponseHandler;
import com.xh.judicature.url.Urls;
import com.xh.judicature.view.WebActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class N_SettingActivity extends BaseActivity {

	TextView txtUpdate;
	TextView txtMessageCount;
	TextView txtReportCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.n_setting);
		((TextView) findViewById(R.id.top_txt)).setText("设置");
		findViewById(R.id.top_left_btn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						setResult(RESULT_OK);
						N_SettingActivity.this.finish();
					}
				});
		PackageInfo info = null;
		try {
			info = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();

		}
		String versionName = info.versionName;
		((TextView) findViewById(R.id.txt_version)).setText("当前版本号:"
				+ versionName);
		txtUpdate = (TextView) findViewById(R.id.txt_update);

		findViewById(R.id.txt_message).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						startActivity(new Intent(N_SettingActivity.this,
								MessageListActivty.class));
						txtMessageCount.setVisibility(View.GONE);

					}
				});
		txtMessageCount = (TextView) findViewById(R.id.txt_message_count);

		findViewById(R.id.txt_report)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						startActivity(new Intent(N_SettingActivity.this,
								ReportListActivty.class));
						txtReportCount.setVisibility(View.GONE);

					}
				});
		txtReportCount = (TextView) findViewById(R.id.txt_report_count);

		findViewById(R.id.txt_xieyi)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						startActivity(new Intent(N_SettingActivity.this,
								WebActivity.class));

					}
				});
		MyRequestParams rp = Urls.createRPMap();
		rp.put("systemname", "android");
		rp.put("userid", SifaApplication.getUserid());
		rp.put("xxlasttime",
				SystemUtils.getFromSP(this, "setting", "xxlasttime"));
		rp.put("fklasttime",
				SystemUtils.getFromSP(this, "setting", "fklasttime"));
		Urls.httpClient.post(getActivity(),
				"http://api.example:2318/sfA3.0/Interface/setindexnum.aspx",
				Urls.encodeRP(rp), new MyResponseHandler() {

					@Override
					public void success(JSONObject data) {
						JSONArray jArray = data.optJSONArray("data");
						JSONObject jsonObject = jArray.optJSONObject(0);
						int xxCount = jsonObject.optInt("xxnum");
						int fkCount = jsonObject.optInt("fknum");

						if (xxCount == 0) {
							txtMessageCount.setVisibility(View.GONE);
						} else {
							txtMessageCount.setVisibility(View.VISIBLE);
							txtMessageCount.setText(xxCount + "");
						}
						if (fkCount == 0) {
							txtReportCount.setVisibility(View.GONE);
						} else {
							txtReportCount.setVisibility(View.VISIBLE);
							txtReportCount.setText(fkCount + "");
						}

					}

					@Override
					public void fail(String error) {

					}
				});

	}

}
