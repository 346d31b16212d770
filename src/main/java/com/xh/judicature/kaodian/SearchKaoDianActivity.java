/*
 * Searches kaodian names as the user types. Each edit reruns FengNianDB.getSearchKaoDian and
 * rebuilds map and mapKey, and the adapter reads them by position. Tapping a result opens
 * KaoDianListActivity for that name. Opening the screen logs a "searchOpenCount" event with
 * MobclickAgent and sets the window to blur what lies behind it.
 */
package com.xh.judicature.kaodian;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.xh.judicature.BaseActivity;
import com.xh.judicature.R;
import com.xh.judicature.service.FengNianDB;
import com.xh.judicature.service.SystemDB;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class SearchKaoDianActivity extends BaseActivity {
	private LayoutInflater inflater;
	ListView lView;

	private KaoDianAdapter adapter;
	/**
	 * Maps each matched kaodian name to the value that the row shows before "题"; LinkedHashMap
	 * keeps the order of the query result.
	 */
	private LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
	/**
	 * Copy of the key order in map, so a row position maps to a name; rebuilt after each query.
	 */
	private ArrayList<String> mapKey = new ArrayList<String>();

	FengNianDB db = SystemDB.getFengNianDB();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onEvent(SearchKaoDianActivity.this, "searchOpenCount");
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		setContentView(R.layout.kaodian_search_lay);
		inflater = LayoutInflater.from(this);
		((EditText) findViewById(R.id.top_txt)).addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				map.clear();
				// Replaces the previous results wholesale rather than merging them.
				map.putAll(db.getSearchKaoDian(s.toString()));
				mapKey.clear();
				// mapKey is rebuilt before notifying, because getCount and getItem read it.
				mapKey.addAll(map.keySet());
				adapter.notifyDataSetChanged();
			}
		});
		findViewById(R.id.top_left_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		lView = (ListView) findViewById(R.id.listview);
		lView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// With FLAG_ACTIVITY_CLEAR_TOP, if a KaoDianListActivity is already in the task,
				// the activities above it are closed instead of another copy being stacked on top.
				startActivity(new Intent(SearchKaoDianActivity.this,KaoDianListActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("kaodian", mapKey.get(position)));
			}
		});
		adapter = new KaoDianAdapter();
		lView.setAdapter(adapter);
	}

	class KaoDianAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mapKey.size();
		}

		@Override
		public String getItem(int position) {
			return mapKey.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = inflater.inflate(R.layout.favorite_item_lay,
						null);
			TextView tv1 = (TextView) convertView.findViewById(R.id.textView1);
			// The row's title is the kaodian name at this position, and its second line shows that
			// name's value from map.
			tv1.setText(getItem(position));

			TextView tv2 = (TextView) convertView.findViewById(R.id.textView2);
			// Looks the value up by the key at this position, so map and mapKey must come from the
			// same query.
			tv2.setText(map.get(getItem(position)) + "题");
			return convertView;
		}
	}
}
