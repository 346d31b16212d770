/*
 * Shows a directory for three papers as tabs over one shared expandable list, grouped either by
 * question type or by exam point. A DB query for the current tab tag fills map, and its keys are
 * copied into mapKeys so JuanAdapter can find groups by position. Switching tabs, the header
 * toggle and initViewByType all reload both collections before notifying the adapter. The grouping
 * is saved in the default SharedPreferences, and tapping a child opens a test screen.
 */
package com.xh.judicature.fengke;

import android.app.TabActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.xh.judicature.R;
import com.xh.judicature.service.FengNianDB;
import com.xh.judicature.service.SystemDB;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;

/**
 * 分科真题
 * 
 * 卷一，二，三..
 */
public class SubjectMainTabActivity extends TabActivity implements TabHost.TabContentFactory,
		TabHost.OnTabChangeListener {
	private LayoutInflater inflater;
	FengNianDB db = SystemDB.getFengNianDB();
	/**
	 * Outer keys are groups and inner keys are children, each mapped to a text shown beside the
	 * child; LinkedHashMap keeps the DB's order, which the position lookups rely on.
	 */
	private LinkedHashMap<String, LinkedHashMap<String, String>> map = new LinkedHashMap<String, LinkedHashMap<String, String>>();
	/**
	 * Positional copy of map's keys, refilled after every reload so group indexes match map.
	 */
	private ArrayList<String> mapKeys = new ArrayList<String>();
	ExpandableListView lView;
	private JuanAdapter adapter;
	SharedPreferences sp;
	private int type = 0; // 0表示按题型，1表示按考点

	/**
	 * Needs getCurrentTabTag and adapter, so it may run only after the tabs exist and the adapter
	 * is set, as at the end of onCreate.
	 */
	private void initViewByType() {
		if (type == 0) {
			((TextView) findViewById(R.id.top_txt)).setText("真题—分科题型");
			((TextView) findViewById(R.id.top_right_btn)).setText("按考点");
		} else {
			((TextView) findViewById(R.id.top_txt)).setText("真题—分科考点");
			((TextView) findViewById(R.id.top_right_btn)).setText("按题型");
		}
		map.clear();
		map.putAll(type == 0 ? db.getTiXingDirectoryByJuan(getTabHost().getCurrentTabTag())
				: db.getKaoDianDirectoryByJuan(getTabHost().getCurrentTabTag()));
		mapKeys.clear();
		mapKeys.addAll(map.keySet());
		adapter.notifyDataSetChanged();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.subject_tab_lay);
		inflater = LayoutInflater.from(this);
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		// Restores the last grouping; 0 is used when nothing was saved.
		type = sp.getInt("fkorfn", 0);
		findViewById(R.id.top_left_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.top_right_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Flips between 0 and 1, reloads, then saves; commit writes synchronously, so the
				// next onCreate reads the new value.
				type = (type == 1) ? 0 : 1;
				initViewByType();
				sp.edit().putInt("fkorfn", type).commit();
			}
		});
		// lView must be set before the first addTab, because adding a tab with this as content
		// factory calls createTabContent, which returns lView.
		lView = (ExpandableListView) findViewById(R.id.listview);
		adapter = new JuanAdapter();
		lView.setAdapter(adapter);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Each indicator gets weight 1, so the three tabs split the widget's width evenly.
		lp.weight = 1;
		final TabHost tabHost = getTabHost();
		View viewWidget = inflater.inflate(R.layout.tab_widget_item, null);
		viewWidget.setLayoutParams(lp);
		((TextView) viewWidget.findViewById(R.id.textView1)).setText("卷一");
		// Tags 1, 2 and 3 are what the DB queries and the child-click intent receive as the paper.
		tabHost.addTab(tabHost.newTabSpec("1").setIndicator(viewWidget).setContent(this));

		viewWidget = inflater.inflate(R.layout.tab_widget_item, null);
		viewWidget.setLayoutParams(lp);
		((TextView) viewWidget.findViewById(R.id.textView1)).setText("卷二");
		tabHost.addTab(tabHost.newTabSpec("2").setIndicator(viewWidget).setContent(this));

		viewWidget = inflater.inflate(R.layout.tab_widget_item, null);
		viewWidget.setLayoutParams(lp);
		((TextView) viewWidget.findViewById(R.id.textView1)).setText("卷三");
		tabHost.addTab(tabHost.newTabSpec("3").setIndicator(viewWidget).setContent(this));
		// Registered after the tabs are added, so creating the first tab does not fire
		// onTabChanged; the first load comes from initViewByType.
		tabHost.setOnTabChangedListener(this);
		lView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

			@Override
			public void onGroupCollapse(int groupPosition) {
				if (expandedPosition == groupPosition) {
					expandedPosition = -1;
				}
			}
		});
		lView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

			@Override
			public void onGroupExpand(int groupPosition) {
				// Keeps at most one group open. Collapsing the old group fires the collapse
				// listener, which clears expandedPosition before it is set to the new group.
				if (expandedPosition != -1)
					lView.collapseGroup(expandedPosition);
				expandedPosition = groupPosition;
			}
		});
		lView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				String juan = tabHost.getCurrentTabTag();
				// The group key is passed on as the subject, and the child key as the type or exam
				// point depending on type.
				String kemu = adapter.getGroup(groupPosition);
				String tixing = adapter.getChild(groupPosition, childPosition);
				Intent intent = new Intent();
				if (type == 0) {
					intent.setClass(SubjectMainTabActivity.this, TestJuanActivity.class);
					intent.putExtra("tixing", tixing);

				} else {
					intent.setClass(SubjectMainTabActivity.this, KaoDianTestJuanActivity.class);
					intent.putExtra("kaodian", tixing);
				}
				intent.putExtra("juan", juan);
				intent.putExtra("kemu", kemu);
				startActivity(intent);
				return true;
			}

		});
		initViewByType();
	}

	@Override
	public View createTabContent(String tag) {
		// All three tabs show this same list; switching tabs swaps its data, not its view.
		return lView;
	}

	class JuanAdapter extends BaseExpandableListAdapter {

		@Override
		public int getGroupCount() {

			return mapKeys.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return map.get(mapKeys.get(groupPosition)).size();
		}

		@Override
		public String getGroup(int groupPosition) {
			return mapKeys.get(groupPosition);
		}

		@Override
		public String getChild(int groupPosition, int childPosition) {
			LinkedHashMap<String, String> tempValue = map.get(mapKeys.get(groupPosition));
			// Copies the inner key set on each call to reach a child by index; with keys a, b, c,
			// childPosition 1 gives b.
			LinkedList<String> key = new LinkedList<String>(tempValue.keySet());
			return key.get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {

			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			// Ids are plain positions, which point at other entries after a reload.
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = inflater.inflate(R.layout.juan_group_lay, null);
			TextView tv = (TextView) convertView.findViewById(R.id.textView1);
			tv.setText(getGroup(groupPosition));
			ImageView imageview = (ImageView) convertView.findViewById(R.id.imageView2);
			// The arrow points up while the group is open and down otherwise.
			if (isExpanded) {
				imageview.setImageResource(R.drawable.triangleupside_up);

			} else {
				imageview.setImageResource(R.drawable.triangleupside_down);

			}
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			if (convertView == null)
				convertView = inflater.inflate(R.layout.count_juan_child_lay, null);
			TextView tv = (TextView) convertView.findViewById(R.id.textView1);
			tv.setText(getChild(groupPosition, childPosition));
			TextView tv2 = (TextView) convertView.findViewById(R.id.textView2);
			// Second text is the inner map's value for this child's key.
			tv2.setText(map.get(mapKeys.get(groupPosition)).get(getChild(groupPosition, childPosition)));
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

	}

	/**
	 * Position of the one open group, or -1 when none is open.
	 */
	private int expandedPosition = -1;

	@Override
	public void onTabChanged(String tabId) {
		map.clear();
		// Uses tabId rather than getCurrentTabTag and leaves the header texts alone, since only
		// the paper changes.
		map.putAll(type == 0 ? db.getTiXingDirectoryByJuan(tabId) : db.getKaoDianDirectoryByJuan(tabId));
		mapKeys.clear();
		mapKeys.addAll(map.keySet());
		// Collapses the group left open under the previous tab so it does not stay expanded over
		// the new data. The collapse listener then resets expandedPosition to -1.
		lView.collapseGroup(expandedPosition);
		adapter.notifyDataSetChanged();
	}
}
