/*
 * Shows favourites grouped under three tabs, one per juan tag, with each key's count. All tabs
 * share one ListView returned by createTabContent. Switching tabs, onStart and the clear button
 * all call loadData. loadData re-reads the key-to-count map for the current tab tag ("1", "2" or
 * "3") and shows a no-data panel when nothing is found. Tapping a row opens FavoriteListActivity
 * with the tab tag as juan and the row's key as kemu.
 */
package com.xh.judicature.favorite;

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

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class FavoriteTabActivity extends TabActivity implements TabHost.TabContentFactory, TabHost.OnTabChangeListener {

	/**
	 * Key to count, filled from getMyFavorite for the current tab; the linked map keeps the order
	 * in which that map yields its entries.
	 */
	private LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
	/**
	 * The keys copied into a list, so adapter positions can index them; loadData rebuilds it
	 * together with map.
	 */
	private ArrayList<String> mapKeys = new ArrayList<String>();
	ListView lView;
	private FavoriteAdapter adapter;
	private LayoutInflater inflater;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favorite_tab_lay);
		inflater = LayoutInflater.from(this);
		((TextView) findViewById(R.id.top_txt)).setText("我的收藏");
		findViewById(R.id.top_left_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.top_right_btn)).setText("清空");
		findViewById(R.id.top_right_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clears through clearFavorite, then reloads the current tab so the list and the
				// no-data panel update.
				CustomerDB.getFavoriteDB().clearFavorite("");
				loadData();
			}
		});
		lView = (ListView) findViewById(R.id.listview);
		adapter = new FavoriteAdapter();
		lView.setAdapter(adapter);
		lView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(FavoriteTabActivity.this, FavoriteListActivity.class);
				// The current tab tag becomes the juan extra, which FavoriteListActivity passes to
				// getMyFavoriteList together with kemu.
				intent.putExtra("juan", getTabHost().getCurrentTabTag());
				intent.putExtra("kemu", mapKeys.get(position));
				startActivity(intent);
			}
		});

		// Weight 1 on every indicator shares the tab bar's spare width equally among the three
		// tabs; all three indicators use this same params object.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.weight = 1;
		TabHost tabHost = getTabHost();

		View viewWidget = inflater.inflate(R.layout.tab_widget_item, null);
		viewWidget.setLayoutParams(lp);
		((TextView) viewWidget.findViewById(R.id.textView1)).setText("卷一");
		// A tab's tag is the value loadData and the row click send to the database; this activity
		// builds the tab's content.
		tabHost.addTab(tabHost.newTabSpec("1").setIndicator(viewWidget).setContent(this));

		viewWidget = inflater.inflate(R.layout.tab_widget_item, null);
		viewWidget.setLayoutParams(lp);
		((TextView) viewWidget.findViewById(R.id.textView1)).setText("卷二");
		tabHost.addTab(tabHost.newTabSpec("2").setIndicator(viewWidget).setContent(this));

		viewWidget = inflater.inflate(R.layout.tab_widget_item, null);
		viewWidget.setLayoutParams(lp);
		((TextView) viewWidget.findViewById(R.id.textView1)).setText("卷三");
		tabHost.addTab(tabHost.newTabSpec("3").setIndicator(viewWidget).setContent(this));
		// The listener is registered only after the tabs are added, so selecting the first tab
		// during addTab does not trigger an early loadData.
		tabHost.setOnTabChangedListener(this);
	}

	@Override
	public void onStart() {
		super.onStart();
		// On the first start the first tab is current, so its data is shown; later starts refresh
		// whichever tab is selected.
		loadData();
	}

	protected void loadData() {
		map.clear();
		map.putAll(CustomerDB.getFavoriteDB().getMyFavorite(getTabHost().getCurrentTabTag()));
		mapKeys.clear();
		mapKeys.addAll(map.keySet());
		adapter.notifyDataSetChanged();
		// isEmpty relies on getCount, so it reflects the keys just loaded.
		if (adapter.isEmpty()) {
			findViewById(R.id.nodata_lay).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.nodata_txt)).setText("您没有任何收藏");
		} else {
			findViewById(R.id.nodata_lay).setVisibility(View.GONE);
		}
	}

	@Override
	public View createTabContent(String tag) {
		// Every tab returns the same ListView; loadData swaps its rows instead of each tab having
		// its own view.
		return lView;
	}

	class FavoriteAdapter extends BaseAdapter {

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

			if (convertView == null)
				convertView = inflater.inflate(R.layout.favorite_item_lay, null);
			TextView tv = (TextView) convertView.findViewById(R.id.textView1);
			tv.setText(getItem(position));
			TextView tvCount = (TextView) convertView.findViewById(R.id.textView2);
			// Shows the stored count followed by 题, so a count of 5 is shown as 5题.
			tvCount.setText(map.get(getItem(position)) + "题");
			return convertView;
		}
	}

	@Override
	public void onTabChanged(String tabId) {
		// getCurrentTabTag already returns the new tab here, so loadData fetches that tab's
		// favourites.
		loadData();
	}

}
