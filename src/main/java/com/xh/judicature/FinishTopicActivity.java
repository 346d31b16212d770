/*
 * Shows the exam questions held in the static listData one at a time, using two reusable question
 * views inside a ViewFlipper. readyForNext switches showIndex between 0 and 1 and loads the target
 * question into that view. It also sets which page buttons are enabled and binds the favorite
 * checkbox to that question. animShowIndex then animates the flipper forward or backward. The
 * right checkbox opens a full-window popup with the current question's answer, explanation and
 * knowledge point, and the top-right button starts a post that quotes the question. loadData reads
 * listData during onCreate, and finish clears it.
 */
package com.xh.judicature;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.xh.judicature.bbs.BBSCreateAActivity;
import com.xh.judicature.kaodian.KaoDianListActivity;
import com.xh.judicature.service.CustomerDB;
import com.xh.judicature.service.FavoriteDB;
import com.xh.judicature.service.SystemDB;
import com.xh.judicature.view.AnswerView;
import com.xh.judicature.view.FinalCheckScrollView;
import com.xh.judicature.view.FlipListener;
import com.xh.judicature.view.ITopic;
import com.xh.judicature.view.PopuDialog;
import com.xh.judicature.view.Topic;

import java.util.LinkedList;

/**
 * 考试业务
 * 
 */
public class FinishTopicActivity extends BaseActivity implements FlipListener {

	// 下一页动画
	private Animation leftInAnimation;
	private Animation leftOutAnimation;
	// 上一页动画
	private Animation rightInAnimation;
	private Animation rightOutAnimation;

	/**
	 * Shared static question list, filled before this activity starts; every currentIndex lookup
	 * reads it, and finish empties it.
	 */
	public static LinkedList<Topic> listData = new LinkedList<Topic>();

	protected ViewFlipper viewFlipper;

	protected GestureDetector detector;

	/** 当前索引 */
	protected int currentIndex = 0;
	/** 展示索引 */
	protected int showIndex = 0;

	protected LayoutInflater inflater;

	/**
	 * Screen size in pixels with the status bar height taken off the height; used only to size the
	 * answer popup.
	 */
	int displayWidth, displayHeight;
	/**
	 * 题
	 */
	protected ITopic[] flipViews = new ITopic[2];

	private CheckBox cbRight, cbLeft;

	private FavoriteDB favoriteDB = CustomerDB.getFavoriteDB();

