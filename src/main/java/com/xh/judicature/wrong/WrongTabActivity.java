/*
 * Shows three tabs tagged "1", "2" and "3" that all use the same ListView as their content.
 * Whenever a tab changes or the activity starts, loadData puts db.getMyWrong(current tag) into
 * map. The map's keys are then copied into mapKeys, which gives the adapter access by position.
 * Tapping a row opens WrongListActivity with juan set to the current tab tag and kemu set to that
 * row's key. The clear button calls db.clearWrong and then reloads, and an empty result shows
 * nodata_lay instead of rows.
 */
package com.xh.judicature.wrong;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.xh.judicature.R;
import com.xh.judicature.service.CustomerDB;
import com.xh.judicature.service.WrongDB;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class WrongTabActivity extends TabActivity implements
		TabHost.TabContentFactory, TabHost.OnTabChangeListener {
	ListView lView;
	WrongDB db = CustomerDB.getWrongDB();
	/**
	 * A LinkedHashMap keeps the rows in the order in which putAll copies them from the db result.
	 */
	private LinkedHashMap<String, String> map = new LinkedHashMap<String,String>();
	/**
	 * Holds the same keys as map, so a list position can be turned into a key; it must be rebuilt
	 * whenever map changes.
	 */
	private ArrayList<String> mapKeys= new ArrayList<String>();
	private WrongAdapter adapter;
	private LayoutInflater inflater;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wrong_tab_lay);
		this.inflater = LayoutInflater.from(this);
		((TextView) findViewById(R.id.top_txt)).setText("我的错题");
		findViewById(R.id.top_left_btn).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		((TextView) findViewById(R.id.top_right_btn)).setText("清空");
		findViewById(R.id.top_right_btn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						db.clearWrong();
						loadData();
					}
				});
		lView = (ListView) findViewById(R.id.listview);
		adapter=new WrongAdapter();
		lView.setAdapter(adapter);
		lView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The current tab tag is read at click time, so a row opens the list for the tab
				// that is showing.
				startActivity(new Intent(WrongTabActivity.this,WrongListActivity.class).putExtra("juan", getTabHost().getCurrentTabTag()).putExtra("kemu", mapKeys.get(position)));
			}
		});
		// A weight of 1 on each indicator makes the three tabs share the width evenly; the one
		// params object is reused for all three.
		LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.weight=1;
		TabHost tabHost = getTabHost();
		View viewWidget=inflater.inflate(R.layout.tab_widget_item, null);
		viewWidget.setLayoutParams(lp);
		((TextView)viewWidget.findViewById(R.id.textView1)).setText("卷一");
		// Passing this as the factory makes createTabContent return lView for every tab.
		tabHost.addTab(tabHost.newTabSpec("1").setIndicator(viewWidget)
				.setContent(this));
		viewWidget=inflater.inflate(R.layout.tab_widget_item, null);
		viewWidget.setLayoutParams(lp);
		((TextView)viewWidget.findViewById(R.id.textView1)).setText("卷二");
		tabHost.addTab(tabHost.newTabSpec("2").setIndicator(viewWidget)
				.setContent(this));
		viewWidget=inflater.inflate(R.layout.tab_widget_item, null);
		viewWidget.setLayoutParams(lp);
		((TextView)viewWidget.findViewById(R.id.textView1)).setText("卷三");
		tabHost.addTab(tabHost.newTabSpec("3").setIndicator(viewWidget)
				.setContent(this));
		// The listener is registered after the tabs are added, so tab setup triggers no load; the
		// first load comes from onStart.
		tabHost.setOnTabChangedListener(this);
	}
	@Override
	public void onStart() {
		// Reloads each time the activity becomes visible, so changes made in WrongListActivity
		// show when returning.
		super.onStart();
		loadData();
	}
	@Override
	public View createTabContent(String tag) {
		return lView;
	}

	@Override
	public void onTabChanged(String tabId) {
		loadData();
	}

	/**
	 * The current tab tag ("1", "2" or "3") selects the data to load.
	 */
	protected void loadData() {
		map.clear();
		map.putAll(db.getMyWrong(getTabHost().getCurrentTabTag()));
		mapKeys.clear();
		mapKeys.addAll(map.keySet());
		adapter.notifyDataSetChanged();
		// isEmpty is true when getCount, the size of mapKeys, is 0.
		if(adapter.isEmpty()){
			findViewById(R.id.nodata_lay).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.nodata_txt)).setText("您没有任何错题");
		}else {
			findViewById(R.id.nodata_lay).setVisibility(View.GONE);
		}
	}
	
	class WrongAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mapKeys.size();
		}

		@Override
		public String getItem(int position) {
			return mapKeys.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.favorite_item_lay,
						null);
			}
			TextView textView1 = (TextView) convertView
					.findViewById(R.id.textView1);
			textView1.setText(getItem(position));
			TextView textView2 = (TextView) convertView
					.findViewById(R.id.textView2);
			// The value stored for the key is shown with "题" appended, for example "12" becomes
			// "12题".
			textView2.setText(map.get(getItem(position))+"题");
			return convertView;
		}
	}
}
