/*
 * Shows the result screen of a finished mini paper. A background task splits the static listData
 * into single, multiple and indefinite-choice lists with matching right/wrong flags, then checks
 * the first radio button, which drives reloadData to fill the percentage view and the grid. The
 * overall right rate is sent to the server for comparison when miniType is 0, or folded into a
 * locally stored running average otherwise. Tapping a grid cell hands the shown group's topics to
 * FinishTopicActivity through its static list, and the top right button opens a share dialog.
 * getWrongTotal must finish before any reloadData call, since it fills every counter and list.
 */
package com.xh.judicature.mini;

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
import android.widget.RadioGroup;
import android.widget.TextView;

import com.umeng.socialize.controller.UMServiceFactory;
import com.xh.judicature.BaseActivity;
import com.xh.judicature.FinishText;
import com.xh.judicature.FinishTopicActivity;
import com.xh.judicature.R;
import com.xh.judicature.SifaApplication;
import com.xh.judicature.dialog.LoadingDialog;
import com.xh.judicature.service.CustomerDB;
import com.xh.judicature.service.MiniDB;
import com.xh.judicature.service.OUMWXHandler;
import com.xh.judicature.url.MyRequestParams;
import com.xh.judicature.url.MyResponseHandler;
import com.xh.judicature.url.Urls;
import com.xh.judicature.view.PercentageLay;
import com.xh.judicature.view.Topic;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;

import org.json.JSONObject;

public class FinishMiniActivity extends BaseActivity {

