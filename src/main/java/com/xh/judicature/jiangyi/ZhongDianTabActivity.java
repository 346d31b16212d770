/*
 * Shows the saved highlights as an expandable list of groups, taking them from the JiangYi store
 * when the "type" extra is 1 and from the DaGang store otherwise. loadData refills groups from
 * SystemDB and rebuilds groupKeys, and the adapter reads both by position. The clear button and
 * each group's delete action remove rows through CustomerDB and then call loadData again.
 * expandedPosition, kept by the expand and collapse listeners, lets only one group stay open at a
 * time. Tapping a child hands that group's list to JiangYiTestActivity through a static field,
 * together with the child's index.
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
import com.xh.judicature.service.CustomerDB;
import com.xh.judicature.service.SystemDB;
import com.xh.judicature.view.JiangYi;
import com.xh.judicature.view.SwipeLay;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;

public class ZhongDianTabActivity extends BaseActivity {
	
	private LayoutInflater inflater;
	
	ExpandableListView lView;
	/**
	 * The swiped-open group row, set and cleared by the SwipeLay listener in bindGroupActions;
	 * null when no row is open.
	 */
	private SwipeLay openView;

	private JiangYiAdapter adapter;
	
	/**
	 * Filled by loadData from SystemDB. Insertion order is kept so that group order is stable
	 * between reloads.
	 */
	private LinkedHashMap<String,LinkedList<JiangYi>> groups=new LinkedHashMap<String, LinkedList<JiangYi>>();
	/**
	 * Copy of groups' key order, so a group position maps to a key. It must be rebuilt whenever
	 * groups changes.
	 */
	private ArrayList<String> groupKeys=new ArrayList<String>();
	
	
	// 1 shows the JiangYi highlights, anything else the DaGang highlights
	private int type;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhongdian_tab_lay);
		inflater=LayoutInflater.from(this);
		// A missing extra gives 0, which selects the DaGang table and title.
		type=getIntent().getIntExtra("type", 0);
		findViewById(R.id.top_left_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		((TextView)findViewById(R.id.top_right_btn)).setText("清空");
		findViewById(R.id.top_right_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Empties the whole table for the current type, not one group, then reloads so the
				// list and the empty view follow.
				CustomerDB.getImportantDB().clearTable(type==1?"JiangYi":"DaGang");
				 loadData();
			}
		});
		
		((TextView)findViewById(R.id.top_txt)).setText(type==1?"讲义重点":"大纲重点");
		((TextView)findViewById(R.id.top_txt)).clearFocus();
		
		lView=(ExpandableListView) findViewById(R.id.listview1);
		adapter=new JiangYiAdapter();
		lView.setAdapter(adapter);
		
		lView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
        	@Override
        	public void onGroupCollapse(int groupPosition) {
        		// Resets only when the tracked group closes, so the expand listener never
        		// collapses a group that is already shut.
        		if(expandedPosition==groupPosition)
        			expandedPosition=-1;
        	}
        });
        
        lView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
        	@Override
        	public void onGroupExpand(int groupPosition) {
        		// Collapses the previously open group before recording the new one, so that at
        		// most one group is expanded.
        		if(expandedPosition!=-1) 
        			lView.collapseGroup(expandedPosition);
        		expandedPosition=groupPosition;
        	}
        });
        lView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView group, View view,int groupPosition, int index, long id) {
				Intent intent=new Intent(ZhongDianTabActivity.this,JiangYiTestActivity.class);
				// getGroup returns the key at this position, so the list passed on is the very
				// list the tapped child came from.
				JiangYiTestActivity.listData=groups.get(adapter.getGroup(groupPosition));
				intent.putExtra("type", type);
				intent.putExtra("index", index);
				startActivity(intent);
				// Returning true marks the click as consumed.
				return true;
			}
		});
		loadData();
	}
	/**
	 * The order matters: both collections are cleared and refilled, and groupKeys is rebuilt
	 * before notifyDataSetChanged, because getGroupCount and every lookup by position read
	 * groupKeys.
	 */
	public void loadData(){
		groupKeys.clear();
		groups.clear();
		if(1==type){
			groups.putAll(SystemDB.getJiangYiDB().getJiangYiMapByKemu());
		}else{
			groups.putAll(SystemDB.getDaGangDB().getDaGangMap());
		}
		groupKeys.addAll(groups.keySet());
		adapter.notifyDataSetChanged();		
		// For an expandable adapter, isEmpty is true when getGroupCount is 0, so the no-data panel
		// shows once no group is left.
		if(adapter.isEmpty()){
			findViewById(R.id.nodata_lay).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.nodata_txt)).setText("亲,还没有划任何重点哦!");
			
		}else{
			findViewById(R.id.nodata_lay).setVisibility(View.GONE);
		}
	}
	/**
	 * -1 means that no group is expanded.
	 */
	private int expandedPosition=-1;
	
	/**
	 * Runs from getGroupView on each bind, so a recycled row always gets listeners that capture
	 * its current position rather than the one it was first built for.
	 */
	private void bindGroupActions(final SwipeLay newView,final int index) {
		
		newView.setListener(new SwipeLay.SwipListener() {
			
			@Override
			public void opened(SwipeLay view) {
				openView=view;
				
			}
			
			@Override
			public void closed(SwipeLay view) {
				openView=null;
			}

			@Override
			public void start(SwipeLay view) {
				// Closes any other open row when a new swipe begins, so only one action view is
				// open at a time.
				if(openView!=null)openView.closeActionView();
			}
		});
		newView.findViewById(R.id.right_lay).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if(newView.isActionViewOpen()) newView.closeActionView();
						// Collapses first, so the collapse listener resets expandedPosition before
						// the reload shifts the positions.
						if(expandedPosition==index) lView.collapseGroup(index);
						// Deletes every entry of this group one by one by row id, then reloads the
						// data.
						LinkedList<JiangYi> delList=groups.get(groupKeys.get(index));
						for (int i = 0; i < delList.size(); i++) {
							CustomerDB.getImportantDB().clear(type==1?"JiangYi":"DaGang", delList.get(i).getRowId());
						}
						loadData();
					}
				});
		
		newView.findViewById(R.id.left_lay).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(newView.isActionViewOpen()) newView.closeActionView();
				// Tapping the left area toggles the group: it collapses if this group is the open
				// one and expands otherwise.
				if(expandedPosition==index) lView.collapseGroup(index);
				else lView.expandGroup(index);
			}
		});
		
		newView.findViewById(R.id.right_lay).setTag(index);
		newView.findViewById(R.id.left_lay).setTag(index);
	}
	
	class JiangYiAdapter extends BaseExpandableListAdapter{

		@Override
		public int getGroupCount() {
			return groupKeys.size();
		}

		@Override
		public int getChildrenCount(int index) {
			return groups.get(groupKeys.get(index)).size();
		}

		@Override
		public String getGroup(int index) {
			return groupKeys.get(index);
		}

		@Override
		public JiangYi getChild(int groupPosition, int childPosition) {
			return groups.get(groupKeys.get(groupPosition)).get(childPosition);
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
			// The ids are plain positions and change after each reload, so they are not reported
			// as stable.
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			if(convertView==null)
				convertView=inflater.inflate(R.layout.import_swipe_lay, null);
			
			TextView tv=(TextView) convertView.findViewById(R.id.textView1);
			tv.setText(getGroup(groupPosition));
			ImageView imageview=(ImageView) convertView.findViewById(R.id.imageView2);
			// The arrow image follows the expanded state that the list passes in.
			if(isExpanded){
				imageview.setImageResource(R.drawable.triangleupside_up);
			}else{
				imageview.setImageResource(R.drawable.triangleupside_down);
			}
			bindGroupActions((SwipeLay)convertView, groupPosition);
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,boolean isLastChild, View convertView, ViewGroup parent){
			if(convertView==null)
				convertView=inflater.inflate(R.layout.juan_child_lay, null);
			
			TextView tv=(TextView) convertView.findViewById(R.id.textView1);
			tv.setText(getChild(groupPosition, childPosition).getNeirong());
			
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}
}
