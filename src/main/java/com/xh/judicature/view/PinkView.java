/*
 * A linked two-wheel picker. Map keys "1", "2" and "3" appear on the left as volume labels, and
 * each key's integer caps the question counts (6, 9, 15) offered on the right. initView must run
 * before update. update builds the left labels, centers the left wheel and fills the right wheel
 * through resetRightData. resetRightData runs again whenever the left wheel turns, re-centering
 * the right wheel. Submit reports the chosen key, count and both display strings.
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

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;

public class PinkView extends LinearLayout {
	private WheelView wvCount;
	private WheelView wvType;

	private Integer selectedCount;
	private String selectedType;
	private String selectedShowType;
	private String selectedShowCount;
	
	private String[] showLeft;
	private String[] showRight;
	private String title;
	private TextView titleText;

	/**
	 * Maps each volume key to the largest question count allowed for it.
	 */
	private LinkedHashMap<String, Integer> data = new LinkedHashMap<String, Integer>();

	private LinkedList<String> leftData = new LinkedList<String>();
	private ArrayList<Integer> rightData = new ArrayList<Integer>();

	public PinkView(Context context) {
		super(context);
	}

	public PinkView(Context context, AttributeSet attrs) {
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
							listener.onClick(v, selectedType, selectedCount, selectedShowType, selectedShowCount);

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
	 * 设置二级联动视图
	 */
	public void initView() {
		wvType = (WheelView) findViewById(R.id.type);
		wvCount = (WheelView) findViewById(R.id.count);
		wvType.setVisibleItems(5);
		wvCount.setVisibleItems(5);
		titleText = (TextView) findViewById(R.id.title);
	}

	/*
	 * 更新二级联动视图数据
	 * 
	 * @param title 标题
	 * @param data 数据，第一个wheel从键的数据，第二个wheel为指定键的值。
	 */
	public void update(String title,
			LinkedHashMap<String, Integer> data) {
		this.title = title;
		this.data = data;
		initShowItems();
		updateTextView();
	}

	// 初始化界面上数据显示
	private void initShowItems() {
		leftData.clear();
		leftData.addAll(data.keySet());
		showLeft = new String[leftData.size()];
		for(int i = 0; i < leftData.size(); i++){
			// Only keys "1", "2" and "3" get a label; any other key leaves a null entry in
			// showLeft.
			if(leftData.get(i).equals("1")){//1, 2, 3
				showLeft[i] = "卷一";
			}else if(leftData.get(i).equals("2")){
				showLeft[i] = "卷二";
			}else if(leftData.get(i).equals("3")){
				showLeft[i] = "卷三";
			}
		}
	}

	// 获得右边表的数据
	private void getRightBymax(int max) {
		// Each count is inserted at the front, in descending order, so the list ends up ascending.
		// Example: max 10 gives [6, 9] and labels "6题", "9题"; a max below 6 gives an empty list.
		rightData.clear();
		if (max >= 15) {
			rightData.add(0, 15);
		}
		if (max >= 9) {
			rightData.add(0, 9);
		}
		if (max >= 6) {
			rightData.add(0, 6);
		}
		showRight = new String[rightData.size()];
		for(int i =0 ; i < showRight.length; i++){
			showRight[i] = String.valueOf(rightData.get(i)) + "题";
		}
	}

	// 初始化左右边数据并添加滚动监听
	private void updateTextView() {

		titleText.setText(title);
		wvType.setAdapter(new ArrayWheelAdapter<String>(showLeft));
		
		wvType.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				resetRightData(newValue, true);
			}
		});
		// Picks the middle item: 3 items give floor(1.5) = 1, 2 give 1 and 1 gives 0. An empty map
		// makes leftData.get throw.
		int typeCurrent = (int) Math.floor(wvType.getAdapter().getItemsCount() / 2.0);
		selectedType = leftData.get(typeCurrent);
		selectedShowType = showLeft[typeCurrent];
		
		wvCount.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				selectedCount = rightData.get(newValue);
				selectedShowCount = showRight[newValue];
			}
		});
		
		// resetRightData is called directly so the count fields are filled without waiting on a
		// wheel event.
		wvType.setCurrentItem(typeCurrent);
		resetRightData(typeCurrent, false);
	}

	/**
	 * 更新右边数据
	 * 
	 * @param newValue 左边选中的位置
	 * @param isanim 右边滚动是否需要动画
	 */
	protected void resetRightData(int newValue, boolean isanim) {
		// Example: max 15 gives [6, 9, 15], and the center index 1 selects 9. A key mapped to null
		// fails when it is unboxed, and a max below 6 makes rightData.get throw
		// IndexOutOfBoundsException.
		selectedType = leftData.get(newValue);
		selectedShowType = showLeft[newValue];
		getRightBymax(data.get(selectedType));
		wvCount.setAdapter(new ArrayWheelAdapter<String>(showRight));
		int countCurrent = (int) Math.floor(wvCount.getAdapter().getItemsCount() / 2.0);
		wvCount.setCurrentItem(countCurrent, isanim);
		selectedCount = rightData.get(countCurrent);
		selectedShowCount = showRight[countCurrent];
	}

	/*
	 * 二级联动视图监听事件
	 */
	public interface PinkListener {
		/*
		 * @param type 第一个wheel选择值
		 * @param count 第二个wheel选择值
		 */
		void onClick(View v, String type, Integer count, String showType, String showCount);
	}
}
