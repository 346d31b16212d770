/*
 * Shows the result of a finished paper. onCreate wires the views and starts LoadAsyn. In the
 * background, LoadAsyn splits the static listData into single, multiple and indefinite-choice
 * lists and grades each topic, counting totals and wrong answers. On the UI thread it then
 * computes the weighted score and checks the first radio button, whose change listener calls
 * reloadData to fill the grid and the percentage bar. Tapping a grid cell copies the selected
 * category into FinishTopicActivity.listData and opens that activity at the tapped position.
 */
package com.xh.judicature.fengnian;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RatingBar;
import android.widget.TextView;

import com.umeng.socialize.controller.UMServiceFactory;
import com.xh.judicature.BaseActivity;
import com.xh.judicature.FinishText;
import com.xh.judicature.FinishTopicActivity;
import com.xh.judicature.R;
import com.xh.judicature.dialog.LoadingDialog;
import com.xh.judicature.service.CustomerDB;
import com.xh.judicature.service.OUMWXHandler;
import com.xh.judicature.view.PercentageLay;
import com.xh.judicature.view.Topic;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;

public class FinishNianActivity extends BaseActivity {

	/**
	 * Static, so it is shared across instances and outlives this activity; getWrongTotal reads it,
	 * and the back button clears it.
	 */
	public static LinkedList<Topic> listData = new LinkedList<Topic>();

	/**
	 * Filled by getWrongTotal in listData order, so each list lines up position by position with
	 * dxAnswer, fxAnswer and bdAnswer.
	 */
	protected LinkedList<Topic> danxuanList = new LinkedList<Topic>();
	protected LinkedList<Topic> fuxuanList = new LinkedList<Topic>();
	protected LinkedList<Topic> budingList = new LinkedList<Topic>();

	private LayoutInflater inflater;
	private String title;

	private RadioGroup radiogroup;

	/**
	 * Reset and recounted in getWrongTotal; totalAll counts only topics of types 1 to 3.
	 */
	protected int totalAll;
	protected int wrongAll;

	protected int totalDx;
	protected int wrongDx;

	protected int totalFx;
	protected int wrongFx;

	protected int totalBd;
	protected int wrongBd;

	/**
	 * Weighted score set in onPostExecute and reused in the share texts.
	 */
	private int score;

	private RatingBar ratingBar;
	private TextView tvAssess;
	private TextView tvPoint;
	
