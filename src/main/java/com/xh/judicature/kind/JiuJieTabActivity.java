/*
 * Groups the user's kink entries by kemu within three juan tabs and lists each group with its
 * count. The tab tags "1", "2" and "3" are passed to getMyKind. The current tag is also forwarded
 * as the juan extra to JiuJieListActivity, together with the clicked key. loadData refills map and
 * mapKeys from the current tab on start and on every tab change. All three tabs share the one
 * ListView that createTabContent returns. The clear button deletes every id in the kink set and
 * then reloads.
 */
package com.xh.judicature.kind;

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

/**
 * @describe 我的纠结
 **/
public class JiuJieTabActivity extends TabActivity implements
		TabHost.TabContentFactory, TabHost.OnTabChangeListener {

	ListView lView;
	private KindAdapter adapter;
	/**
	 * Maps each kemu key to the count shown beside it. Insertion order is kept, so keys stay in
	 * the order getMyKind returned them.
	 */
	private LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
	private LayoutInflater inflater;
	/**
	 * Mirrors map's key order so adapter positions can index into it; it is refilled together with
	 * map.
	 */
	private ArrayList<String> mapKeys = new ArrayList<String>();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favorite_tab_lay);
		inflater = LayoutInflater.from(this);
		((TextView) findViewById(R.id.top_txt)).setText("我的纠结");
		findViewById(R.id.top_left_btn).setOnClickListener(
				new View.OnClickListener() {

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
						// loadData runs right after so the emptied state shows at once.
						for (String id : CustomerDB.getKinkDB().getKinkSet())
							CustomerDB.getKinkDB().deleteKink(id);
						loadData();
					}
				});
		lView = (ListView) findViewById(R.id.listview);
		adapter = new KindAdapter();
		lView.setAdapter(adapter);
		lView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {
				// Passes the selected tab's tag as juan, so the list screen filters by the same
				// tab the user is viewing.
				startActivity(new Intent(JiuJieTabActivity.this,JiuJieListActivity.class)
						.putExtra("juan", getTabHost().getCurrentTabTag()).putExtra("kemu", mapKeys.get(position)));
			}
		});

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Weight 1 on each indicator spreads the spare tab-bar width evenly across the three tabs.
		lp.weight = 1;
		TabHost tabHost = getTabHost();
		View viewWidget = inflater.inflate(R.layout.tab_widget_item, null);
		viewWidget.setLayoutParams(lp);
		((TextView) viewWidget.findViewById(R.id.textView1)).setText("卷一");
		tabHost.addTab(tabHost.newTabSpec("1")
				.setIndicator(viewWidget).setContent(this));
		viewWidget = inflater.inflate(R.layout.tab_widget_item, null);
		viewWidget.setLayoutParams(lp);
		((TextView) viewWidget.findViewById(R.id.textView1)).setText("卷二");
		tabHost.addTab(tabHost.newTabSpec("2")
				.setIndicator(viewWidget).setContent(this));
		viewWidget = inflater.inflate(R.layout.tab_widget_item, null);
		viewWidget.setLayoutParams(lp);
		((TextView) viewWidget.findViewById(R.id.textView1)).setText("卷三");
		tabHost.addTab(tabHost.newTabSpec("3")
				.setIndicator(viewWidget).setContent(this));
		// Attached after all tabs are added, so adding them does not call loadData.
		tabHost.setOnTabChangedListener(this);
	}

	@Override
	public void onStart() {
		super.onStart();
		loadData();
	}

	protected void loadData() {
		map.clear();
		// The selected tab's tag picks which juan is queried. The first tab added is the one
		// selected at first.
		map.putAll(CustomerDB.getKinkDB().getMyKind(getTabHost().getCurrentTabTag()));
		mapKeys.clear();
		mapKeys.addAll(map.keySet());
		adapter.notifyDataSetChanged();
		// Checked after the refill, so the placeholder follows the current tab. A tab with no
		// groups shows the no-data layout in place of rows.
		if (adapter.isEmpty()) {
			findViewById(R.id.nodata_lay).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.nodata_txt)).setText("您没有任何纠结");
		} else {
			findViewById(R.id.nodata_lay).setVisibility(View.GONE);
		}
	}

	class KindAdapter extends BaseAdapter {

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
		public View getView(int position, View convertView,
				ViewGroup parent) {
			if (convertView == null)
				convertView = inflater.inflate(R.layout.favorite_item_lay, null);
			TextView tv = (TextView) convertView.findViewById(R.id.textView1);
			tv.setText(getItem(position));
			TextView tvCount = (TextView) convertView.findViewById(R.id.textView2);
			// The count value from map is shown with a 题 suffix; for example, a value of 12 reads
			// as 12题.
			tvCount.setText(map.get(getItem(position)) + "题");
			return convertView;
		}

	}

	@Override
	public View createTabContent(String tag) {
		// Every tag gets the same ListView instance, so switching tabs changes only its data,
		// through onTabChanged.
		return lView;
	}

	@Override
	public void onTabChanged(String tabId) {
		loadData();
	}
}