	/**
	 * Fallback for the intent's "noAction" extra when the answer popup is filled; subclasses may
	 * set it in their constructor.
	 */
	protected boolean noAction = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.final_activity);
		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);

		int statusBarHeight = frame.top;

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		displayWidth = dm.widthPixels;
		displayHeight = dm.heightPixels - statusBarHeight;
		inflater = LayoutInflater.from(this);

		String title = getIntent().getStringExtra("title");
		((TextView) findViewById(R.id.top_txt)).setText(title);
		findViewById(R.id.top_left_btn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		TextView tvRight = ((TextView) findViewById(R.id.top_right_btn));
		// A true "nofutie" extra hides the top-right post button entirely.
		boolean noFutie = getIntent().getBooleanExtra("nofutie", false);
		if (noFutie) {
			tvRight.setVisibility(View.GONE);
		} else {
			tvRight.setText("附帖");
			tvRight.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Re-reads the current question from the system database by id so the quote
					// title can carry year, paper label and number, e.g. "2010年 卷一第5题" built from
					// the format below.
					Topic topic = SystemDB.getFengNianDB().getTopic(
							listData.get(currentIndex).getId());
					startActivity(new Intent(FinishTopicActivity.this,
							BBSCreateAActivity.class).putExtra("witch", 0)
							.putExtra("quoteid",
									topic.getId() + "")
							.putExtra(
									"quoteTitle",
									String.format("%s年 %s第%s题",
											topic.getNianfen(),
											topic.getJuanlabel(),
											topic.getIndex())));
				}
			});
		}
		leftInAnimation = AnimationUtils.loadAnimation(this, R.anim.left_in);
		leftOutAnimation = AnimationUtils.loadAnimation(this, R.anim.left_out);
		rightInAnimation = AnimationUtils.loadAnimation(this, R.anim.right_in);
		rightOutAnimation = AnimationUtils
				.loadAnimation(this, R.anim.right_out);

		viewFlipper = (ViewFlipper) findViewById(R.id.flipper);

		findViewById(R.id.page_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				turnLeft(v);
			}
		});
		findViewById(R.id.page_right).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						turnRight(v);
					}
				});

		// 右边复选框
		initBottomRightCheckBox();
		// 左边复选框
		initBottomLeftCheckBox();
		// Must run before loadData, because readyForNext writes into flipViews and needs cbLeft,
		// which initBottomLeftCheckBox set just above.
		initCheckScrollView();
		// 显示起始题目
		loadData();
	}

	@Override
	public void finish() {
		// The shared list is cleared right after super.finish, so any override that still needs
		// listData must read it before calling this.
		super.finish();
		FinishTopicActivity.listData.clear();
	}

	protected void initCheckScrollView() {

		// Answers are shown by default unless the intent passes false.
		boolean showDaan = getIntent().getBooleanExtra("showDaan",
				true);

		FinalCheckScrollView scrollView01 = (FinalCheckScrollView) inflater
				.inflate(R.layout.final_group_lay, null);
		// Both pages are added in the same order as flipViews, so flipper child 0 is flipViews[0]
		// and child 1 is flipViews[1].
		viewFlipper.addView(scrollView01);
		scrollView01.initView(showDaan);
		scrollView01.setFlipListener(this);
		flipViews[0] = scrollView01;

		FinalCheckScrollView scrollView02 = (FinalCheckScrollView) inflater
				.inflate(R.layout.final_group_lay, null);
		viewFlipper.addView(scrollView02);
		scrollView02.initView(showDaan);
		scrollView02.setFlipListener(this);
		flipViews[1] = scrollView02;
	}

	/**
	 * 初始化左下角复选框
	 */
	private void initBottomLeftCheckBox() {
		cbLeft = (CheckBox) findViewById(R.id.check_left);
	}

	/**
	 * 初始化右下角复选框 弹出要显示的视图
	 */
	private void initBottomRightCheckBox() {

		cbRight = (CheckBox) findViewById(R.id.check_right);
		// The popup and its view are built once and refilled on every check; being non-cancelable,
		// it closes only through the close listener, which also unchecks the box so the next tap
		// reopens it.
		AnswerView view = (AnswerView) LayoutInflater.from(this).inflate(R.layout.popu_answer,
				null);
		view.setLayoutParams(new LinearLayout.LayoutParams(displayWidth, displayHeight));
		final PopuDialog popupWindow = new PopuDialog(FinishTopicActivity.this,
				findViewById(R.id.bottom_lay));
		popupWindow.addView(view);
		popupWindow.setFullWindows();
		popupWindow.setCancelable(false);
		view.setCloseListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				cbRight.setChecked(false);
			}
		});
		view.setKaoDianListener(new AnswerView.KaoDianListener() {

			@Override
			public void onClick(View v, String _kaodian) {
				FinishTopicActivity.this.startActivity(new Intent(FinishTopicActivity.this,
						KaoDianListActivity.class).setFlags(
						Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra(
						"kaodian", _kaodian));
			}
		});
		cbRight.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Only the checked transition acts; unchecking does not touch the popup.
				if (isChecked) {
					Topic currObj = listData.get(currentIndex);
					view.update(currObj.getDaan(), currObj.getJiexi(),
							currObj.getKaodian(),
							getIntent().getBooleanExtra(
									"noAction", noAction));
					popupWindow.show();
				}
			}
		});

	}

	/**
	 * 显示起始题目
	 */
	private void loadData() {
		currentIndex = 0;
		// Together with the toggle inside readyForNext, this puts the first question into
		// flipViews[0], the flipper's initially shown child: showIndex 0 becomes 1 here and then 0
		// again.
		showIndex = 1 - showIndex;
		readyForNext(getIntent().getIntExtra("index", 0));
	}

	public void animShowIndex(int index) {
		// Requests for the current index or outside 0..size-1 are ignored, so stepping past either
		// end does nothing.
		if (index != currentIndex && index <= listData.size() - 1
				&& index >= 0) {
			int oldCurr = currentIndex;
			readyForNext(index);

			// The direction is read after readyForNext has updated currentIndex; with only two
			// children, showNext and showPrevious both reveal the other view, and only the
			// animation differs.
			if (currentIndex > oldCurr) { // 下一页
				viewFlipper.setInAnimation(leftInAnimation);
				viewFlipper.setOutAnimation(leftOutAnimation);
				viewFlipper.showNext();
			} else { // 上一页
				viewFlipper.setInAnimation(rightInAnimation);
				viewFlipper.setOutAnimation(rightOutAnimation);
				viewFlipper.showPrevious();
			}
		}
	}

	private void readyForNext(int index) {
		// Both buttons are re-enabled when leaving an end, then disabled again for the new
		// position. With size 5, moving from 4 to 3 re-enables both and disables neither; with
		// size 1, index 0 disables both.
		if (currentIndex == 0 || currentIndex == listData.size() - 1) {
			findViewById(R.id.page_right).setEnabled(true);
			findViewById(R.id.page_left).setEnabled(true);
		}
		if (index == listData.size() - 1) {
			findViewById(R.id.page_right).setEnabled(false);
		}
		if (index == 0) {
			findViewById(R.id.page_left).setEnabled(false);
		}
		showIndex = 1 - showIndex;
		currentIndex = index;
		final Topic topicCurrent = listData.get(currentIndex);
		// Fills the hidden view before the flipper animates it in.
		flipViews[showIndex].resetTopic(topicCurrent);// 重新加载题目数据
		// 左边收藏check监听
		cbLeft.setOnCheckedChangeListener(null);
		cbLeft.setChecked(topicCurrent.isCollected());
		cbLeft.setText("收藏");
		cbLeft.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				topicCurrent.setCollected(isChecked);
				// Reads the list again, which gives the same question as topicCurrent because this
				// listener is replaced on every navigation.
				Topic topic = listData.get(currentIndex);
				if (isChecked) {
					// 将题目添加至收藏题目表中
					favoriteDB.addOrUpdateFavorite(topic.getId());
				} else {
					// 将题目从收藏题目表中删除
					favoriteDB.deleteFavorite(topic.getId());
				}
			}
		});
	}

	@Override
	public void showNext() {
		// FlipListener callback from the question views, also reached through the page buttons;
		// animShowIndex drops out-of-range targets.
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
}