	private Dialog menuDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nian_final_lay);
		inflater = LayoutInflater.from(this);
		title = getIntent().getStringExtra("title");
		((TextView) findViewById(R.id.top_txt)).setText(title);
		findViewById(R.id.top_left_btn).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						listData.clear();
						FinishNianActivity.this.finish();
					}
				});
		findViewById(R.id.top_right_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog();
			}
		});

		tvAssess = (TextView) findViewById(R.id.assess);
		tvPoint = (TextView) findViewById(R.id.point);
		radiogroup = (RadioGroup) findViewById(R.id.radiogroup_choose);
		radiogroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The index comes from the child's position in the group, so the buttons must be
				// ordered all, single, multiple, indefinite to match reloadData's branches; -1
				// means the check was cleared.
				if (checkedId != -1) {
					reloadData(group.indexOfChild(group.findViewById(checkedId)));
				}
			}
		});

		ratingBar = (RatingBar) findViewById(R.id.ratingBar1);
		GridView gridView = (GridView) findViewById(R.id.directory);
		adapter = new GridAdapter();
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(FinishNianActivity.this,
						FinishTopicActivity.class);
				if (FinishNianActivity.this.radiogroup
						.getCheckedRadioButtonId() == R.id.rb_all) {
					FinishTopicActivity.listData.clear();
					FinishTopicActivity.listData.addAll(listData);
				} else if (FinishNianActivity.this.radiogroup
						.getCheckedRadioButtonId() == R.id.rb_single) {
					FinishTopicActivity.listData.clear();
					FinishTopicActivity.listData.addAll(danxuanList);
				} else if (FinishNianActivity.this.radiogroup
						.getCheckedRadioButtonId() == R.id.rb_elects) {
					FinishTopicActivity.listData.clear();
					FinishTopicActivity.listData.addAll(fuxuanList);
				} else {
					FinishTopicActivity.listData.clear();
					FinishTopicActivity.listData.addAll(budingList);
				}
				intent.putExtra("title", title);
				intent.putExtra("index", position);
				startActivity(intent);
			}
		});
		new LoadAsyn().execute();
	}
	
	private void showDialog(){
		View view = getLayoutInflater().inflate(R.layout.share_dialog, null);

		// The dialog is full width and half the display height; setting y to the display height
		// pushes the window to the bottom of the screen.
		menuDialog = new Dialog(this, R.style.transparentFrameWindowStyle);
		menuDialog.setContentView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, getWindowManager()
						.getDefaultDisplay().getHeight() / 2));
		Window window = menuDialog.getWindow();
		window.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		wl.y = getWindowManager().getDefaultDisplay().getHeight();

		menuDialog.onWindowAttributesChanged(wl);
		menuDialog.setCanceledOnTouchOutside(true);

		menuDialog.show();
		Button but_weixin = (Button) view.findViewById(R.id.but_weixin);
		but_weixin.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				OUMWXHandler.sendWeiXin(FinishNianActivity.this, "这次获得了 " + score+ " 分,司法考试ME告诉我:"
						+ tvAssess.getText().toString(), false);
			}
		});
		Button but_weixin_pyq = (Button) view.findViewById(R.id.but_weixin_pyq);
		Button but_weibo = (Button) view.findViewById(R.id.but_weibo);
		but_weibo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				menuDialog.dismiss();
				UMServiceFactory.shareTo(FinishNianActivity.this,
						"这次获得了 " + score + " 分,司法考试ME告诉我:"
								+ tvAssess.getText().toString(), null);
			}
		});
	}

	private PercentageLay percentageLay;

	/**
	 * Replaces the grid's contents with the given topics and their right/wrong flags, then updates
	 * the percentage bar and the heading showing the wrong count.
	 */
	private void reloadView(int rightPoint, String txtType, int wrongCount,
			LinkedList<Topic> adapterData, LinkedList<Boolean> wAnswer) {

		adapter.notifyData(wAnswer, adapterData);
		percentageLay = (PercentageLay) findViewById(R.id.percentage);
		percentageLay.setPercentage(rightPoint);
		TextView tvCount = (TextView) findViewById(R.id.title);
		tvCount.setText(txtType + "索引(错了" + wrongCount + "题)");
	}

	private void reloadData(int index) {
		String typeStr;
		if (index == 0) {
			typeStr = "全部";
			// single choice is worth 1 point, multiple and indefinite choice 2 points
			int score = (totalDx - wrongDx) * 1 + (totalFx - wrongFx) * 2
					+ (totalBd - wrongBd) * 2;
			// The denominator is the maximum weighted score. For example, 10 single with 2 wrong
			// and 5 multiple with 1 wrong gives score 8+8=16 and maximum 10+10=20, so 80; integer
			// division truncates.
			int rightPoint = score * 100 / (totalDx + totalFx * 2 + totalBd * 2);
			reloadView(rightPoint, typeStr, wrongAll, listData, this.allAnswer);
		} else if (index == 1) {
			typeStr = "单选";
			int score = totalDx - wrongDx;
			// An empty category shows 0 instead of dividing by zero.
			int rightPoint = totalDx == 0 ? 0 : score * 100 / totalDx;
			reloadView(rightPoint, typeStr, wrongDx, danxuanList, this.dxAnswer);
		} else if (index == 2) {
			typeStr = "复选";
			int score = totalFx - wrongFx;
			int rightPoint = totalFx == 0 ? 0 : score * 100 / totalFx;
			reloadView(rightPoint, typeStr, wrongFx, fuxuanList, this.fxAnswer);
		} else {
			typeStr = "不定项";
			int score = totalBd - wrongBd;
			int rightPoint = totalBd == 0 ? 0 : score * 100 / totalBd;
			reloadView(rightPoint, typeStr, wrongBd, budingList, this.bdAnswer);
		}
	}

	/**
	 * Each list runs parallel to its topic list: allAnswer to listData, and the others to the
	 * matching category list, so grid position n reads flag n.
	 */
	private LinkedList<Boolean> allAnswer = new LinkedList<Boolean>();
	private LinkedList<Boolean> dxAnswer = new LinkedList<Boolean>();
	private LinkedList<Boolean> fxAnswer = new LinkedList<Boolean>();
	private LinkedList<Boolean> bdAnswer = new LinkedList<Boolean>();

	/**
	 * Runs once, from LoadAsyn's background thread. It appends to the category and answer lists,
	 * and on exit the counters describe listData.
	 */
	private void getWrongTotal() throws Exception {
		int total = listData.size();
		wrongDx = wrongFx = wrongBd = wrongAll = 0;
		totalDx = totalFx = totalBd = totalAll = 0;
		HashSet<String> wrongIds;
		// Wrong ids are written to the wrong-answer store only when the caller passes this extra
		// as true.
		boolean isSendToWrongDB = getIntent().getBooleanExtra("isSendToWrongDB", false);
		wrongIds = new HashSet<String>();
		for (int i = 0; i < total; i++) {
			Topic topic = listData.get(i);
			if (topic.getType() == 1)
				danxuanList.add(topic);
			else if (topic.getType() == 2)
				fuxuanList.add(topic);
			else
				budingList.add(topic);
			// Arrays.toString gives "[A, B]", and stripping the brackets leaves "A, B". The
			// selection must match this text exactly, in the same order and separator, and an
			// empty answer tree always grades as wrong.
			String daanStr = Arrays.toString(topic.getDaanTree().toArray())
					.replace("[", "").replace("]", "");

			if (topic.getType() == 1) {
				totalAll++;
				totalDx++;
				if (daanStr.equals(topic.getSelection())
						&& !"".equals(daanStr)) {
					dxAnswer.add(true);
					allAnswer.add(true);
				} else {
					wrongAll++;
					wrongDx++;
					dxAnswer.add(false);
					allAnswer.add(false);
					wrongIds.add(topic.getId());
				}
			} else if (topic.getType() == 2) {
				totalAll++;
				totalFx++;
				if (daanStr.equals(topic.getSelection())
						&& !"".equals(daanStr)) {
					fxAnswer.add(true);
					allAnswer.add(true);
				} else {
					wrongAll++;
					wrongFx++;
					fxAnswer.add(false);
					allAnswer.add(false);
					wrongIds.add(topic.getId());
				}
			} else if (topic.getType() == 3) {
				totalAll++;
				totalBd++;
				if (daanStr.equals(topic.getSelection())
						&& !"".equals(daanStr)) {
					bdAnswer.add(true);
					allAnswer.add(true);
				} else {
					wrongAll++;
					wrongBd++;
					bdAnswer.add(false);
					allAnswer.add(false);
					wrongIds.add(topic.getId());
				}
			} else {
				allAnswer.add(true);
				bdAnswer.add(true);
			}
		}
		// wrongIds is a set, so a topic id repeated in listData is sent only once.
		if (isSendToWrongDB)
			CustomerDB.getWrongDB().addWrong(wrongIds);
	}

	private GridAdapter adapter;

	/**
	 * Keeps its own copies of the topics and flags, filled only through notifyData; the two lists
	 * must have equal length.
	 */
	class GridAdapter extends BaseAdapter {

		private LinkedList<Boolean> answer = new LinkedList<Boolean>();
		private LinkedList<Topic> data = new LinkedList<Topic>();

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled views are reused, so the icon visibility and background are set on every
			// call rather than left from an earlier item.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.final_grid_item, null);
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
			// Unboxes the flag; answer must hold an entry for every position that data has.
			Boolean right = answer.get(position);
			if (right) {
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
			return data.get(position);
		}

		@Override
		public int getCount() {
			return data.size();
		}

		public void notifyData(LinkedList<Boolean> answers,
				LinkedList<Topic> data) {
			this.data.clear();
			this.data.addAll(data);
			answer.clear();
			answer.addAll(answers);
			notifyDataSetChanged();
		}

	}

	class LoadAsyn extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			LoadingDialog.ShowLoading(FinishNianActivity.this, "加载中......", true);
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Same weighting as reloadData. Using the example above, this gives 16.
			score = (totalDx - wrongDx) * 1 + (totalFx - wrongFx) * 2
					+ (totalBd - wrongBd) * 2;
			tvPoint.setText(score + "分");
			// Integer division by 30; a score of 95 sets progress 3.
			ratingBar.setProgress(score / 30);
			tvAssess.setText(FinishText.getFinishScoreText(score));
			// Checking the first button selects the "all" view; the change listener then fills the
			// grid.
			radiogroup.check(radiogroup.getChildAt(0).getId());
			LoadingDialog.DissLoading(FinishNianActivity.this);
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// If grading throws, the error is only logged and onPostExecute still runs with
				// the counts reached so far.
				Thread.sleep(1000L);
				getWrongTotal();
			} catch (Exception e) {
				Log.e("FinishNian", e.toString());
			}
			return null;
		}

	}
}
