/*
 * Shows an expandable list whose groups are the keys of a map loaded for the title extra, and
 * whose children are the items in each group. onCreate fills the static map from jiangYiDB when
 * type is 1 and from daGangDB otherwise. It then copies the keys into mapKeys so the adapter can
 * look groups up by position. Tapping a child passes that group's list to JiangYiTestActivity
 * through its static listData field and starts it with the child's index. finish clears the map,
 * and only one group is kept expanded at a time.
 */
package com.xh.judicature.jiangyi;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.xh.judicature.BaseActivity;
import com.xh.judicature.R;
import com.xh.judicature.service.DaGangDB;
import com.xh.judicature.service.JiangYiDB;
import com.xh.judicature.service.SystemDB;
import com.xh.judicature.view.JiangYi;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;

public class JiangYiListActivity extends BaseActivity {
	
	/**
	 * Group name to that group's items, kept in insertion order; it is static, so it outlives this
	 * instance, and finish empties it so the next screen's putAll does not merge into old groups.
	 */
	public static LinkedHashMap<String,LinkedList<JiangYi>> map = new  LinkedHashMap<String,LinkedList<JiangYi>>();
	/**
	 * Keys of map in iteration order, so adapter position n is the n-th group name.
	 */
	private ArrayList<String> mapKeys = new ArrayList<String>();
	
	/**
	 * 1 reads from jiangYiDB; any other value reads from daGangDB.
	 */
	private int type;
	private String title;
	private JiangYiDB jiangYiDB = SystemDB.getJiangYiDB();
	private DaGangDB daGangDB = SystemDB.getDaGangDB();
	private LayoutInflater inflater;
	private JuanAdapter adapter;
	
	ExpandableListView lView;
	
	/**
	 * -1 means no group is tracked as expanded.
	 */
	private int expandedPosition = -1;
	
	@Override
	public void finish() {
		super.finish();
		map.clear();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jiangyi_list_lay);
		inflater = LayoutInflater.from(this);
		type = getIntent().getIntExtra("type", 0);
		title = getIntent().getStringExtra("title");
		
		((TextView) findViewById(R.id.top_txt)).setText(title);
		findViewById(R.id.top_left_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		lView = (ExpandableListView) findViewById(R.id.listview);
		adapter = new JuanAdapter();
		lView.setAdapter(adapter);
		
		lView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
			public void onGroupCollapse(int groupPosition) {
				// Only the tracked group resets the marker, which also covers the collapse that
				// the expand listener triggers itself.
				if( expandedPosition==groupPosition){
					expandedPosition = -1;
				}
			}
		});
		// keep only one group expanded at a time
		lView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			public void onGroupExpand(int groupPosition) {
				// Example: group 2 is open and the user expands group 5; collapseGroup(2) fires
				// the collapse listener, which sets -1, and then expandedPosition becomes 5.
				if(expandedPosition!=-1){
					lView.collapseGroup(expandedPosition);
				}
				expandedPosition = groupPosition;
			}
		});
		
		lView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
				public boolean onChildClick(ExpandableListView parent, View v,int groupPosition, int childPosition, long id) {
					// The group is looked up by name, and the same list object is handed over, so
					// marks changed on the next screen show up in these items.
					LinkedList<JiangYi> data = map.get(adapter.getGroup(groupPosition));
					 JiangYiTestActivity.listData = data;
					 
					 Intent intent = new Intent(JiangYiListActivity.this, JiangYiTestActivity.class);
					 intent.putExtra("type", type);
					 intent.putExtra("index", childPosition);
					 startActivity(intent);
					// Returning true marks the click as handled.
					return true;
				}
			});
		
		// Both sources are queried by the screen title; the result is merged into the static map.
		map.putAll( type==1?jiangYiDB.getJiangYiMapByKemu(title):daGangDB.getDaGangMapByKemu(title));
		mapKeys.clear();
		// The key snapshot must be taken after the fill, otherwise group positions would not match
		// the map; notifyDataSetChanged then redraws.
		mapKeys.addAll(map.keySet());
		adapter.notifyDataSetChanged();
	}
	
	class JuanAdapter extends BaseExpandableListAdapter{
		public int getGroupCount() {
			return  mapKeys.size();
		}
		public int getChildrenCount(int groupPosition) {
			return map.get(mapKeys.get(groupPosition)).size();
		}
		public String getGroup(int groupPosition) {
			return mapKeys.get(groupPosition);
		}
		public String getChild(int groupPosition, int childPosition) {
			// Each child row shows its item's getJieName.
			return map.get(mapKeys.get(groupPosition)).get(childPosition).getJieName();
		}
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}
		public boolean hasStableIds() {
			return false;
		}
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			if (convertView == null) {
				// A row view is inflated only when no recycled view is offered.
				convertView = inflater.inflate(R.layout.juan_group_lay, null);
			}
			TextView tv = ((TextView) convertView.findViewById(R.id.textView1));
			tv.setText(getGroup(groupPosition));
			
			ImageView imageview = ((ImageView) convertView.findViewById(R.id.imageView2));
			// The arrow image follows the group's expanded state on every bind.
			if( isExpanded ){
				imageview.setImageResource(R.drawable.triangleupside_up);
			}else{
				imageview.setImageResource(R.drawable.triangleupside_down);
			}	
			return convertView;
		}
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.juan_child_lay, null);
			}
			((TextView) convertView.findViewById(R.id.textView1)).setText(getChild(groupPosition, childPosition));
			return convertView;
		}
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}
}
