/*
 * A scrollable view for one four-option question. initView binds option checkboxes A–D and answer
 * markers A–D and tags each with its letter. resetTopic then fills them from a Topic, so initView
 * must be called first. When a FlipListener is set, a GestureDetector sees every touch first, and
 * horizontal flings call showNext or showPrevious.
 */
package com.xh.judicature.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ScrollView;
import android.widget.TextView;

import com.xh.judicature.R;

import java.util.ArrayList;
import java.util.HashSet;

public class FinalCheckScrollView extends ScrollView implements ITopic, GestureDetector.OnGestureListener {
	protected GestureDetector detector;

	private ArrayList<CheckBox> listCheckBoxs = new ArrayList<CheckBox>();
	private TextView content;
	private CheckBox checkBoxA, checkBoxB, checkBoxC, checkBoxD;
	private Topic mTopic;

	private boolean showDaan;
	private View finishA, finishB, finishC, finishD;
	private ArrayList<View> listAnswer = new ArrayList<View>();
	/**
	 * The minimum horizontal travel in pixels between fling start and end that counts as a flip.
	 */
	private final int FLIP_WIDTH = 100;
	private FlipListener flipListener;

	public FinalCheckScrollView(Context context) {
		super(context);
	}

	public FinalCheckScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FinalCheckScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setFlipListener(FlipListener flipListener) {
		if (flipListener == null) {
			// Clearing the detector makes dispatchTouchEvent skip gesture handling. onFling calls
			// flipListener without a null check, so it must not run without a listener.
			this.detector = null;
			this.flipListener = null;
			return;
		}
		this.detector = new GestureDetector(this);
		this.flipListener = flipListener;
	}

	public void initView(boolean showDaan) {
		this.showDaan = showDaan;
		checkBoxA = (CheckBox) findViewById(R.id.select_a);
		// The tags are the letters looked up in containsSelection and getDaanTree, and these
		// lookups match views to a topic's data.
		checkBoxA.setTag("A");
		listCheckBoxs.add(checkBoxA);

		checkBoxB = (CheckBox) findViewById(R.id.select_b);
		checkBoxB.setTag("B");
		listCheckBoxs.add(checkBoxB);

		checkBoxC = (CheckBox) findViewById(R.id.select_c);
		checkBoxC.setTag("C");
		listCheckBoxs.add(checkBoxC);

		checkBoxD = (CheckBox) findViewById(R.id.select_d);
		checkBoxD.setTag("D");
		listCheckBoxs.add(checkBoxD);

		content = (TextView) findViewById(R.id.content);

		finishA = findViewById(R.id.final_a);
		finishA.setTag("A");
		listAnswer.add(finishA);

		finishB = findViewById(R.id.final_b);
		finishB.setTag("B");
		listAnswer.add(finishB);

		finishC = findViewById(R.id.final_c);
		finishC.setTag("C");
		listAnswer.add(finishC);

		finishD = findViewById(R.id.final_d);
		finishD.setTag("D");
		listAnswer.add(finishD);

	}

	@Override
	public void resetTopic(Topic topic) {
		mTopic = topic;
		// Scrolls back to the top so a new topic never opens at the previous topic's scroll
		// position.
		scrollTo(0, 0);
		content.setText(mTopic.getContent());
		// An option with null or empty text is hidden. A topic with only A and B filled shows two
		// boxes.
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
		// The checked state comes from the topic's stored selections, and this applies to hidden
		// boxes too.
		for (CheckBox checkBox : listCheckBoxs) {
			checkBox.setChecked((mTopic.containsSelection(checkBox.getTag().toString())));
		}

		// When showDaan is false, the answer markers are left as they are. Otherwise only the
		// letters in getDaanTree show, with the rightbg background.
		if (showDaan) {
			HashSet<String> ownAnswer = mTopic.getDaanTree();
			for (View answerView : listAnswer) {
				boolean hasRight = ownAnswer.contains(answerView.getTag().toString());
				if (hasRight) {
					answerView.setVisibility(View.VISIBLE);
					if (hasRight) {
						answerView.setBackgroundResource(R.drawable.rightbg);
					}
				} else {
					answerView.setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (detector != null) {
			boolean result = detector.onTouchEvent(ev);
			// On UP or CANCEL, if the detector did not handle the event, it is withheld from the
			// ScrollView and false is returned. onFling returns false after a flip, so a flipping
			// fling's UP is not passed on.
			if (ev.getAction() == MotionEvent.ACTION_CANCEL || ev.getAction() == MotionEvent.ACTION_UP) {
				if (result == false) {
					return false;
				}
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return true;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		boolean result = false;
		// Start x minus end x is the leftward travel. From 400 to 250 gives 150 > 100, so
		// showNext. From 250 to 400 gives −150, so showPrevious. From 300 to 250 gives 50, so no
		// flip and true.
		if (e1.getX() - e2.getX() > FLIP_WIDTH) {
			flipListener.showNext();
		} else if (e1.getX() - e2.getX() < -FLIP_WIDTH) {
			flipListener.showPrevious();
		} else {
			result = true;
		}
		return result;
	}
}
