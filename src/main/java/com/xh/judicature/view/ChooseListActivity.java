/*
 * Full-screen list picker that shows the strings passed in the starting Intent and returns the
 * tapped position. The caller supplies the items, an optional title and an optional preselected
 * index. A tap sets RESULT_OK with the position under INDEX_KEY and closes the screen.
 */
package com.xh.judicature.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.xh.judicature.BaseActivity;
import com.xh.judicature.R;

import java.util.ArrayList;

public class ChooseListActivity extends BaseActivity {
	public static final String DATA_KEY = "data";
	public static final String TITLE_KEY = "title";
	public static final String INDEX_KEY = "index";
	private ArrayList<String> data = new ArrayList<String>();
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_list);
		initView();
	}

	protected void initView() {
		// The caller must supply DATA_KEY, because addAll throws on a null list.
		data.addAll(getIntent().getStringArrayListExtra(DATA_KEY));
		String title = getIntent().getStringExtra(TITLE_KEY);
		// -1 means no preselected row; any other value highlights that row when the screen opens.
		int index = getIntent().getIntExtra(INDEX_KEY, -1);
		if (!TextUtils.isEmpty(title))
			((TextView) findViewById(R.id.top_txt)).setText(title);

		// The back button finishes without calling setResult, so the caller receives
		// RESULT_CANCELED and no index.
		findViewById(R.id.top_left_btn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});

		listView = ((ListView) findViewById(R.id.base_list));
		// Single choice mode is what lets setItemChecked below highlight one row.
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setAdapter(new BaseAdapter() {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Rows are inflated only when there is no recycled view to reuse; the title is
				// rebound on every call.
				if (convertView == null) {
					convertView = LayoutInflater.from(ChooseListActivity.this)
							.inflate(R.layout.choose_item, parent, false);
				}
				TextView txtcontent = (TextView) convertView
						.findViewById(R.id.title);
				txtcontent.setText(data.get(position));
				return convertView;
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public String getItem(int position) {
				return data.get(position);
			}

			@Override
			public int getCount() {
				return data.size();
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				// The position is the list index, for example 2 for the third string in the data
				// list passed in.
				intent.putExtra(INDEX_KEY, position);
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		if (index != -1)
			listView.setItemChecked(index, true);

	}
}
