/*
 * Runs a timed exam on one year's paper. loadData reads its topics into listData, readyForNext
 * writes the chosen topic into whichever of two CheckScrollView pages is hidden, and animShowIndex
 * flips that page into view. TimeAsyn counts the remaining seconds down in the background while
 * isRunTime is true. Leaving through the top-left or back button cancels it so onCancelled stores
 * what is left. Running out of time or handing in goes through endTest, which starts EndTestSyn to
 * pass listData to FinishNianActivity and delete this paper's saved answers and time.
 */
package com.xh.judicature.fengnian;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.xh.judicature.BaseActivity;
import com.xh.judicature.R;
import com.xh.judicature.dialog.LoadingDialog;
import com.xh.judicature.service.CustomerDB;
import com.xh.judicature.service.DaAnDB;
import com.xh.judicature.service.FavoriteDB;
import com.xh.judicature.service.FengNianDB;
import com.xh.judicature.service.KinkDB;
import com.xh.judicature.service.SystemDB;
import com.xh.judicature.service.TimeDB;
import com.xh.judicature.view.CheckScrollView;
import com.xh.judicature.view.DirectoryView;
import com.xh.judicature.view.FlipListener;
import com.xh.judicature.view.ITopic;
import com.xh.judicature.view.PopuDialog;
import com.xh.judicature.view.Topic;

import java.util.LinkedList;

