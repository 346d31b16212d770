package com.xh.judicature.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.xh.judicature.BaseActivity;
import com.xh.judicature.R;
import com.xh.judicature.SifaApplication;
import com.xh.judicature.model.Message;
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

public class MessageListActivty extends BaseActivity {

	BaseAdapter adapter;
	private XListView mPullRefreshListView;

	ArrayList<Message> list = new ArrayList<Message>();

	private void loadData() {
		@SuppressWarnings("unchecked")
		ArrayList<Message> oldList = (ArrayList<Message>) SystemUtils
				.loadDataFromLocal(this, "msglist");
		if (oldList != null) {
			list.addAll(oldList);
		}
		MyRequestParams rp = Urls.createRPMap();
		rp.put("userid", SifaApplication.getUserid());
		rp.put("systemname", "android");
		rp.put("lasttime",
				SystemUtils.getFromSP(MessageListActivty.this, "setting",
						"xxlasttime"));
		Urls.httpClient.post(getActivity(),

				"http://api.example:2318/sfA3.0/Interface/gonggao.aspx", Urls.encodeRP(rp), new MyResponseHandler() {

					@Override
					public void success(JSONObject data) {
						parse(data);
						SystemUtils.saveToSP(MessageListActivty.this,
								"setting", "xxlasttime",
								data.optString("lasttime"));
						SystemUtils.saveDataToLocal(MessageListActivty.this,
								"msglist", list);
						adapter.notifyDataSetChanged();
					}

					@Override
					public void fail(String error) {

					}
				});

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message);
		((TextView) findViewById(R.id.top_txt)).setText("系统消息");
		Button top_left_btn = (Button) findViewById(R.id.top_left_btn);
		top_left_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MessageListActivty.this.finish();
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
		Type type = new TypeToken<List<Message>>() {
		}.getType();
		List<Message> data = Urls.gson.fromJson(object.optString("data"), type);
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
			public Message getItem(int position) {
				return list.get(position);
			}

			@Override
			public int getCount() {
				return list.size();
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				Message msg = getItem(position);
				if (convertView == null) {
					hold = new ViewHolder();
					convertView = LayoutInflater.from(MessageListActivty.this)
							.inflate(R.layout.row_received_message, null);
					hold.tv_title = (TextView) convertView
							.findViewById(R.id.tv_chatcontent);
					hold.tv_time = (TextView) convertView
							.findViewById(R.id.timestamp);
					convertView.setTag(hold);
				} else {
					hold = (ViewHolder) convertView.getTag();

				}
				hold.tv_title.setText(msg.getAn_Content());
				hold.tv_time.setText(getTimeLabel(msg.getPublishtime()));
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
