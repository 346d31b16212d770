/*
 * A single-wheel picker over a map whose values are shown and whose keys are returned. initView
 * must run before update. update copies the keys in map order into leftData and the matching
 * values into showLeft, fills the wheel and resets the selection to the first entry. Submit passes
 * the selected key and shown value to a PinkListener.
 */
package com.xh.judicature.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.xh.judicature.R;
import com.xh.judicature.view.picker.ArrayWheelAdapter;
import com.xh.judicature.view.picker.OnWheelChangedListener;
import com.xh.judicature.view.picker.WheelView;

import java.util.LinkedHashMap;
import java.util.LinkedList;

public class PinkTypeView extends LinearLayout {
	private WheelView wvType;

	private String selectedType;
	private String selectedShowType;
	
	private String[] showLeft;

	private LinkedHashMap<String, String> data = new LinkedHashMap<String, String>();

	/**
	 * Index i of leftData holds the key whose display value is at showLeft[i].
	 */
	private LinkedList<String> leftData = new LinkedList<String>();

	public PinkTypeView(Context context) {
		super(context);
	}

	public PinkTypeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private PinkListener listener;

	/*
	 * 为确认按钮提供点击事件
	 * 
	 * @param otherClickListener
	 */
	public void setSubmitBtnClickListener(PinkListener otherClickListener) {
		listener = otherClickListener;
		findViewById(R.id.surebtn).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(listener != null)
							listener.onClick(v, selectedType, selectedShowType);

					}
				});
	}

	/*
	 * 为关闭按钮提供点击事件
	 * 
	 * @param closeListener
	 */
	public void setCloseListener(OnClickListener closeListener) {
		findViewById(R.id.closebtn).setOnClickListener(closeListener);
	}

	/*
	 * 设置滚轮视图
	 */
	public void initView() {
		wvType = (WheelView) findViewById(R.id.type);
		wvType.setVisibleItems(5);
	}

	/*
	 * 更新滚轮视图数据
	 */
	public void update(LinkedHashMap<String, String> data) {
		this.data = data;
		initShowItems();
		updateTextView();
	}

	// 初始化界面上数据显示
	private void initShowItems() {
		// Cleared first so a repeated update does not append to old keys.
		leftData.clear();
		leftData.addAll(data.keySet());
		showLeft = new String[leftData.size()];
		for (int i = 0; i < leftData.size(); i++) {
			showLeft[i] = data.get(leftData.get(i));
		}
	}

	// 初始化数据并添加滚动监听
	private void updateTextView() {

		wvType.setAdapter(new ArrayWheelAdapter<String>(showLeft));
		
		// Keeps the key and the display value at the same wheel index.
		wvType.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				selectedType = leftData.get(newValue);
				selectedShowType = showLeft[newValue];
			}
		});
		
		// The selection always restarts at index 0; an empty map makes leftData.get throw
		// IndexOutOfBoundsException.
		int typeCurrent = 0;
		selectedType = leftData.get(typeCurrent);
		selectedShowType = showLeft[typeCurrent];
		wvType.setCurrentItem(0, true);
	}

	/*
	 * 滚轮视图监听事件
	 */
	public interface PinkListener {
		/*
		 * @param type 选中的键
		 * @param showType 选中的显示值
		 */
		void onClick(View v, String type, String showType);
	}
}