	private RadioGroup radiogroup;
	private int miniType;// 1为收藏，2为错题，其他非0为纠结
	private String juan;
	/**
	 * Overall right rate in whole percent, set in onPostExecute and reused by the share texts and
	 * the stored averages.
	 */
	private int rightPointTotal;
	private PercentageLay percentageLay;
	private TextView tvAssess;
	private TextView tvPoint;
	private String type;
	private String title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mini_final_lay);
		inflater = LayoutInflater.from(this);
		type = getIntent().getStringExtra("type");
		title = getIntent().getStringExtra("title");
		juan = getIntent().getStringExtra("juan");
		// The extra named isWrong holds the miniType code used below and defaults to 0 when
		// absent.
		miniType = getIntent().getIntExtra("isWrong", 0);

		((TextView) findViewById(R.id.top_txt)).setText(title);
		findViewById(R.id.top_left_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listData.clear();
				finish();
			}
		});
		findViewById(R.id.top_right_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog();
			}
		});

		String miniTypeName = miniType == 0 ? "" : (miniType == 1 ? "收藏" : (miniType == 2 ? "错题" : "纠结"));
		((TextView) findViewById(R.id.final_title)).setText(miniTypeName + type + "迷你卷平均正确率");
		tvAssess = (TextView) findViewById(R.id.assess);
		tvPoint = (TextView) findViewById(R.id.point);

		radiogroup = (RadioGroup) findViewById(R.id.radiogroup_choose);
		radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// -1 arrives when the group is cleared; otherwise the checked button's position
				// among the group's children picks the data set (0 all, 1 single, 2 multiple, 3
				// indefinite).
				if (checkedId == -1)
					return;
				int index = group.indexOfChild(group.findViewById(checkedId));
				reloadData(index);
			}
		});

		final GridView gridView = (GridView) findViewById(R.id.directory);
		adapter = new GridAdapter();
		gridView.setAdapter(adapter);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(FinishMiniActivity.this, FinishTopicActivity.class);
				// The copy matches the group the grid is showing, so the position passed as index
				// points at the same topic in FinishTopicActivity's list.
				if (radiogroup.getCheckedRadioButtonId() == R.id.rb_all) {
					FinishTopicActivity.listData.clear();
					FinishTopicActivity.listData.addAll(listData);
				} else if (radiogroup.getCheckedRadioButtonId() == R.id.rb_single) {
					FinishTopicActivity.listData.clear();
					FinishTopicActivity.listData.addAll(danxuanList);
				} else if (radiogroup.getCheckedRadioButtonId() == R.id.rb_elects) {
					FinishTopicActivity.listData.clear();
					FinishTopicActivity.listData.addAll(fuxuanList);
				} else {
					FinishTopicActivity.listData.clear();
					FinishTopicActivity.listData.addAll(budingList);
				}
				intent.putExtra("title", FinishMiniActivity.this.title);
				intent.putExtra("index", position);
				FinishMiniActivity.this.startActivity(intent);
			}
		});

		new LoadAsyn().execute();
	}

	private Dialog menuDialog;

	private void showDialog() {
		View view = this.getLayoutInflater().inflate(R.layout.share_dialog, null);

		menuDialog = new Dialog(this, R.style.transparentFrameWindowStyle);
		// The dialog spans the full width and half the display height; its window's y is then set
		// to the full display height with x at 0.
		menuDialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, getWindowManager()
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
		but_weixin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both share texts embed rightPointTotal and whatever assessment is on screen,
				// which is the server message or the local assessment once loading has ended.
				OUMWXHandler.sendWeiXin(FinishMiniActivity.this, "这次迷你卷平均正确率为" + rightPointTotal + "%,司法考试ME告诉我:"
						+ tvAssess.getText().toString(), false);
			}
		});
		Button button = (Button) view.findViewById(R.id.but_weixin_pyq);

		Button but_weibo = (Button) view.findViewById(R.id.but_weibo);
		but_weibo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				menuDialog.dismiss();
				UMServiceFactory.shareTo(FinishMiniActivity.this, "这次迷你卷平均正确率为" + rightPointTotal + "%,司法考试ME告诉我:"
						+ tvAssess.getText().toString(), null);
			}
		});
	}

	/**
	 * Runs getWrongTotal off the UI thread after a one-second pause, then computes and shows the
	 * result on the UI thread; a background exception is only logged, leaving the counters as far
	 * as they got.
	 */
	class LoadAsyn extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			LoadingDialog.ShowLoading(FinishMiniActivity.this, "加载中......", true);
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Checking the first child fires the radio listener, so the whole-paper group is
			// rendered through reloadData(0) before the score is computed.
			radiogroup.check(radiogroup.getChildAt(0).getId());
			int scoreTotal = totalAll - wrongAll;
			// Integer percent truncated toward zero: 17 right out of 19 gives 1700 / 19 = 89.
			rightPointTotal = scoreTotal * 100 / totalAll;
			// Only miniType 0 talks to the server; success shows the server's apercentage and
			// message, while failure and no network both fall back to finishLoading.
			if (miniType == 0) {
				if (SifaApplication.isNetworkAvailable(FinishMiniActivity.this)) {
					MyRequestParams params = Urls.createRPMap();
					params.put("userid", SifaApplication.getUsers().getID());
					params.put("npercentage", rightPointTotal + "");
					params.put("juan", juan);
					Urls.httpClient.post(FinishMiniActivity.this.getActivity(),
							"http://server.example:2318/sfA3.0/Interface/getMiniRank.aspx",
							Urls.encodeRP(params), new MyResponseHandler() {

								@Override
								public void success(JSONObject response) {
									int score = response.optInt("apercentage");
									tvPoint.setText(score + "%");
									assessText = response.optString("message");
									tvAssess.setText(assessText);
									LoadingDialog.DissLoading(FinishMiniActivity.this);
								}

								@Override
								public void fail(String error) {
									LoadAsyn.this.finishLoading();
								}
							});
				} else {
					finishLoading();
				}
			} else {
				// Keys for non-zero types carry a "-" prefix, keeping them apart from the plain
				// juan key that finishLoading writes.
				MiniDB.MiniPercentage oldPercent = CustomerDB.getMiniDB().getPercentage("-" + juan);
				if (oldPercent == null)
					oldPercent = new MiniDB.MiniPercentage();
				// Running mean: 2 earlier runs averaging 70 and a new 85 give (2*70 + 85) / 3 =
				// 75, and tCount becomes 3.
				oldPercent.tPercentage = (oldPercent.tCount * oldPercent.tPercentage + rightPointTotal)
						/ (oldPercent.tCount + 1);
				oldPercent.tCount++;
				CustomerDB.getMiniDB().updateMiniPercentage(oldPercent, "-" + juan);

				tvPoint.setText(oldPercent.tPercentage + "%");
				tvAssess.setText(FinishText.getFinishPercentageTextByMini(rightPointTotal, oldPercent.tPercentage));
				LoadingDialog.DissLoading(FinishMiniActivity.this);
			}

		}

		/**
		 * Fallback for offline or failed requests: stores rightPointTotal under juan, shows 0% as
		 * the comparison and the default assessText.
		 */
		private void finishLoading() {
			CustomerDB.getMiniDB().updateNewPercentage(rightPointTotal, juan);
			tvPoint.setText("0%");
			tvAssess.setText(assessText);
			LoadingDialog.DissLoading(FinishMiniActivity.this);
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				Thread.sleep(1000);
				getWrongTotal();
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("finishMini", e.toString());
			}
			return null;
		}
	}

	/**
	 * Pushes one group's topics and matching flags into the grid, sets the percentage view and
	 * writes the group name with its wrong count into the title.
	 */
	private void reloadView(int rightPoint, String txtType, int wrongCount, LinkedList<Topic> adapterData,
			LinkedList<Boolean> wAnswer) {
		adapter.notifyData(wAnswer, adapterData);
		percentageLay = (PercentageLay) findViewById(R.id.percentage);
		percentageLay.setPercentage(rightPoint);
		TextView tvCount = (TextView) findViewById(R.id.title);
		tvCount.setText(txtType + "索引(错了" + wrongCount + "题)");
	}

	/**
	 * Same truncated percent as onPostExecute but per group; e.g. 5 single-choice topics with 1
	 * wrong give 4*100/5 = 80.
	 */
	private void reloadData(int index) {
		int rightPoint;
		String typeStr;
		if (index == 0) {
			typeStr = "全部";
			int score = totalAll - wrongAll;
			rightPoint = score * 100 / totalAll;
			reloadView(rightPoint, typeStr, wrongAll, listData, allAnswer);
		} else if (index == 1) {
			typeStr = "单选";
			int score = totalDx - wrongDx;
			rightPoint = score * 100 / totalDx;
			reloadView(rightPoint, typeStr, wrongDx, danxuanList, dxAnswer);
		} else if (index == 2) {
			typeStr = "复选";
			int score = totalFx - wrongFx;
			rightPoint = score * 100 / totalFx;
			reloadView(rightPoint, typeStr, wrongFx, fuxuanList, fxAnswer);
		} else {
			typeStr = "不定项";
			int score = totalBd - wrongBd;
			rightPoint = score * 100 / totalBd;
			reloadView(rightPoint, typeStr, wrongBd, budingList, bdAnswer);
		}
	}

	private LayoutInflater inflater;
	private GridAdapter adapter;

	/**
	 * Each cell is one topic of the current group; answer must be indexed exactly like data,
	 * because getView reads answer.get(position) to pick the right or error background.
	 */
	class GridAdapter extends BaseAdapter {
		private LinkedList<Boolean> answer = new LinkedList<Boolean>();
		private LinkedList<Topic> data = new LinkedList<Topic>();

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = inflater.inflate(R.layout.final_grid_item, null);

			Topic topic = this.getItem(position);
			ImageView image = (ImageView) convertView.findViewById(R.id.intertwining);
			// The marker image shows when isKink() is true and is hidden otherwise, set on every
			// bind because convertView cells are reused.
			if (topic.isKink()) {
				image.setVisibility(View.VISIBLE);
			} else {
				image.setVisibility(View.GONE);
			}

			TextView btn = (TextView) convertView.findViewById(R.id.directory_item_btn);
			btn.setText(topic.getIndex());
			if (answer.get(position))
				btn.setBackgroundResource(R.drawable.finishright);
			else
				btn.setBackgroundResource(R.drawable.finisherror);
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

		/**
		 * Copies both lists' elements into the adapter's own lists before notifying, so size and
		 * flags come from this call alone.
		 */
		public void notifyData(LinkedList<Boolean> answers, LinkedList<Topic> data) {
			this.data.clear();
			this.data.addAll(data);
			answer.clear();
			answer.addAll(answers);
			this.notifyDataSetChanged();
		}
	}

	protected int wrongAll;
	protected int wrongFx;
	protected int wrongBd;
	protected int wrongDx;
	/**
	 * Static input shared with other screens; the top left button clears it before finishing.
	 */
	public static LinkedList<Topic> listData = new LinkedList<Topic>();
	protected int totalAll;
	protected int totalBd;
	protected int totalDx;
	protected int totalFx;
	protected LinkedList<Topic> danxuanList = new LinkedList<Topic>();
	protected LinkedList<Topic> fuxuanList = new LinkedList<Topic>();
	protected LinkedList<Topic> budingList = new LinkedList<Topic>();
	private LinkedList<Boolean> allAnswer = new LinkedList<Boolean>();
	private LinkedList<Boolean> dxAnswer = new LinkedList<Boolean>();
	private LinkedList<Boolean> fxAnswer = new LinkedList<Boolean>();
	private LinkedList<Boolean> bdAnswer = new LinkedList<Boolean>();
	/**
	 * Shown when no server comparison is made; a successful response replaces it with the server's
	 * message.
	 */
	private String assessText = "未连接网络，无法比较平均成绩";

	/**
	 * Walks listData once, sorting topics into type lists and adding one flag per topic to
	 * allAnswer and its type's list; it runs on the background thread, and its results are read on
	 * the UI thread afterwards.
	 */
	private void getWrongTotal() throws Exception {
		int total = listData.size();
		wrongAll = 0;
		wrongBd = 0;
		wrongFx = 0;
		wrongDx = 0;
		totalAll = 0;
		totalBd = 0;
		totalDx = 0;
		totalFx = 0;
		boolean isSendToWrongDB = getIntent().getBooleanExtra("isSendToWrongDB", false);
		HashSet<String> wrongIds = new HashSet<String>();
		for (int i = 0; i < total; i++) {
			Topic topic = listData.get(i);

			// 1 单选, 2 复选, 3 不定项
			if (topic.getType() == 1) {
				danxuanList.add(topic);
			} else if (topic.getType() == 2) {
				fuxuanList.add(topic);
			} else {
				budingList.add(topic);
			}
			// Joins the correct answers as Arrays.toString does minus the brackets, e.g. answers A
			// and C become "A, C", which must equal getSelection() exactly.
			String daanStr = Arrays.toString(topic.getDaanTree().toArray()).replace("[", "").replace("]", "");
			if (topic.getType() == 1) {
				totalAll++;
				totalDx++;
				// A topic with no stored answer counts as wrong even when its selection is also
				// empty.
				if (!daanStr.equals(topic.getSelection()) || "".equals(daanStr)) {
					wrongAll++;
					wrongDx++;
					dxAnswer.add(false);
					allAnswer.add(false);
					wrongIds.add(topic.getId());
				} else {
					dxAnswer.add(true);
					allAnswer.add(true);
				}
			} else if (topic.getType() == 2) {
				totalAll++;
				totalFx++;
				if (!daanStr.equals(topic.getSelection()) || "".equals(daanStr)) {
					wrongAll++;
					wrongFx++;
					fxAnswer.add(false);
					allAnswer.add(false);
					wrongIds.add(topic.getId());
				} else {
					fxAnswer.add(true);
					allAnswer.add(true);
				}
			} else if (topic.getType() == 3) {
				totalAll++;
				totalBd++;
				if (!daanStr.equals(topic.getSelection()) || "".equals(daanStr)) {
					wrongAll++;
					wrongBd++;
					bdAnswer.add(false);
					allAnswer.add(false);
					wrongIds.add(topic.getId());
				} else {
					bdAnswer.add(true);
					allAnswer.add(true);
				}
			} else {
				// Types other than 1 to 3 were put in budingList above, so they get true flags in
				// allAnswer and bdAnswer to keep both aligned with their topic lists, yet they add
				// to no total or wrong count.
				allAnswer.add(true);
				bdAnswer.add(true);
			}
		}

		// wrongIds is a set, so an id that appears on several topics is handed over only once.
		if (isSendToWrongDB)
			CustomerDB.getWrongDB().addWrong(wrongIds);
	}

}
