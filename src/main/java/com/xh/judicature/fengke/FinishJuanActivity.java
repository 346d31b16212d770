/*
 * Grading and result screen for a finished paper. It reads the questions from the shared static
 * listData, which must be filled before this activity starts. LoadAsyn grades each question off
 * the UI thread and optionally records the wrong ids in the wrong-answer database. Its
 * onPostExecute then shows the percentage, rating, assessment and wrong count, and refreshes the
 * grid of question numbers. Tapping a number hands a copy of the list to FinishTopicActivity, and
 * the top-right button opens a share dialog that quotes the score.
 */
package com.xh.judicature.fengke;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.umeng.socialize.controller.UMServiceFactory;
import com.xh.judicature.BaseActivity;
import com.xh.judicature.FinishText;
import com.xh.judicature.FinishTopicActivity;
import com.xh.judicature.R;
import com.xh.judicature.dialog.LoadingDialog;
import com.xh.judicature.service.CustomerDB;
import com.xh.judicature.view.Topic;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;

public class FinishJuanActivity extends BaseActivity {
	/**
	 * Static, so it outlives this screen; the back button clears it. Its size must not change
	 * after onCreate, because answer is sized from it once.
	 */
	public static LinkedList<Topic> listData = new LinkedList<Topic>();
	private boolean[] answer = {}; // 答案是对还是错
	private String title;// 标题
	private LayoutInflater inflater;// 布局填充
	private TextView tvPoint;// 分数
	private TextView tvAssess;// 评价
	private RatingBar ratingBar;// 分数的星级表示
	private TextView tvCount;// 全局索引
	private BaseAdapter adapter;// 题号网格
	private int rightPoint;// 正确率
	private boolean isSendToWrongDB;// 判卷完后是否添加到数据库
	private int wrongTotal;// 错题数

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.juan_final_lay);
		inflater = LayoutInflater.from(this);
		//中间标题
		title = getIntent().getStringExtra("title");
		((TextView) findViewById(R.id.top_txt)).setText(title);
		//返回按钮点击事件
		findViewById(R.id.top_left_btn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						listData.clear();
						FinishJuanActivity.this.finish();
					}
				});
		findViewById(R.id.top_right_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog();
			}
		});
		// 是否添加到错题库
		isSendToWrongDB = getIntent().getBooleanExtra("isSendToWrongDB", false);
		// Until LoadAsyn finishes, every entry is false, so the grid at first draws every number
		// with the wrong-answer background.
		answer = new boolean[listData.size()];
		// 找到各个View
		tvPoint = (TextView) findViewById(R.id.point);
		tvAssess = (TextView) findViewById(R.id.assess);
		ratingBar = (RatingBar) findViewById(R.id.ratingBar1);
		tvCount = (TextView) findViewById(R.id.title);
		GridView gridView = (GridView) findViewById(R.id.directory);
		// 显示一些题目的序号,有的是错的,有的是对的
		adapter = new BaseAdapter() {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.final_grid_item,
							null);
				}
				Topic topic = getItem(position);
				ImageView image = (ImageView) convertView
						.findViewById(R.id.intertwining);
				if (topic.isKink()) {
					image.setVisibility(View.VISIBLE);
				} else {
					image.setVisibility(View.GONE);
				}
				TextView btn = (TextView) convertView
						.findViewById(R.id.directory_item_btn);
				btn.setText(topic.getIndex());
				// Right or wrong is taken from answer, the array filled by getWrongTotal, at the
				// same position as the list item.
				if (answer[position]) {
					btn.setBackgroundResource(R.drawable.finishright);
				} else {
					btn.setBackgroundResource(R.drawable.finisherror);
				}
				return convertView;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public Topic getItem(int position) {
				return listData.get(position);
			}

			@Override
			public int getCount() {
				return listData.size();
			}
		};
		gridView.setAdapter(adapter);
		// 点击序号后会跳到这道题详情
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The detail screen gets its own list holding the same Topic objects, so clearing
				// this list later does not empty it.
				FinishTopicActivity.listData.clear();
				FinishTopicActivity.listData.addAll(listData);
				Intent intent = new Intent(FinishJuanActivity.this,
						FinishTopicActivity.class);
				intent.putExtra("title", title);
				intent.putExtra("index", position);
				startActivity(intent);
			}
		});
		new LoadAsyn().execute();
	}

	/**
	 * 对比答案,统计错题数并计算正确率
	 */
	protected int getWrongTotal() throws Exception{
		HashSet<String> wrongIds = new HashSet<String>();
		// 答案对比,拿到错题总数
		int total = listData.size();
		wrongTotal = 0;
		for (int i = 0; i < total; i++) {
			Topic topic = listData.get(i);
			//回答的答案
			String daanStr = Arrays.toString(topic.getDaanTree().toArray())
					.replace("[", "").replace("]", "");
			if (daanStr.equals(topic.getSelection())) {
				answer[i] = true;
			} else {
				answer[i] = false;
				// The set drops duplicate ids, so a repeated question is stored once while still
				// counting twice in wrongTotal.
				wrongIds.add(topic.getId());
				wrongTotal++;
			}
		}
		if (isSendToWrongDB) {
			CustomerDB.getWrongDB().addWrong(wrongIds);
		}
		// Integer division truncates: 7 questions with 2 wrong gives 500 / 7 = 71. An empty list
		// divides by zero; the exception is caught in doInBackground, and rightPoint stays at its
		// prior value.
		rightPoint = 100 * (total - wrongTotal) / total;
		return wrongTotal;
	}

	private Dialog menuDialog;

	/**
	 * 展示友盟分享对话框
	 */
	private void showDialog() {
		View view = this.getLayoutInflater().inflate(R.layout.share_dialog, null);
		menuDialog = new Dialog(this, R.style.transparentFrameWindowStyle);
		menuDialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				this.getWindowManager().getDefaultDisplay().getHeight() / 2));
		Window window = menuDialog.getWindow();
		// 设置显示动画
		window.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		// Setting y to the full screen height pushes the window down to the bottom edge.
		wl.y = this.getWindowManager().getDefaultDisplay().getHeight();
		// 设置显示位置
		menuDialog.onWindowAttributesChanged(wl);
		menuDialog.setCanceledOnTouchOutside(true);
		menuDialog.show();

		Button buttonWeixin = (Button) view.findViewById(R.id.but_weixin);
		Button buttonPyq = (Button) view.findViewById(R.id.but_weixin_pyq);
		Button but_weibo = (Button) view.findViewById(R.id.but_weibo);
		// 分享到新浪微博
		but_weibo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				menuDialog.dismiss();
				// Uses the assessment text that onPostExecute puts into tvAssess, so sharing
				// before grading ends quotes whatever text the view held then.
				String txt = "这次获得了 "+rightPoint + "% 的正确率,"+"司法考试ME告诉我:"
						+ tvAssess.getText().toString();
				UMServiceFactory.shareTo(FinishJuanActivity.this,txt,null);
			}
		});
	}
	class LoadAsyn extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			LoadingDialog.ShowLoading(FinishJuanActivity.this, "加载中......", true);
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// 与数据适配器相关联
			tvPoint.setText(rightPoint + "%");
			tvAssess.setText(FinishText.getFinishPercentageText(rightPoint));
			// Integer division maps the percentage to steps: 0–29 gives 0, 30–59 gives 1, 60–89
			// gives 2, 90–100 gives 3; for example, 71 gives 2.
			ratingBar.setProgress(rightPoint / 30);
			tvCount.setText("全体索引(错了" + wrongTotal + "题)");
			adapter.notifyDataSetChanged();
			LoadingDialog.DissLoading(FinishJuanActivity.this);
		}
		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Grading starts after a one-second pause while the loading dialog shows. Any
				// exception stops grading, and onPostExecute still runs with the fields as they
				// stand.
				Thread.sleep(1000);
				getWrongTotal();
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("FinishJusn", e.toString());
			}
			return null;
		}
	}
}
