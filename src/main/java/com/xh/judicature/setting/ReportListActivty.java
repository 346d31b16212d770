package com.xh.judicature.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.xh.judicature.BaseActivity;
import com.xh.judicature.R;
import com.xh.judicature.SifaApplication;
import com.xh.judicature.dialog.LoadingDialog;
import com.xh.judicature.model.Report;
import com.xh.judicature.service.ImageDownloadService;
import com.xh.judicature.url.MyRequestParams;
import com.xh.judicature.url.MyResponseHandler;
import com.xh.judicature.url.Urls;
import com.xh.judicature.view.refresh.XListView;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class ReportListActivty extends BaseActivity {

	BaseAdapter adapter;
	private XListView mPullRefreshListView;

	private EditText edtReportContent;
	private Button btnSend;

	ArrayList<Report> list = new ArrayList<Report>();

	private void loadData() {
		@SuppressWarnings("unchecked")
		ArrayList<Report> oldList = (ArrayList<Report>) SystemUtils
				.loadDataFromLocal(this, "rplist");
		if (oldList != null) {
			list.addAll(oldList);
		}
		MyRequestParams rp = Urls.createRPMap();
		rp.put("userid", SifaApplication.getUserid());
		rp.put("systemname", "android");
		rp.put("lasttime",
				SystemUtils.getFromSP(ReportListActivty.this, "setting",
						"fklasttime"));
		Urls.httpClient.post(getActivity(), "http://api.example:2318/sfA3.0/Interface/Userfeedback.aspx",
				Urls.encodeRP(rp), new MyResponseHandler() {

					@Override
					public void success(JSONObject data) {
						parse(data);
						SystemUtils.saveToSP(ReportListActivty.this,
								"setting", "fklasttime",
								data.optString("lasttime"));
						SystemUtils.saveDataToLocal(ReportListActivty.this,
								"rplist", list);
						adapter.notifyDataSetChanged();
						mPullRefreshListView.setSelection(adapter.getCount()-1);
					}

					@Override
					public void fail(String error) {

					}
				});

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report);
		((TextView) findViewById(R.id.top_txt)).setText("意见反馈");
		Button top_left_btn = (Button) findViewById(R.id.top_left_btn);
		top_left_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ReportListActivty.this.finish();
			}
		});

		edtReportContent = ((EditText) findViewById(R.id.comment_edit));
		btnSend = ((Button) findViewById(R.id.comment_btn));

		btnSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String edtContent = edtReportContent.getText().toString();
				if (!TextUtils.isEmpty(edtContent)) {
					LoadingDialog.ShowLoading(ReportListActivty.this, "提交中...");
					MyRequestParams rp = Urls.createRPMap();
					rp.put("contents", edtContent);
					rp.put("userid", SifaApplication.getUserid());
					rp.put("email", SifaApplication.getUsers().getAccount());
					Urls.httpClient.post(getActivity(), "http://api.example:2318/sfA3.0/Interface/FeedBacks.aspx",
							Urls.encodeRP(rp), new MyResponseHandler() {

								@Override
								public void success(JSONObject data) {
									LoadingDialog.DissLoading(ReportListActivty.this);
									list.clear();
									edtReportContent.setText("");
									loadData();
								}

								@Override
								public void fail(String error) {
									LoadingDialog
											.DissLoading(ReportListActivty.this);
									Toast.makeText(ReportListActivty.this,
											"提交失败", Toast.LENGTH_SHORT).show();
								}
							});
				}
			}
		});
		mPullRefreshListView = (XListView) findViewById(R.id.base_list);
		mPullRefreshListView.setPullRefreshEnable(false);
		mPullRefreshListView.setPullLoadEnable(false);
		initAdapter();
		mPullRefreshListView.setAdapter(adapter);
		loadData();
	}

	private void parse(JSONObject object) {
		if (TextUtils.isEmpty(object.toString()))
			return;
		Type type = new TypeToken<List<Report>>() {
		}.getType();
		List<Report> data = Urls.gson.fromJson(object.optString("data"), type);
		if (data != null && !data.isEmpty()) {
			list.addAll(data);
		}
	}

	private void initAdapter() {
		adapter = new BaseAdapter() {
			ViewHolder hold;
			private final SimpleDateFormat formatyMd = new SimpleDateFormat(
					"yyyy/MM/dd HH:mm:ss");

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public int getItemViewType(int position) {
				return getItem(position).getFlag()==1?0:1;
			}

			@Override
			public int getViewTypeCount() {
				return 2;
			}

			@Override
			public Report getItem(int position) {
				return list.get(position);
			}

			@Override
			public int getCount() {
				return list.size();
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				Report msg = getItem(position);
				int type = getItemViewType(position);
				if (convertView == null) {
					hold = new ViewHolder();
					if (type == 0) {
						convertView = LayoutInflater.from(
								ReportListActivty.this).inflate(
								R.layout.row_received_message, null);
					} else {
						convertView = LayoutInflater.from(
								ReportListActivty.this).inflate(
								R.layout.row_sent_message, null);
						ImageDownloadService.getInstance()
								.downLoadHead(
										(ImageView) convertView
												.findViewById(R.id.iv_userhead),
										SifaApplication.getUsers().getUPhoto(),
										R.drawable.head_oval_40);
					}
					hold.tv_title = (TextView) convertView
							.findViewById(R.id.tv_chatcontent);
					hold.tv_time = (TextView) convertView
							.findViewById(R.id.timestamp);
					convertView.setTag(hold);
				} else {
					hold = (ViewHolder) convertView.getTag();

				}
				hold.tv_title.setText(msg.getContents());
				hold.tv_time.setText(getTimeLabel(msg.getTime()));
				return convertView;
			}

			private final String getTimeLabel(String timeStr) {
				String s = "";

				try {
					Date itemDate = formatyMd.parse(timeStr);
					Date date = new Date();

					int timeInterval = (int) ((date.getTime() - itemDate
							.getTime()) / 1000);

					if (timeInterval < 60) {
						s = "刚刚";
					} else {
						int temp = timeInterval / 60;
						if (temp < 60) {
							s = String.format("%d分前", temp);
						} else {
							temp /= 60;
							if (temp < 24) {
								s = String.format("%d小时前", temp);
							} else {
								temp /= 24;
								if (temp < 30) {
									s = String.format("%d天前", temp);
								} else {
									temp /= 30;
									if (temp < 12) {
										s = String.format("%d月前", temp);
									} else {
										temp /= 12;
										s = String.format("%d年前", temp);
									}
								}
							}
						}
					}

				} catch (ParseException e) {
					e.printStackTrace();
				}

				return s;
			}
		};
	}

	static class ViewHolder {
		public TextView tv_title;
		public TextView tv_time;

	}

}
