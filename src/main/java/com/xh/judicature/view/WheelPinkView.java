/*
 * Shows a titled single wheel of strings inside an inflated layout and reports the chosen index
 * and string when the confirm button is pressed. initView must run before update, since update
 * writes to the title and wheel that initView looks up, and setSubmitBtnClickListener and
 * setCloseListener also need the child views to exist. The wheel's change listener keeps
 * selectedIndex and selectedValue in step with the wheel, and the confirm handler reads them.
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

public class WheelPinkView extends LinearLayout {

	private WheelSelectedListener listener;
	private TextView  titleText;
	private WheelView wvValues;
	private String title;
	private String[]data;
	/**
	 * Both start at 0 and null and change only through the wheel's change listener registered in
	 * updateTextView.
	 */
	private int selectedIndex;
	private String selectedValue;

	public WheelPinkView(Context context) {
		super(context);
	}

	public WheelPinkView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSubmitBtnClickListener(WheelSelectedListener otherClickListener) {
		listener = otherClickListener;
		findViewById(R.id.surebtn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null)
					listener.onClick(selectedIndex, selectedValue);
			}
		});
	}

	public void setCloseListener(OnClickListener closeListener) {
		findViewById(R.id.closebtn).setOnClickListener(closeListener);
	}

	public void initView() {
		wvValues = (WheelView) findViewById(R.id.wheel);
		wvValues.setVisibleItems(5);
		titleText = (TextView) findViewById(R.id.title);
	}

	public void update(String title,String[]data){
		this.title = title;
		this.data = data;
		updateTextView();
	}


	private void updateTextView(){

		titleText.setText(title);

		wvValues.setAdapter(new ArrayWheelAdapter<String>(data));

		wvValues.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {

				selectedIndex = newValue;
				// Reads the array from the latest update, so the value matches the wheel's current
				// adapter.
				selectedValue = data[selectedIndex];

			}
		});

		wvValues.setCurrentItem(0);
	}

	public interface WheelSelectedListener {
		public void onClick(int index,String value);
	}
}
