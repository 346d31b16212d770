/*
 * Lists the topics for one kaodian, named by the "kaodian" extra, loaded once from FengNianDB in
 * onCreate. Each row shows the year, the type, the question text and the kaodian. Tapping a row
 * copies the whole list into the static FinishTopicActivity.listData and opens that screen at the
 * tapped position with answers shown.
 */
package com.xh.judicature.kaodian;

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
import com.xh.judicature.FinishTopicActivity;
import com.xh.judicature.R;
import com.xh.judicature.service.FengNianDB;
import com.xh.judicature.service.SystemDB;
import com.xh.judicature.view.Topic;

import java.util.LinkedList;

public class KaoDianListActivity extends BaseActivity {

	private LayoutInflater inflater;
	ListView lView;
	private TopicAdapter adapter;
	private LinkedList<Topic> topics = new LinkedList<Topic>();

	FengNianDB db = SystemDB.getFengNianDB();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favorite_topic_lay);
		inflater = LayoutInflater.from(this);
		((TextView) findViewById(R.id.top_txt)).setText("考点");
		findViewById(R.id.top_left_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		lView = (ListView) findViewById(R.id.listview);
		lView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Clears first so that entries left by an earlier screen are not appended, which
				// keeps the passed "index" aligned with the tapped position.
				FinishTopicActivity.listData.clear();
				FinishTopicActivity.listData.addAll(topics);
				startActivity(new Intent(KaoDianListActivity.this, FinishTopicActivity.class)
				.putExtra("noAction", false)
				.putExtra("title","考点").putExtra("index", position)
				.putExtra("showDaan", true));
			}
		});
		adapter = new TopicAdapter();
		lView.setAdapter(adapter);

		// The adapter is already attached at this point, so the list is filled and then notified
		// once.
		topics.addAll(db.getKaoDianList(getIntent().getStringExtra("kaodian")));
		adapter.notifyDataSetChanged();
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
			if (convertView == null)
				convertView = inflater.inflate(R.layout.favorite_topic_item_lay,null);
			Topic topic = getItem(position);
			TextView tvY = (TextView) convertView.findViewById(R.id.year);
			// Appends "年" to the numeric year.
			tvY.setText(String.valueOf(topic.getNianfen()) + "年");
			
			TextView tvI = (TextView) convertView.findViewById(R.id.index);
			tvI.setText(topic.getTypeStr());
			
			TextView tv1 = (TextView) convertView.findViewById(R.id.textView1);
			tv1.setText("题目：" + topic.getContent());
			
			TextView tv2 = (TextView) convertView.findViewById(R.id.textView2);
			tv2.setText("考点：" + topic.getKaodian());
			
			return convertView;
		}
	}
}
