/*
 * Lists the favourite topics stored for the juan and kemu values from the launching intent,
 * re-reading them from FavoriteDB on every onStart. Each row is a SwipeLay. Swiping reveals a
 * right-hand action that deletes that favourite and reloads the list. Tapping the left part copies
 * the whole list into ReTestFinishTopciActivity's static list and opens that screen at the tapped
 * position. When a new swipe starts, the openView field is used to close the row opened before it.
 */
package com.xh.judicature.favorite;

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
import com.xh.judicature.service.FavoriteDB;
import com.xh.judicature.view.SwipeLay;
import com.xh.judicature.view.Topic;

import java.util.LinkedList;

public class FavoriteListActivity extends BaseActivity {

	private LinkedList<Topic> topics = new LinkedList<Topic>();
	/**
	 * Obtained once, when the activity object is constructed, and used for every read and delete
	 * below.
	 */
	FavoriteDB db = CustomerDB.getFavoriteDB();
	String kemu;
	String juan;
	ListView lView;
	private TopicAdapter adapter;
	private LayoutInflater inflater;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favorite_topic_lay);
		inflater = LayoutInflater.from(this);
		((TextView) findViewById(R.id.top_txt)).setText("我的收藏");
		findViewById(R.id.top_left_btn).setOnClickListener(new View.OnClickListener() {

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
		// Loading here rather than in onCreate re-reads the list each time the activity becomes
		// visible again, for example after returning from the topic screen.
		loadData();
	}

	protected void loadData() {
		// The same list object is cleared and refilled because the adapter reads topics directly;
		// notifyDataSetChanged then redraws the rows from it.
		topics.clear();
		topics.addAll(db.getMyFavoriteList(juan, kemu));
		adapter.notifyDataSetChanged();
	}

	/**
	 * The row currently swiped open, or null; the SwipListener set in bindRow keeps it up to date.
	 */
	private SwipeLay openView;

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
			// Positions serve as ids, so an id names a different topic after a reload changes the
			// list.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Rows are recycled, so every text below is rewritten on each call, and bindRow
			// re-attaches the handlers and position tags.
			if (convertView == null)
				convertView = inflater.inflate(R.layout.favorite_swipe_lay, null);
			Topic topic = getItem(position);
			TextView tvY = (TextView) convertView.findViewById(R.id.year);
			tvY.setText(topic.getNianfen() + "年");
			TextView tvI = (TextView) convertView.findViewById(R.id.index);
			// When the index equals the type string it is shown as it is; otherwise it is wrapped
			// as an ordinal, so index 12 becomes 第12题.
			tvI.setText(topic.getTypeStr().equals(topic.getIndex()) ? topic.getIndex() : "第" + topic.getIndex() + "题");
			TextView tv1 = (TextView) convertView.findViewById(R.id.textView1);
			tv1.setText("题目：" + topic.getContent());
			TextView tv2 = (TextView) convertView.findViewById(R.id.textView2);
			tv2.setText("考点：" + topic.getKaodian());
			// The cast relies on favorite_swipe_lay having a SwipeLay as its root view.
			bindRow((SwipeLay) convertView, position);
			return convertView;
		}
	}

	/**
	 * Each bind attaches a fresh swipe listener and two click handlers, replacing those left from
	 * the row's previous position.
	 */
	private void bindRow(final SwipeLay newView, int index) {
		newView.setListener(new SwipeLay.SwipListener() {

			@Override
			public void start(SwipeLay view) {
				// Closing the previously opened row as soon as another row starts to swipe keeps
				// at most one action panel open.
				if (openView != null)
					openView.closeActionView();
			}

			@Override
			public void opened(SwipeLay view) {
				openView = view;
			}

			@Override
			public void closed(SwipeLay view) {
				openView = null;
			}
		});

		newView.findViewById(R.id.right_lay).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tag holds the position set at the end of bindRow, so a recycled row acts
				// on the topic it now shows.
				Topic topic = topics.get((Integer) v.getTag());
				// The list is reloaded only when the delete returns 1; any other result leaves the
				// rows as they are.
				if (db.deleteFavorite(topic.getId()) == 1) {
					loadData();
				}
			}
		});

		newView.findViewById(R.id.left_lay).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The revealed action is closed before leaving, so the row is not still open on
				// return.
				if (newView.isActionViewOpen()) {
					newView.closeActionView();
				}
				// The target screen takes its topics from this static list, so it must be filled
				// before startActivity; the index extra picks the tapped topic within it.
				ReTestFinishTopciActivity.listData.clear();
				ReTestFinishTopciActivity.listData.addAll(topics);
				startActivity(new Intent(FavoriteListActivity.this, ReTestFinishTopciActivity.class).putExtra("title", "我的收藏")
						.putExtra("index", (Integer) v.getTag()).putExtra("noAction", false)
						.putExtra("showDaan", false));
			}
		});
		// Both halves carry the same position, refreshed on every bind.
		newView.findViewById(R.id.right_lay).setTag(index);
		newView.findViewById(R.id.left_lay).setTag(index);
	}
}
