/*
 * Lists directory titles from JiangYiDB when type is 1, or from DaGangDB when type is 0. Tapping a
 * title opens JiangYiListActivity with that title and the same type. For type 1, a title that Lock
 * reports as locked shows a purchase dialog instead. The right button opens ZhongDianTabActivity
 * with the same type. An empty type-0 directory shows a no-data panel with the database's message.
 */
package com.xh.judicature.jiangyi;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.xh.judicature.BaseActivity;
import com.xh.judicature.R;
import com.xh.judicature.service.DaGangDB;
import com.xh.judicature.service.JiangYiDB;
import com.xh.judicature.service.Lock;
import com.xh.judicature.service.SystemDB;

import java.util.LinkedList;

public class JiangYiTabActivity extends BaseActivity {
	private int type;
	JiangYiDB jiangYiDB = SystemDB.getJiangYiDB();
	DaGangDB daGangDB = SystemDB.getDaGangDB();
	
	private LayoutInflater inflater;
	private JiangYiAdapter adapter;
	ListView lView;
	private LinkedList<String> list = new LinkedList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jiangyi_tab_lay);
		inflater = LayoutInflater.from(this);
		// Defaults to 0 when the caller sent no type.
		type = getIntent().getIntExtra("type", 0);
		((TextView) findViewById(R.id.top_txt)).setText(type==1?"司法讲义":"司法大纲");
		findViewById(R.id.top_left_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		((TextView) findViewById(R.id.top_right_btn)).setText("看重点");
		findViewById(R.id.top_right_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			 startActivity(new Intent(JiangYiTabActivity.this, ZhongDianTabActivity.class).putExtra("type", type));
		   }
		});
		
		lView = (ListView) findViewById(R.id.listview);
		adapter = new JiangYiAdapter();
		lView.setAdapter(adapter);
		
		lView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				String title = adapter.getItem(position);
				// Only type 1 titles are checked against Lock; type 0 titles always open.
				if (type == 1 && Lock.isLockedJiangYi(title)) {
					Lock.alertToBuyDialog(JiangYiTabActivity.this, null);
					return;
				}
				Intent intent = new Intent(JiangYiTabActivity.this,JiangYiListActivity.class);
				intent.putExtra("title", title);
				intent.putExtra("type", type);
				startActivity(intent);
			}
		});
		
		// Any type other than 1 or 0 leaves the list empty.
		if(1==type){
			list.addAll(jiangYiDB.getDirectory());
			adapter.notifyDataSetChanged();
		}else if(type==0){
			list.addAll(daGangDB.getDirectory());
			adapter.notifyDataSetChanged();
		}
		
		// The no-data panel is shown only for type 0; an empty type-1 list just shows no rows.
		if(adapter.isEmpty() && type ==0){
			findViewById(R.id.nodata_lay).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.nodata_txt)).setText(daGangDB.getToastMsg());
		}
	}
	
	@Override
	protected void afterUnLuck() {
		adapter.notifyDataSetChanged();
	}
	
	class JiangYiAdapter extends BaseAdapter{
		public int getCount() {
			return  list.size();
		}
		public String getItem(int position) {
			return list.get(position);
		}
		public long getItemId(int position) {
			// Row ids are positions, so they change if the list changes.
			return position;
		}
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.jiangyi_list_item_lay, null);
			}
			((TextView) convertView.findViewById(R.id.textView1)).setText(getItem(position));
			return convertView;
		}
	}
}
