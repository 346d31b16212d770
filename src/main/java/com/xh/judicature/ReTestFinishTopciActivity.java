/*
 * Practice version of the question viewer in which the user selects answers in checkbox views.
 * Whenever the user leaves a question after selecting, the selection is compared with the correct
 * answer, and a mismatch is recorded in the wrong-question table.
 */
package com.xh.judicature;

import android.os.Bundle;

import com.xh.judicature.service.CustomerDB;
import com.xh.judicature.view.CheckScrollView;
import com.xh.judicature.view.ITopic;
import com.xh.judicature.view.Topic;

import java.util.Arrays;
import java.util.HashSet;

public class ReTestFinishTopciActivity extends FinishTopicActivity implements
		ITopic.ISelectCallBack {

	/**
	 * Set by the selection callback from either view and cleared once checkTopic has compared the
	 * answer.
	 */
	private boolean isNewSelect = false;

	public ReTestFinishTopciActivity() {
		// Makes the answer popup receive true for noAction unless the intent overrides it.
		noAction = true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initCheckScrollView() {
		CheckScrollView scrollView01 = (CheckScrollView) inflater.inflate(
				R.layout.checkbox_group_lay, null);
		viewFlipper.addView(scrollView01);
		scrollView01.setFlipListener(this);
		// Registers this activity as the selection callback.
		scrollView01.initView(this);
		flipViews[0] = scrollView01;

		CheckScrollView scrollView02 = (CheckScrollView) inflater.inflate(
				R.layout.checkbox_group_lay, null);
		viewFlipper.addView(scrollView02);
		scrollView02.setFlipListener(this);
		scrollView02.initView(this);
		flipViews[1] = scrollView02;
	}

	@Override
	public void showNext() {
		// Checks before super moves currentIndex, so the question being left is the one compared.
		checkTopic();
		super.showNext();
	}

	@Override
	public void finish() {
		// Must run before super.finish, which clears listData.
		checkTopic();
		super.finish();
	}

	private void checkTopic() {
		if (isNewSelect) {
			Topic topicCurrent = listData.get(currentIndex);
			// For a correct-answer tree of A and C, this gives "[A, C]" and then "A, C", which is
			// compared as an exact string with the stored selection.
			String daanStr = Arrays.toString(topicCurrent.getDaanTree()
					.toArray());
			daanStr = daanStr.replace("[", "").replace("]", "");
			if (!daanStr.equals(topicCurrent.getSelection())) {
				HashSet<String> temp = new HashSet<String>();
				temp.add(topicCurrent.getId());
				CustomerDB.getWrongDB().addWrong(temp);
			}
			isNewSelect = false;
		}
	}

	@Override
	public void showPrevious() {
		checkTopic();
		super.showPrevious();
	}

	@Override
	public void callBackBySelect(Topic topic) {
		this.isNewSelect = true;
	}

}
