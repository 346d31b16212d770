/*
 * Shows past exam papers grouped by year in an expandable list, where each year group holds paper
 * names loaded once from the FengNian database in onCreate. At most one unlocked group stays open
 * at a time. Expanding a locked year collapses it again and posts a message that opens a purchase
 * dialog. A child row whose title is in hasStar, which is refreshed on every onStart and after a
 * login, gets continue and restart buttons and a non-null tag. Tapping that row opens the continue
 * screen; tapping any other row opens the start screen.
 */
package com.xh.judicature.fengnian;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xh.judicature.BaseActivity;
import com.xh.judicature.R;
import com.xh.judicature.service.CustomerDB;
import com.xh.judicature.service.FengNianDB;
import com.xh.judicature.service.Lock;
import com.xh.judicature.service.LoginService;
import com.xh.judicature.service.SystemDB;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;

public class SubjectListActivity extends BaseActivity {

	private LayoutInflater inflater;
	/**
	 * Maps each year key to its paper names in the order putAll inserted them; mapKeys copies that
	 * key order so the adapter can index groups by position.
	 */
	private LinkedHashMap<String, ArrayList<String>> map = new LinkedHashMap<String, ArrayList<String>>();
	private ArrayList<String> mapKeys = new ArrayList<String>();
	/**
	 * Titles from the time DB's list; a child row counts as started when getTitle(nian, juan) is
	 * in this set.
	 */
	private HashSet<String> hasStar = new HashSet<String>();
	private NianAdapter adapter;
	FengNianDB db = SystemDB.getFengNianDB();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.subject_list_lay);
		inflater = LayoutInflater.from(this);
		((TextView) findViewById(R.id.top_txt)).setText("真题—分年");
		findViewById(R.id.top_left_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		lView = (ExpandableListView) findViewById(R.id.listview);
		adapter = new NianAdapter();
		lView.setAdapter(adapter);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.weight = 1;
		lView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
			@Override
			public void onGroupCollapse(int groupPosition) {
				// Resets only when the collapsed group is the tracked one, so collapsing a
				// different group leaves the open group recorded.
				if (expandedPosition == groupPosition) {
					expandedPosition = -1;
				}
			}
		});
		lView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int groupPosition) {
				// 是否是上锁的
				if (Lock.isLockedYears(adapter.getGroup(groupPosition))) {
					dialogLockHandler.sendEmptyMessage(0);
					// Undoes the expansion of a locked year; expandedPosition is left unchanged,
					// so the previously open group stays tracked.
					lView.collapseGroup(groupPosition);
				} else {
					// 是否已经展开了一个
					if (expandedPosition != -1) {
						// Collapses the previously open group before recording the new one. For
						// example, with group 0 open, expanding group 2 collapses 0, which resets
						// the marker to -1, and then records 2.
						lView.collapseGroup(expandedPosition);
					}
					expandedPosition = groupPosition;
				}
			}
		});
		lView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				// getChildView sets the tag to null for unstarted rows and to true for started
				// ones, so the tag decides between starting fresh and continuing.
				if (v.getTag() == null) {
					Intent intent = new Intent(SubjectListActivity.this, StartTestActivity.class);
					intent.putExtra("nian", adapter.getGroup(groupPosition));
					intent.putExtra("juan", adapter.getChild(groupPosition, childPosition));
					startActivity(intent);
				} else {
					Intent intent = new Intent(SubjectListActivity.this, TestNianActivity.class);
					String nian = adapter.getGroup(groupPosition);
					String juan = adapter.getChild(groupPosition, childPosition);
					intent.putExtra("nian", nian);
					intent.putExtra("juan", juan);
					// For nian "2010" this gives "2010年真题 " followed by the paper name.
					String currTitle = String.valueOf(nian) + "年真题 " + juan;
					intent.putExtra("daanTitle", currTitle);
					intent.putExtra("isForGoOn", true);
					startActivity(intent);
				}
				return true;
			}
		});
		// Fills the data after the adapter is attached; notifyDataSetChanged makes the list
		// re-read the group and child counts.
		map.putAll(db.getDirectoryByNian());
		mapKeys.addAll(map.keySet());
		adapter.notifyDataSetChanged();
	}

	ExpandableListView lView;
	/**
	 * Receives the message posted when a locked year is expanded; after a successful login it
	 * reloads hasStar and redraws, so started rows show their buttons.
	 */
	Handler dialogLockHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Lock.alertToBuyDialog(SubjectListActivity.this, new LoginService.ILogin() {
				@Override
				public void afterLogChange(boolean isLogin) {
					if (isLogin) {
						hasStar.clear();
						hasStar.addAll(CustomerDB.getTimeDB().getTimeList());
						adapter.notifyDataSetChanged();
					}
				}
			});
		};
	};

	@Override
	protected void afterUnLuck() {
		adapter.notifyDataSetChanged();
	}

	/**
	 * -1 means no group is open.
	 */
	private int expandedPosition = -1;

	class NianAdapter extends BaseExpandableListAdapter {
		@Override
		public int getGroupCount() {
			return mapKeys.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Assumes every key in mapKeys has a list in map, which holds because both are filled
			// from the same map.
			return map.get(mapKeys.get(groupPosition)).size();
		}

		@Override
		public String getGroup(int groupPosition) {
			return mapKeys.get(groupPosition);
		}

		@Override
		public String getChild(int groupPosition, int childPosition) {
			return map.get(mapKeys.get(groupPosition)).get(childPosition);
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
			return false;
		}

		@Override
		public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			// Recycled rows are reused, so the arrow, lock icon and colour below are set in both
			// branches to clear stale state.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.juan_group_lay, null);
			}
			TextView tv = (TextView) convertView.findViewById(R.id.textView1);
			tv.setText(String.valueOf(getGroup(groupPosition)) + "年司法考试真题");
			ImageView imageview = (ImageView) convertView.findViewById(R.id.imageView2);
			if (isExpanded) {
				imageview.setImageResource(R.drawable.triangleupside_up);
			} else {
				imageview.setImageResource(R.drawable.triangleupside_down);
			}
			if (Lock.isLockedYears(getGroup(groupPosition))) {
				convertView.findViewById(R.id.image_lock).setVisibility(View.VISIBLE);
				tv.setTextColor(getResources().getColor(R.color.sys_gray));
			} else {
				convertView.findViewById(R.id.image_lock).setVisibility(View.GONE);
				tv.setTextColor(getResources().getColor(R.color.txt_gray));
			}
			return convertView;
		}

		@Override
		public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.nian_child_lay, null);
			}
			TextView tv = (TextView) convertView.findViewById(R.id.textView1);
			tv.setText(getChild(groupPosition, childPosition));
			View again = convertView.findViewById(R.id.again);
			View contin = convertView.findViewById(R.id.continuation);
			String nian = getGroup(groupPosition);
			String juan = getChild(groupPosition, childPosition);
			// The row counts as started when its title for this year and paper was in the time
			// list at the last refresh.
			if (hasStar.contains(CustomerDB.getTimeDB().getTitle(nian, juan))) {
				convertView.setTag(true);
				contin.setVisibility(View.VISIBLE);
				contin.setTag(convertView);
				contin.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String nian = getGroup(groupPosition);
						String juan = getChild(groupPosition, childPosition);
						Intent intent = new Intent(SubjectListActivity.this, TestNianActivity.class);
						intent.putExtra("nian", nian);
						intent.putExtra("juan", juan);
						String currTitle = String.valueOf(nian) + "年真题 " + juan;
						intent.putExtra("daanTitle", currTitle);
						intent.putExtra("isForGoOn", true);
						startActivity(intent);
					}
				});
				again.setVisibility(View.VISIBLE);
				again.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(SubjectListActivity.this, StartTestActivity.class);
						intent.putExtra("nian", getGroup(groupPosition));
						intent.putExtra("juan", getChild(groupPosition, childPosition));
						startActivity(intent);
					}
				});
			} else {
				// Clears any true tag a recycled row kept from a started paper, so a click on it
				// still starts a new test.
				convertView.setTag(null);
				again.setVisibility(View.GONE);
				contin.setVisibility(View.GONE);
			}
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Reloads on each onStart so that returning from a test shows the latest started papers.
		hasStar.clear();
		hasStar.addAll(CustomerDB.getTimeDB().getTimeList());
		adapter.notifyDataSetChanged();
	}
}
