/*
 * A two-wheel picker: the left wheel lists the keys of a map, and the right wheel lists labels of
 * the AudioBean entries stored under the chosen key. initView must run before update, because
 * update writes into the wheels and title view that initView looks up. update stores the title,
 * map and starting indices, builds the left labels, then fills both wheels and attaches listeners
 * that keep the selected key, entry and indices current. The submit button reports that selection
 * to a MediaPinkListener.
 */
package com.xh.judicature.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xh.judicature.R;
import com.xh.judicature.model.AudioBean;
import com.xh.judicature.view.picker.ArrayWheelAdapter;
import com.xh.judicature.view.picker.OnWheelChangedListener;
import com.xh.judicature.view.picker.WheelView;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Set;

public class MediaPinkView extends LinearLayout {
	private WheelView wvCount;
	private WheelView wvType;

	/**
	 * These selection fields are what submit reports; the wheel listeners and resetRightData keep
	 * them current.
	 */
	private String selectedLeftValue;
	private int leftIndex;
	private int rightIndex;
	private AudioBean selectedRightValue;

	private String[] showLeft;
	private String[] showRight;

	private String title;
	private TextView titleText;
	/**
	 * LinkedHashMap keeps insertion order, so a left wheel index maps to the key at the same
	 * position in iteration order.
	 */
	private LinkedHashMap<String, LinkedList<AudioBean>> data = new LinkedHashMap<String, LinkedList<AudioBean>>();

	public MediaPinkView(Context context) {
		super(context);
	}

	public MediaPinkView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private MediaPinkListener listener;

	/**
	 * findViewById searches this view's children, so the layout holding surebtn must already be
	 * inflated under it.
	 */
	public void setSubmitBtnClickListener(MediaPinkListener otherClickListener) {
		listener = otherClickListener;
		findViewById(R.id.surebtn).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(listener != null)
							listener.onClick(selectedLeftValue, selectedRightValue, leftIndex, rightIndex);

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

	public void update(String title, LinkedHashMap<String, LinkedList<AudioBean>> data, int leftIndex, int rightIndex) {
		this.title = title;
		this.data = data;
		this.leftIndex= leftIndex;
		this.rightIndex= rightIndex;
		initShowItems();
		updateTextView();
	}

	// 初始化界面上数据显示
	private void initShowItems() {

		// Example: {"A":[a1,a2], "B":[b1]} gives showLeft ["A","B"], and leftIndex 1 then selects
		// "B".
		Set<String> leftKeys = data.keySet();
		showLeft = new String[leftKeys.size()];
		int i = 0;
		for (String leftItem : leftKeys) {
			showLeft[i++] = leftItem;
		}
	}

	// 初始化左右边数据并添加滚动监听
	private void updateTextView() {

		titleText.setText(title);
		wvType.setAdapter(new ArrayWheelAdapter<String>(showLeft));

		// Turning the left wheel reloads the right wheel for the new key and moves it, animated,
		// to its first entry.
		wvType.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				leftIndex = newValue;
				resetRightData(true, 0);
			}
		});
		// With an empty map nothing is selected and the right wheel gets no adapter; otherwise
		// leftIndex must lie within showLeft.
		if (showLeft.length != 0) {
			selectedLeftValue = showLeft[leftIndex];
			wvCount.addChangingListener(new OnWheelChangedListener() {
				public void onChanged(WheelView wheel, int oldValue, int newValue) {
					rightIndex = newValue;
					// Reads from the list of selectedLeftValue, which resetRightData sets before
					// it swaps the right adapter.
					selectedRightValue = data.get(selectedLeftValue).get(newValue);
				}
			});
			wvType.setCurrentItem(leftIndex);
			resetRightData(false, rightIndex);
		}
	}

	/**
	 * 更新右边数据
	 */
	protected void resetRightData(boolean isanim, int rightIndex) {
		// The rightIndex parameter shadows the field, so the field keeps its old value here.
		// Example, continuing the map above: leftIndex 1 and rightIndex 0 give showRight holding
		// b1's label and selectedRightValue b1.
		selectedLeftValue = showLeft[leftIndex];
		initRightItems(data.get(selectedLeftValue));
		wvCount.setAdapter(new ArrayWheelAdapter<String>(showRight));
		wvCount.setCurrentItem(rightIndex, isanim);
		// rightIndex must be inside this list, because LinkedList.get throws
		// IndexOutOfBoundsException otherwise. An empty list leaves no right value.
		selectedRightValue = showRight.length == 0 ? null : data.get(selectedLeftValue).get(rightIndex);
	}

	/**
	 * Labels follow list order, so a right wheel index equals the AudioBean's index in the list. A
	 * null list would throw in size().
	 */
	private void initRightItems(LinkedList<AudioBean> audioList) {
		showRight = new String[audioList.size()];
		int i = 0;
		for (AudioBean audio : audioList) {
			showRight[i++] = audio.getFileorinameLabel();
		}
	}
	
	
	public interface MediaPinkListener {
		void onClick(String leftText, AudioBean right, int leftIndex, int rightIndex);
	}
}