public class TestNianActivity extends BaseActivity implements ITopic.ISelectCallBack,
		FlipListener {

	/**
	 * 数据源
	 */
	protected LinkedList<Topic> listData = new LinkedList<Topic>();
	protected ViewFlipper viewFlipper;
	private LayoutInflater inflater;

	/**
	 * Index in listData of the topic on screen; readyForNext sets it and animShowIndex, showNext,
	 * showPrevious and the directory read it.
	 */
	protected int currentIndex = 0;
	/**
	 * Which of the two flipViews holds the current topic; it toggles between 0 and 1 on every
	 * readyForNext, so the next topic is written into the page that is not showing.
	 */
	protected int showIndex = 0;
	/**
	 * Two reusable pages, added to viewFlipper in the same order, so flipViews[i] is child i of
	 * the flipper.
	 */
	private ITopic[] flipViews = new ITopic[2];

	// 相应动画
	private Animation leftInAnimation;
	private Animation leftOutAnimation;
	private Animation rightInAnimation;
	private Animation rightOutAnimation;

	private FengNianDB db = SystemDB.getFengNianDB();
	private FavoriteDB favoriteDB = CustomerDB.getFavoriteDB();
	private KinkDB kinkDB = CustomerDB.getKinkDB();
	private TimeDB timeDB = CustomerDB.getTimeDB();
	private DaAnDB daanDB = CustomerDB.getDaAnDB();

	private String juan;
	private String nian;// 年份
	private String juanNum;// 卷号：1、2、3
	private long time;// 考试时间（秒）
	private String currTitle;// 当前答案表中保存用户答案的key
	/**
	 * True from TimeAsyn.onPreExecute until the exam is left or handed in; the timer loop, endTest
	 * and the top-left button all check it, so leaving or handing in happens once.
	 */
	private boolean isRunTime = false;
	private TimeAsyn timeAsyn;

	private CheckBox cbRight;// 底部目录按钮
	private CheckBox cbLeft;// 底部收藏按钮
	private CheckBox cbCenter;// 底部疑点按钮

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_nian_activity);

		inflater = LayoutInflater.from(this);

		findViewById(R.id.top_left_btn).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Once handed in (or already left) the scoring finishes this screen and
						// hands on listData, so it is left alone.
						if (!isRunTime)
							return;
						// Stopping the loop lets onCancelled run now and save the remaining seconds.
						isRunTime = false;
						timeAsyn.cancel(true);
						listData.clear();
						finish();
					}
				});

		juan = getIntent().getStringExtra("juan");
		nian = getIntent().getStringExtra("nian");
		// Anything other than the first two paper names maps to "3"; e.g. juan "卷二" gives juanNum
		// "2".
		juanNum = "卷一".equals(juan) ? "1" : "卷二".equals(juan) ? "2" : "3";
		// Key under which this sitting's answers are stored; loadData, callBackBySelect and
		// EndTestSyn all use it.
		currTitle = getIntent().getStringExtra("daanTitle");
		((TextView) findViewById(R.id.top_txt)).setText(nian + "司法考试");

		leftInAnimation = AnimationUtils.loadAnimation(this, R.anim.left_in);
		leftOutAnimation = AnimationUtils.loadAnimation(this, R.anim.left_out);
		rightInAnimation = AnimationUtils.loadAnimation(this, R.anim.right_in);
		rightOutAnimation = AnimationUtils
				.loadAnimation(this, R.anim.right_out);

		viewFlipper = (ViewFlipper) findViewById(R.id.flipper);
		// 绑定底部按钮事件
		findViewById(R.id.page_left).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				turnLeft(v);
			}
		});
		findViewById(R.id.page_right).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						turnRight(v);
					}
				});
		// 绑定底部收藏，目录等
		initBottomRightCheckBox();
		initBottomCenterCheckBox();
		initBottomLeftCheckBox();
		// 两个翻页视图
		CheckScrollView topicView = (CheckScrollView) inflater.inflate(
				R.layout.checkbox_group_lay, null);
		viewFlipper.addView(topicView);// 添加一个子试图到ViewFlipper
		topicView.initView(this);
		topicView.setFlipListener(this);
		// Added first, so this is the child the flipper shows at start; loadData arranges for the
		// first topic to land here.
		flipViews[0] = topicView;

		// 两个翻页视图
		CheckScrollView topicView1 = (CheckScrollView) inflater.inflate(
				R.layout.checkbox_group_lay, null);
		viewFlipper.addView(topicView1);// 添加一个子试图到ViewFlipper
		topicView1.initView(this);
		topicView1.setFlipListener(this);
		flipViews[1] = topicView1;
		// 完成测试按钮点击事件
		findViewById(R.id.finish).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// With unanswered topics a dialog offers three ways out: cancel closes it, jxtj
				// hands in anyway, ckwwctm jumps to the first unanswered topic. With none left the
				// exam ends at once.
				int noOverCount = notOverAllTopic();
				if (noOverCount != 0) {
					View subView = inflater.inflate(R.layout.checksubmit_juan,
							null);
					((TextView) subView.findViewById(R.id.no_over_title))
							.setText("您还有" + noOverCount + "道题没有答完，是否继续?");
					final PopuDialog submitDialog = new PopuDialog(
							TestNianActivity.this);
					submitDialog.setCancelable(false);
					submitDialog.addView(subView);
					subView.findViewById(R.id.cancel).setOnClickListener(
							new OnClickListener() {

								@Override
								public void onClick(View v) {
									submitDialog.dismiss();
								}
							});
					subView.findViewById(R.id.jxtj).setOnClickListener(
							new OnClickListener() {

								@Override
								public void onClick(View v) {
									submitDialog.dismiss();
									endTest();
								}
							});
					subView.findViewById(R.id.ckwwctm).setOnClickListener(
							new OnClickListener() {

								@Override
								public void onClick(View v) {
									submitDialog.dismiss();
									// This dialog only appears when at least one topic is
									// unanswered, so this is a real unanswered index, never the
									// all-answered fallback.
									int firstUnOver = getFirstNoSelectTopic(listData);
									animShowIndex(firstUnOver);
								}
							});
					submitDialog.show();

				} else {
					// 结束测试
					endTest();
				}

			}
		});

		// Remaining seconds stored for this year and paper by an earlier onCancelled; TimeAsyn
		// counts down from this value.
		time = timeDB.getTimeByTitle(nian, juan);
		boolean isShow = getIntent().getBooleanExtra("showTime", true);
		// With showTime false the hide-clock box starts checked, so TimeAsyn publishes blank text
		// instead of the time.
		if (!isShow) {
			((CheckBox) findViewById(R.id.time_check)).setChecked(true);
		}

		timeAsyn = new TimeAsyn();
		// onPreExecute runs inside execute, so isRunTime is already true before loadData and
		// before any button can be pressed.
		timeAsyn.execute(time);
		// 加载数据
		loadData();
	}

	@Override
	public void onBackPressed() {
		// Back behaves exactly like the top-left button: it saves the time and leaves only while
		// the timer runs, and does nothing during scoring.
		findViewById(R.id.top_left_btn).performClick();
	}

	private void endTest() {
		// Handed in once only: a second tap while scoring finds the timer already gone.
		if (!isRunTime)
			return;
		isRunTime = false;
		timeAsyn.cancel(true);
		new EndTestSyn().execute();
	}

	/**
	 * Counts topics whose hasSelect is false; an empty list gives 0, which ends the exam without
	 * asking.
	 */
	private int notOverAllTopic() {
		int noSelectCount = 0;
		for (Topic tempTopic : listData) {
			if (!tempTopic.hasSelect()) {
				noSelectCount++;
			}
		}
		return noSelectCount;
	}

	/**
	 * First unanswered index, else the last index; e.g. with 3 topics and only 0 and 1 answered it
	 * returns 2, and with all three answered also 2. An empty list gives -1.
	 */
	private static int getFirstNoSelectTopic(LinkedList<Topic> tempList) {
		int count = tempList.size();
		for (int i = 0; i < count; i++) {
			if (!tempList.get(i).hasSelect()) {
				return i;
			}
		}
		return count - 1;
	}

	class EndTestSyn extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			LoadingDialog.ShowLoading(TestNianActivity.this, "计算分数中......",
					true);
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			LoadingDialog.DissLoading(TestNianActivity.this);
			finish();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// FinishNianActivity takes its topics from this shared static list, not from the
			// Intent, so the list is refilled with this sitting's Topic objects before the
			// activity starts.
			FinishNianActivity.listData.clear();
			FinishNianActivity.listData.addAll(listData);
			Intent intent = new Intent(TestNianActivity.this,
					FinishNianActivity.class);
			intent.putExtra("title", nian + juan);
			intent.putExtra("isSendToWrongDB", true);
			startActivity(intent);
			// Removes the stored answers under currTitle and the stored remaining time for this
			// year and paper.
			daanDB.deleteDaan(currTitle);
			timeDB.deleteTime(nian, juan);
			return null;
		}
	}

	class TimeAsyn extends AsyncTask<Long, String, Void> {

		/**
		 * Seconds left; written by the background loop and read by onCancelled.
		 */
		long mTime;
		TextView tvTime;
		CheckBox checkTime;

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// Stores what is left as a string, e.g. "1800" for 30 minutes, which onCreate reads
			// back through getTimeByTitle for the same year and paper.
			timeDB.updateTime(nian, juan, mTime + "");
			timeAsyn = null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isRunTime = true;
			mTime = time;
			tvTime = ((TextView) findViewById(R.id.time_txt));
			checkTime = (CheckBox) findViewById(R.id.time_check);
			// Same h:mm format as the loop, seconds not shown; e.g. 3725 s gives hours 1 and
			// minutes 62 % 60 = 2, shown as "1:02".
			long hours = time / 60 / 60;
			long minutes = time / 60 % 60;
			String mm = minutes < 10 ? "0" + minutes : minutes + "";
			tvTime.setText(hours + ":" + mm);
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Reached only when the countdown hits zero, since a cancelled task gets onCancelled
			// instead; isRunTime is still true then, so endTest hands the exam in.
			endTest();
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
			tvTime.setText(values[0]);
		}

		@Override
		protected Void doInBackground(Long... params) {
			mTime = params[0];
			// Counts down one second per pass. It stops when time runs out or when endTest or the
			// top-left button clears isRunTime.
			while (mTime > 0 && isRunTime) {
				long hours = mTime / 60 / 60;
				long minutes = mTime / 60 % 60;
				// The label is built before the decrement, so it shows the time at the start of
				// this second.
				String mm = minutes < 10 ? "0" + minutes : minutes + "";
				mTime--;
				// A checked box hides the clock by publishing an empty string while the countdown
				// keeps running.
				if (checkTime.isChecked()) {
					publishProgress("");
				} else {
					publishProgress(hours + ":" + mm);
				}

				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

	}

	private void initBottomLeftCheckBox() {
		cbLeft = (CheckBox) findViewById(R.id.check_left);

	}

	private void initBottomCenterCheckBox() {
		cbCenter = (CheckBox) findViewById(R.id.check_center);
	}

	private void initBottomRightCheckBox() {
		cbRight = (CheckBox) findViewById(R.id.check_right);
		final DirectoryView view = (DirectoryView) LayoutInflater.from(this)
				.inflate(R.layout.popu_directory, null);
		view.initView();

		final PopuDialog popupWindow = new PopuDialog(this);
		popupWindow.addView(view);
		popupWindow.setFullWindows();
		popupWindow.setCancelable(false);

		view.setCloseListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				cbRight.setChecked(false);
			}
		});
		view.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				popupWindow.dismiss();
				cbRight.setChecked(false);
				// Goes through animShowIndex, which ignores the current index and out-of-range
				// positions.
				animShowIndex(position);
			}
		});
		cbRight.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					// The directory is refreshed with the current index and answers each time it
					// opens; unchecking alone does nothing, so closing goes through the listeners
					// above, which uncheck the box.
					view.update(currentIndex, listData);
					popupWindow.show();
				}
			}
		});
	}

	private void loadData() {
		currentIndex = 0;
		listData.clear();
		listData.addAll(db.getTopicListByJuan(juanNum, nian, currTitle));
		// Pre-flips showIndex so the flip inside readyForNext brings it back: from 0 it becomes 1
		// here and 0 there, putting the first topic in flipViews[0], the child already on screen.
		showIndex = 1 - showIndex;

		boolean isForGoOn = getIntent().getBooleanExtra("isForGoOn", false);
		// When resuming, the exam opens at the first unanswered topic, or the last one if all are
		// answered.
		if (isForGoOn) {
			int firstNoselectId = getFirstNoSelectTopic(listData);
			readyForNext(firstNoselectId);
		} else {
			readyForNext(0);
		}
	}

	public void animShowIndex(int index) {
		// An index equal to the current one or out of range is ignored, which also stops paging
		// past either end.
		if (index == currentIndex || index > listData.size() - 1
				|| index < 0) {
			return;
		}
		int oldCurr = currentIndex;
		readyForNext(index);
		// A higher index plays the left animations, a lower one the right ones; with two children,
		// showNext and showPrevious both bring in the page readyForNext just filled.
		if (currentIndex > oldCurr) {
			viewFlipper.setInAnimation(leftInAnimation);
			viewFlipper.setOutAnimation(leftOutAnimation);
			viewFlipper.showNext();
		} else {
			viewFlipper.setInAnimation(rightInAnimation);
			viewFlipper.setOutAnimation(rightOutAnimation);
			viewFlipper.showPrevious();
		}
	}

	private void readyForNext(int index) {
		// Leaving the first or last topic restores the usual bar: finish hidden, next shown,
		// previous enabled. The two checks below then set the bar for the new index.
		if (currentIndex == 0 || currentIndex == listData.size() - 1) {
			findViewById(R.id.finish).setVisibility(View.GONE);
			findViewById(R.id.page_right).setVisibility(View.VISIBLE);
			findViewById(R.id.page_left).setEnabled(true);
		}
		// On a one-topic list index 0 is also the last, so both of the following blocks apply.
		if (index == listData.size() - 1) {
			findViewById(R.id.finish).setVisibility(View.VISIBLE);
			findViewById(R.id.page_right).setVisibility(View.GONE);
		}
		if (index == 0) {
			findViewById(R.id.page_left).setEnabled(false);
		}
		// 跟换视图
		showIndex = 1 - showIndex;
		currentIndex = index;
		final Topic topicCurrent = listData.get(currentIndex);
		// Only the hidden page is refilled, so the page on screen keeps its topic until the flip.
		flipViews[showIndex].resetTopic(topicCurrent);
		// 收藏
		cbLeft.setOnCheckedChangeListener(null);
		cbLeft.setChecked(topicCurrent.isCollected());
		cbLeft.setText("收藏");
		// The listener captures this topic, so later toggles change only this topic and its
		// favourite record.
		cbLeft.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				topicCurrent.setCollected(isChecked);
				if (isChecked) {
					favoriteDB.addOrUpdateFavorite(topicCurrent.getId());
				} else {
					favoriteDB.deleteFavorite(topicCurrent.getId());
				}
			}
		});

		// 疑点
		cbCenter.setOnCheckedChangeListener(null);
		cbCenter.setChecked(topicCurrent.isKink());
		cbCenter.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				topicCurrent.setKink(isChecked);
				if (isChecked) {
					kinkDB.addOrUpdateKink(topicCurrent.getId());
				} else {
					kinkDB.deleteKink(topicCurrent.getId());
				}
			}
		});

	}

	@Override
	public void showNext() {
		// Also the FlipListener callback given to both pages; past the last topic animShowIndex
		// ignores it.
		animShowIndex(currentIndex + 1);
	}

	@Override
	public void showPrevious() {
		animShowIndex(currentIndex - 1);
	}

	protected void turnLeft(View view) {
		showPrevious();
	}

	protected void turnRight(View view) {
		showNext();
	}

	@Override
	public void callBackBySelect(Topic topic) {
		// Stores the topic's current selection under currTitle and its id on each call, so answers
		// are kept while the exam runs.
		daanDB.addOrUpdateDaan(currTitle, topic.getId(), topic.getSelection());
	}
}
