/*
 * Lists the subject strings from db.getDirectoryByZhuGuanTi(), one row per string. Tapping a row
 * starts ZhuGuanTiTestActivity with the row's string as the "kemu" extra. The list is filled only
 * in onCreate and is not refreshed later.
 */
package com.xh.judicature.zhuguan;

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
import com.xh.judicature.service.SystemDB;
import com.xh.judicature.service.ZhuGuanTiDB;

import java.util.ArrayList;

public class ZhuGuanTiListActivity extends BaseActivity {
	ListView lView;
	private ArrayList<String> subjects = new ArrayList<String>();
	ZhuGuanTiDB db = SystemDB.getZhuGuanTiDB();
	private ZhuGuanTiAdapter adapter;
	private LayoutInflater inflater;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhuguanti_list_lay);
		this.inflater = LayoutInflater.from(this);
		((TextView) findViewById(R.id.top_txt)).setText("真题—主观题");
		findViewById(R.id.top_left_btn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		lView = (ListView) findViewById(R.id.listview);
		// The listener reads adapter, which is assigned just below; clicks can only arrive after
		// the rows have been drawn, and by then it is set.
		lView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				startActivity(new Intent(ZhuGuanTiListActivity.this,
						ZhuGuanTiTestActivity.class).putExtra("kemu",
						adapter.getItem(position)));
			}
		});
		adapter = new ZhuGuanTiAdapter();
		lView.setAdapter(adapter);
		// The list is appended to without being cleared, which is safe only because this runs once
		// per activity creation.
		subjects.addAll(db.getDirectoryByZhuGuanTi());
		adapter.notifyDataSetChanged();
	}

	class ZhuGuanTiAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return subjects.size();
		}

		@Override
		public String getItem(int position) {
			return subjects.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.zhuguanti_item_lay,
						null);
			}
			TextView textView1 = (TextView) convertView
					.findViewById(R.id.textView1);
			// The row shows the subject string unchanged; it is the same value passed as "kemu" on
			// click.
			textView1.setText(getItem(position));
			return convertView;
		}
	}
}
