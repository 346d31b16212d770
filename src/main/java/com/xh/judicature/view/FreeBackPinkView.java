/*
 * A picker panel with two wheels side by side, a title, a submit button and a close button.
 * initView binds the wheels and title and must run before update. update stores the title, the
 * starting indexes and two string arrays, then updateTextView loads the wheels and keeps the
 * chosen value and index of each wheel in fields. The submit button passes those four values to
 * MediaPinkListener.
 */
package com.xh.judicature.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xh.judicature.R;
import com.xh.judicature.view.picker.ArrayWheelAdapter;
import com.xh.judicature.view.picker.OnWheelChangedListener;
import com.xh.judicature.view.picker.WheelView;

public class FreeBackPinkView extends LinearLayout {
	private MediaPinkListener listener;
	private WheelView wvType;
	private WheelView wvCount;
	private String[] showLeft;
	private String[] showRight;
	private String selectedLeftValue;//选中的左边值
	private String selectedRightValue;//选中的右边值
	private int leftIndex;//左边位置
	private int rightIndex;//右边位置
	private TextView titleText;
	private String title;

	public FreeBackPinkView(Context context) {
		super(context);
	}

	public FreeBackPinkView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSubmitBtnClickListener(MediaPinkListener otherClickListener) {
		this.listener = otherClickListener;
		// The listener field is read at click time, so a null listener makes submit do nothing.
		findViewById(R.id.surebtn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (listener != null) {
					listener.onClick(selectedLeftValue, selectedRightValue, leftIndex, rightIndex);
				}
			}
		});
	}

	public void setCloseListener(OnClickListener closeListener) {
		findViewById(R.id.closebtn).setOnClickListener(closeListener);
	}

	public void initView() {
		wvType = (WheelView) findViewById(R.id.type);
		wvCount = (WheelView) findViewById(R.id.count);
		wvType.setVisibleItems(5);
		wvCount.setVisibleItems(5);
		titleText = (TextView) findViewById(R.id.title);
	}

	/**
	 * data must hold at least two arrays. data[0] feeds the left wheel, data[1] feeds the right
	 * wheel, and any further arrays are ignored. Each index must lie within its array, or the
	 * lookups in updateTextView throw.
	 */
	public void update(String title, int leftIndex, int rightIndex, String[]... data) {
		this.title = title;
		this.leftIndex = leftIndex;
		this.rightIndex = rightIndex;
		showLeft = data[0];
		showRight = data[1];
		updateTextView();
	}

	private void updateTextView() {
		titleText.setText(title);
		wvType.setAdapter(new ArrayWheelAdapter<String>(showLeft));
		wvType.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Updates the fields the submit button reports. For example, turning to item 3
				// sets leftIndex 3 and the value showLeft[3].
				leftIndex = newValue;
				selectedLeftValue = showLeft[leftIndex];
			}
		});
		// The wheels are turned to the starting indexes and the values set from them, so that a
		// submit without turning either wheel reports the items shown.
		wvType.setCurrentItem(leftIndex);
		selectedLeftValue = showLeft[leftIndex];

		wvCount.setAdapter(new ArrayWheelAdapter<String>(showRight));
		wvCount.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				rightIndex = newValue;
				selectedRightValue = showRight[rightIndex];
			}
		});
		wvCount.setCurrentItem(rightIndex);
		selectedRightValue = showRight[rightIndex];
	}

	public interface MediaPinkListener {
		public void onClick(String selectedLeftValue, String selectedRightValue, int leftIndex, int rightIndex);
	}
}
