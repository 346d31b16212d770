/*
 * Shows the topics returned by db.getMyWrongList for the juan and kemu extras, one swipeable
 * SwipeLay row per topic. The topics list is shared by the adapter and the row click handlers, and
 * loadData refills it in place. Tapping a row's right panel removes that topic from db and reloads
 * the list. Tapping the left panel copies the whole list into ReTestFinishTopciActivity.listData
 * and opens that activity at the tapped position. openView holds the currently swiped-open row, so
 * it can be closed when another swipe starts.
 */
package com.xh.judicature.wrong;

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
import com.xh.judicature.service.WrongDB;
import com.xh.judicature.view.SwipeLay;
import com.xh.judicature.view.Topic;

import java.util.LinkedList;

public class WrongListActivity extends BaseActivity {
	ListView lView;
	WrongDB db = CustomerDB.getWrongDB();
	private LinkedList<Topic> topics = new LinkedList<Topic>();
	private TopicAdapter adapter;
	private LayoutInflater inflater;
	String kemu, juan;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wrong_topic_lay);
		this.inflater = LayoutInflater.from(this);
		((TextView) findViewById(R.id.top_txt)).setText("我的错题");
		findViewById(R.id.top_left_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		lView = (ListView) findViewById(R.id.listview);
		// The adapter must be attached before loadData runs, because loadData ends with
		// adapter.notifyDataSetChanged().
		adapter = new TopicAdapter();
		lView.setAdapter(adapter);
		kemu = getIntent().getStringExtra("kemu");
		juan = getIntent().getStringExtra("juan");
		((TextView) findViewById(R.id.top_txt)).setText(kemu);
		loadData();
	}

	/**
	 * Clears and refills the same list object instead of replacing it, because the adapter reads
	 * topics directly by position.
	 */
	protected void loadData() {
		topics.clear();
		topics.addAll(db.getMyWrongList(juan, kemu));
		adapter.notifyDataSetChanged();
	}

	/** 动作划出View **/
	private SwipeLay openView;

	/**
	 * Runs from getView on every bind, including recycled rows. The listeners are replaced and
	 * both tags are reset to the current position, so a recycled row never acts on the topic it
	 * showed before.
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
				// Closes whichever row was last reported open before the new swipe proceeds;
				// opened and closed keep openView current.
				if (openView != null) {
					openView.closeActionView();
				}
			}
		});
		newView.findViewById(R.id.right_lay).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The tag index is only valid while topics match what is on screen. The
						// list reloads only when exactly one row was removed.
						if (db.removeWrong(topics.get((Integer) v.getTag()).getId()) == 1) {
							loadData();
						}
					}
				});
		newView.findViewById(R.id.left_lay).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (newView.isActionViewOpen()) {
							// 打开状态
							newView.closeActionView();
						}
						// listData is a static list on the target activity. It is refilled with
						// all topics in on-screen order, so the "index" extra (the tapped
						// position) points at the same topic there.
						ReTestFinishTopciActivity.listData.clear();
						ReTestFinishTopciActivity.listData.addAll(topics);
						startActivity(new Intent(WrongListActivity.this,
								ReTestFinishTopciActivity.class)
								.putExtra("title", "我的错题")
								.putExtra("noAction", false)
								.putExtra("index", (Integer) v.getTag())
								.putExtra("showDaan", false));
					}
				});
		// The tags are what the click handlers read, so they are set on every bind to follow the
		// row's current position.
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
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater
						.inflate(R.layout.wrong_swipe_lay, null);
			}
			Topic t = getItem(position);
			TextView year = (TextView) convertView.findViewById(R.id.year);
			// For example, getNianfen 2015 shows as "2015年".
			year.setText(t.getNianfen() + "年");
			// When getTypeStr equals getIndex the index is shown bare; otherwise index "5" shows
			// as "第5题".
			TextView index = (TextView) convertView.findViewById(R.id.index);
			index.setText(t.getTypeStr().equals(t.getIndex()) ? t.getIndex()
					: ("第" + t.getIndex() + "题"));
			TextView textView1 = (TextView) convertView
					.findViewById(R.id.textView1);
			textView1.setText("题目：" + t.getContent());
			TextView textView2 = (TextView) convertView
					.findViewById(R.id.textView2);
			textView2.setText("考点：" + t.getKaodian());
			TextView count = (TextView) convertView.findViewById(R.id.count);
			// The value from getTitle is shown with "次" appended.
			count.setText(t.getTitle() + "次");
			// The cast relies on wrong_swipe_lay inflating to a SwipeLay root.
			bindRow((SwipeLay) convertView, position);
			return convertView;
		}
	}
}
