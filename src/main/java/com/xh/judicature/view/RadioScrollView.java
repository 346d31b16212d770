/*
 * Shows one question with up to four radio options inside a scroll view and writes the user's
 * choice back into a Topic. initView must run after inflation and before resetTopic, since it
 * looks up the views and stores the callback. resetTopic loads a question, hides empty options and
 * restores any earlier choice with the listener detached. A later tap reaches onCheckedChanged,
 * which records the letter and notifies the callback.
 */
package com.xh.judicature.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.xh.judicature.R;

public class RadioScrollView extends ScrollView implements ITopic,
		RadioGroup.OnCheckedChangeListener {

	public RadioScrollView(Context context) {
		super(context);
	}

	public RadioScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public RadioScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private RadioGroup radioGroup;
	private RadioButton radioButtonA, radioButtonB, radioButtonC, radioButtonD;
	private Topic mTopic;
	private ISelectCallBack callBack;
	private TextView content;

	public void initView(ISelectCallBack callBack) {
		radioGroup = (RadioGroup) findViewById(R.id.select_group);
		radioButtonA = (RadioButton) findViewById(R.id.select_a);
		// The value tag (A to D) is read in onCheckedChanged; the index tag is not read in this
		// class.
		radioButtonA.setTag(R.id.select_index, 0);
		radioButtonA.setTag(R.id.select_value, "A");
		radioButtonB = (RadioButton) findViewById(R.id.select_b);
		radioButtonB.setTag(R.id.select_index, 1);
		radioButtonB.setTag(R.id.select_value, "B");
		radioButtonC = (RadioButton) findViewById(R.id.select_c);
		radioButtonC.setTag(R.id.select_index, 2);
		radioButtonC.setTag(R.id.select_value, "C");
		radioButtonD = (RadioButton) findViewById(R.id.select_d);
		radioButtonD.setTag(R.id.select_index, 3);
		radioButtonD.setTag(R.id.select_value, "D");
		content = (TextView) findViewById(R.id.content);
		this.callBack = callBack;
	}

	@Override
	public void resetTopic(Topic topic) {
		mTopic = topic;
		// Detached so clearCheck and the restored checks below neither change the topic nor fire
		// the callback.
		radioGroup.setOnCheckedChangeListener(null);
		radioGroup.clearCheck();
		RadioScrollView.this.scrollTo(0, 0);
		content.setText(mTopic.getContent());
		if (!TextUtils.isEmpty(mTopic.getChooseA())) {
			radioButtonA.setText(mTopic.getChooseA());
			radioButtonA.setVisibility(View.VISIBLE);
		} else {
			radioButtonA.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(mTopic.getChooseB())) {
			radioButtonB.setText(mTopic.getChooseB());
			radioButtonB.setVisibility(View.VISIBLE);
		} else {
			radioButtonB.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(mTopic.getChooseC())) {
			radioButtonC.setText(mTopic.getChooseC());
			radioButtonC.setVisibility(View.VISIBLE);
		} else {
			radioButtonC.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(mTopic.getChooseD())) {
			radioButtonD.setText(mTopic.getChooseD());
			radioButtonD.setVisibility(View.VISIBLE);
		} else {
			radioButtonD.setVisibility(View.GONE);
		}
		// Each letter maps to 0..3 and is used as the group's child position. The first four
		// children must therefore be the A to D buttons in order. With several stored letters, the
		// last one checked wins.
		int[] selectIndex = topic.getIndexView();
		for (int i = 0; i < selectIndex.length; i++) {
			radioGroup.check(radioGroup.getChildAt(selectIndex[i]).getId());
		}
		radioGroup.setOnCheckedChangeListener(this);
	}

	public void enableChooseLay(boolean enable) {
		RadioScrollView.this.findViewById(R.id.select_group).setEnabled(enable);
		// A disabled group still passes taps on to its buttons, so each button is set too.
		for (int i = 0; i < radioGroup.getChildCount(); i++) {
			radioGroup.getChildAt(i).setEnabled(enable);
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// clearCheck reports NO_ID; that case is ignored.
		if (checkedId != View.NO_ID) {
			String newSelect = group.findViewById(checkedId)
					.getTag(R.id.select_value).toString();
			// A letter already stored is not added again, but the callback still fires.
			if (!mTopic.containsSelection(newSelect)) {
				mTopic.selected(newSelect);
			}
			callBack.callBackBySelect(mTopic);
		}
	}
}
