/*
 * Shows the kink-database topics filed under one juan and kemu, both read from the launching
 * Intent, as a list of swipeable rows. onStart calls loadData each time the screen becomes
 * visible, so the list is re-read on every return. Each row's right area deletes its topic and
 * reloads. The left area copies the whole list into ReTestFinishTopciActivity.listData and opens
 * that screen at the row's position. The single openView field is shared by all rows, so a row
 * left open is closed when another starts to swipe.
 */
package com.xh.judicature.kind;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.xh.judicature.BaseActivity;
import com.xh.judicature.R;
import com.xh.judicature.ReTestFinishTopciActivity;
import com.xh.judicature.service.CustomerDB;
import com.xh.judicature.service.KinkDB;
import com.xh.judicature.view.SwipeLay;
import com.xh.judicature.view.Topic;

import java.util.LinkedList;

public class JiuJieListActivity extends BaseActivity {

	ListView lView;
	private TopicAdapter adapter;
	private LinkedList<Topic> topics = new LinkedList<Topic>();
	private LayoutInflater inflater;
	/**
	 * Fetched once when the activity is constructed and reused for every load and delete.
	 */
	KinkDB db = CustomerDB.getKinkDB();
	String kemu, juan;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favorite_topic_lay);
		inflater = LayoutInflater.from(this);
		((TextView) findViewById(R.id.top_txt)).setText("我的纠结");
		findViewById(R.id.top_left_btn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		lView = (ListView) findViewById(R.id.listview);
		adapter = new TopicAdapter();
		lView.setAdapter(adapter);
		kemu = getIntent().getStringExtra("kemu");
		juan = getIntent().getStringExtra("juan");
		((TextView) findViewById(R.id.top_txt)).setText(kemu);
	}

	@Override
	public void onStart() {
		super.onStart();
		loadData();
	}

	/**
	 * Refills the existing list in place because the adapter reads topics directly and holds no
	 * copy of its own.
	 */
	protected void loadData() {
		topics.clear();
		topics.addAll(db.getMyKindList(juan,kemu));
		adapter.notifyDataSetChanged();
	}

	/**
	 * Runs on every getView call because a recycled row may now stand for another position. The
	 * click handlers read the position from the view tags at click time, not from this parameter.
	 */
	private void bindRow(final SwipeLay newView, int index) {
		newView.setListener(new SwipeLay.SwipListener() {
			@Override
			public void opened(SwipeLay view) {
				openView = view;
			}

			@Override
			public void closed(SwipeLay view) {
				openView = null;
			}

			@Override
			public void start(SwipeLay view) {
				// Closes any row still open before a new swipe begins.
				if (openView != null)
					openView.closeActionView();
			}
		});
		newView.findViewById(R.id.right_lay).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Deletes by the id of the topic at the tagged position. Only a result of
						// 1 triggers a reload; any other result leaves the list as shown.
						if(db.deleteKink(topics.get((Integer) v.getTag()).getId()) == 1)
							loadData();

					}
				});
		newView.findViewById(R.id.left_lay).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (newView.isActionViewOpen())
							newView.closeActionView();
						// listData is a static list on ReTestFinishTopciActivity. It is filled
						// before startActivity so the new screen finds the topic at the passed
						// index.
						ReTestFinishTopciActivity.listData.clear();
						ReTestFinishTopciActivity.listData.addAll(topics);
						startActivity(new Intent(JiuJieListActivity.this,ReTestFinishTopciActivity.class)
						.putExtra("title","我的纠结")
						.putExtra("index", (Integer) v.getTag())
						.putExtra("noAction", false).putExtra("showDaan", false));
					}
				});
		// Each call overwrites the tag left by whatever position this recycled view showed before.
		newView.findViewById(R.id.right_lay).setTag(index);
		newView.findViewById(R.id.left_lay).setTag(index);
	}

	class TopicAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return topics.size();
		}

		@Override
		public Topic getItem(int position) {
			return topics.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView,
				ViewGroup parent) {
			if (convertView == null)
				convertView = inflater.inflate(R.layout.favorite_swipe_lay, null);
			Topic topic = getItem(position);
			TextView tvY = (TextView) convertView.findViewById(R.id.year);
			tvY.setText(topic.getNianfen() + "年");
			TextView tvI = (TextView) convertView.findViewById(R.id.index);
			// When the type string equals the index, the index is shown as is. Otherwise an index
			// of 5, for example, becomes 第5题.
			tvI.setText(topic.getTypeStr().equals(topic.getIndex()) ? topic
					.getIndex() : "第" + topic.getIndex() + "题");
			TextView tv1 = (TextView) convertView.findViewById(R.id.textView1);
			tv1.setText("题目：" + topic.getContent());
			TextView tv2 = (TextView) convertView.findViewById(R.id.textView2);
			tv2.setText("考点：" + topic.getKaodian());
			bindRow((SwipeLay) convertView, position);
			return convertView;
		}

	}

	/**
	 * Holds the row currently swiped open, or null when none is open.
	 */
	private SwipeLay openView;
}
