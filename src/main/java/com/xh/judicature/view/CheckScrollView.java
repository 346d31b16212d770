/*
 * Scrolling question page with four option check boxes that shows a Topic and writes the user's
 * ticks back into it. initView looks up the boxes and tags them A to D. resetTopic then fills in
 * the question text, hides empty options and restores saved ticks using those tags. Each tick
 * change updates the Topic and is passed to the ISelectCallBack. In single-choice topics, checking
 * one box clears the others. If a FlipListener is set, horizontal flings wider than FLIP_WIDTH
 * pixels call showNext or showPrevious.
 */
package com.xh.judicature.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.xh.judicature.R;

import java.util.ArrayList;

/**
 * 
 * 带checkBox的页面显示
 * 
 */
public class CheckScrollView extends ScrollView implements ITopic,
		CompoundButton.OnCheckedChangeListener, GestureDetector.OnGestureListener {

	/**
	 * 所有的checkBox
	 */
	private ArrayList<CheckBox> listCheckBoxs = new ArrayList<CheckBox>();

	private TextView content;

	private CheckBox checkBoxA, checkBoxB, checkBoxC, checkBoxD;

	// 一个callBack对象
	private ISelectCallBack callBack;

	/**
	 * A null listener drops the detector too, so dispatchTouchEvent passes every event straight to
	 * the scroll view.
	 */
	public void setFlipListener(FlipListener flipListener) {
		if (flipListener == null) {
			detector = null;
			this.flipListener = null;
		} else {
			detector = new GestureDetector(this);
			this.flipListener = flipListener;
		}
	}

	private Topic mTopic;

	// 处理Topic滑动
	protected GestureDetector detector;
	private FlipListener flipListener;
	/**
	 * Horizontal distance in pixels that a fling must exceed to count as a page flip.
	 */
	private final int FLIP_WIDTH = 100;

	public CheckScrollView(Context context) {
		super(context);
	}

	public CheckScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CheckScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 初始化topic显示
	 * 
	 * @param callBack
	 */
	public void initView(ISelectCallBack callBack) {

		// 选择A
		checkBoxA = (CheckBox) findViewById(R.id.select_a);
		// These tags are the selection keys passed to the Topic's selected, removeSelected and
		// containsSelection.
		checkBoxA.setTag("A");
		checkBoxA.setOnCheckedChangeListener(CheckScrollView.this);
		listCheckBoxs.add(checkBoxA);

		// 选择B
		checkBoxB = (CheckBox) findViewById(R.id.select_b);
		checkBoxB.setTag("B");
		checkBoxB.setOnCheckedChangeListener(CheckScrollView.this);
		listCheckBoxs.add(checkBoxB);

		// 选择C
		checkBoxC = (CheckBox) findViewById(R.id.select_c);
		checkBoxC.setTag("C");
		checkBoxC.setOnCheckedChangeListener(CheckScrollView.this);
		listCheckBoxs.add(checkBoxC);

		// 选择D
		checkBoxD = (CheckBox) findViewById(R.id.select_d);
		checkBoxD.setTag("D");
		checkBoxD.setOnCheckedChangeListener(CheckScrollView.this);
		listCheckBoxs.add(checkBoxD);

		// initView must run before resetTopic or enableChooseLay, since both use the views looked
		// up here.
		content = (TextView) findViewById(R.id.content);

		// 设置回调对象
		this.callBack = callBack;
	}

	public void enableChooseLay(boolean enable) {
		  findViewById(R.id.select_group).setEnabled(enable);
		  // A disabled container still passes taps on to its boxes, so each box is set too.
		  for (CheckBox checkBox : listCheckBoxs) {
			  checkBox.setEnabled(enable);
		  }
		 }
	 
	
	

	

	/**
	 * Replaces the shown topic, and later tick changes are written into this same Topic object.
	 */
	@Override
	public void resetTopic(Topic topic) {
		mTopic = topic;

		// 每次滚动开始显示最开始，所以在这里第一时间滚动到最上面
		scrollTo(0, 0);
		// 题目
		content.setText(mTopic.getContent());

		// 选项
		if (!TextUtils.isEmpty(mTopic.getChooseA())) {
			checkBoxA.setText(mTopic.getChooseA());
			checkBoxA.setVisibility(View.VISIBLE);
		} else {
			checkBoxA.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(mTopic.getChooseB())) {
			checkBoxB.setText(mTopic.getChooseB());
			checkBoxB.setVisibility(View.VISIBLE);
		} else {
			checkBoxB.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(mTopic.getChooseC())) {
			checkBoxC.setText(mTopic.getChooseC());
			checkBoxC.setVisibility(View.VISIBLE);
		} else {
			checkBoxC.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(mTopic.getChooseD())) {
			checkBoxD.setText(mTopic.getChooseD());
			checkBoxD.setVisibility(View.VISIBLE);
		} else {
			checkBoxD.setVisibility(View.GONE);
		}

		// 将选择的值反显在上面
		for (CheckBox checkBox : listCheckBoxs) {
			// 为了避免重复调用回调函数，在进入的时候设为空值
			checkBox.setOnCheckedChangeListener(null);
			// A box is ticked exactly when the topic already holds its tag; unticked boxes are
			// cleared, so ticks from the previous topic do not carry over.
			checkBox.setChecked(mTopic.containsSelection(checkBox.getTag()
					.toString()));

			// 重新设置回调回来
			checkBox.setOnCheckedChangeListener(this);
		}

	}

	/**
	 * When a detector is set, it sees every event before the scroll view does.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (detector != null) {
			boolean result = detector.onTouchEvent(ev);

			// If the detector reports an up or cancel as unhandled, the event is swallowed and the
			// scroll view and its boxes never get it. onFling returns false after a flip, so a
			// swipe that flips the page does not also count as a tap.
			if ((ev.getAction() == MotionEvent.ACTION_CANCEL || ev.getAction() == MotionEvent.ACTION_UP)
					&& !result) {
				return false;
			}
		}

		return super.dispatchTouchEvent(ev);
	}

	

	/**
	 * Keeps the Topic's selections in step with the boxes, then reports the topic to the callback
	 * once per user change.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (mTopic == null) {
			buttonView.toggle();
			return;
		}
		String select = buttonView.getTag().toString();

		// 类型1为单选
		if (mTopic.getType() != Topic.TYPE_RADIO_BOX) {

			// 多选处理
			if (isChecked && !mTopic.containsSelection(select)) {
				// The containment checks ensure a tag is only added when absent and only removed
				// when present, so a repeated event leaves the topic unchanged.
				mTopic.selected(select);
			} else if (!isChecked && mTopic.containsSelection(select)) {
				mTopic.removeSelected(select);
			}

			callBack.callBackBySelect(mTopic);
		} else {
			// 单选处理
			if (isChecked) {
				// 遍历所有的选项，然后将其它选项设置为未选中
				for (CheckBox checkBox : listCheckBoxs) {
					// The other boxes are cleared with their listener detached, so no
					// removeSelected or callback runs for them here; only the tapped box's tag is
					// changed in the topic.
					if (checkBox != buttonView) {
						// 为了避免重复调用回调函数，在进入的时候设为空值
						checkBox.setOnCheckedChangeListener(null);
						checkBox.setChecked(false);
						// 重新设置回调回来
						checkBox.setOnCheckedChangeListener(this);
					}
				}

				if (!mTopic.containsSelection(select)) {
					mTopic.selected(select);
				}

			} else {
				// Unchecking the only ticked box in single-choice mode leaves the topic with no
				// selection.
				mTopic.removeSelected(select);
			}

			callBack.callBackBySelect(mTopic);

		}

	}

	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		boolean flipResult = false;
		// Example: a fling from x=400 to x=250 gives 150 > 100, so showNext runs; from 250 to 400
		// gives -150, so showPrevious runs.
		if (e1.getX() - e2.getX() > FLIP_WIDTH) {
			flipListener.showNext();
		} else if (e1.getX() - e2.getX() < -FLIP_WIDTH) {
			flipListener.showPrevious();
		} else {
			// A short horizontal move of 100 pixels or less returns true, so the up event is not
			// swallowed.
			flipResult = true;

		}
		return flipResult;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	/**
	 * Returning true lets a plain tap's up event through to the check boxes.
	 */
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return true;
	}
}
