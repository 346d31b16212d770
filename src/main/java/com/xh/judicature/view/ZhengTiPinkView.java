/*
 * Drives three linked wheels from a three-level map: the first wheel lists the outer keys, the
 * second lists the keys of the map under the chosen outer key, and the third lists the keys one
 * level further down, whose string value is reported on confirm. Changing the nian wheel rebuilds
 * the juan wheel, which in turn rebuilds the ti wheel, so the three selected keys name an existing
 * entry. initView must run before update, and every map at each level must be non-empty, because
 * each wheel's selection is taken from element 0 of its key array.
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

public class ZhengTiPinkView extends LinearLayout {

	private ZhengTiPinkListener listener;
	/**
	 * Owned copy of the outer map; the key iteration order of the LinkedHashMap sets the order of
	 * the wheel items.
	 */
	private LinkedHashMap<String,LinkedHashMap<String,LinkedHashMap<String,String>>> data = new LinkedHashMap<String,LinkedHashMap<String,LinkedHashMap<String,String>>>();
	private String nian;
	private String juan;
	private String ti;
	private TextView  titleText;
	private WheelView wvNian;
	private WheelView wvJuan;
	private WheelView wvTi;
	private String title;
	/**
	 * Key arrays currently shown by the three wheels; the change listeners map a wheel index back
	 * to a key through them.
	 */
	private String[]showLeft;
	private String[]showCenter;
	private String[]showRight;

	public ZhengTiPinkView(Context context) {
		super(context);
	}

	public ZhengTiPinkView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSubmitBtnClickListener(ZhengTiPinkListener otherClickListener) {
		listener = otherClickListener;
		findViewById(R.id.surebtn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Needs a prior update with non-empty data, so that nian, juan and ti name an
				// existing entry.
				if (listener != null)
					listener.onClick(nian, juan, ti,data.get(nian).get(juan).get(ti));
			}
		});
	}

	public void setCloseListener(OnClickListener closeListener) {
		findViewById(R.id.closebtn).setOnClickListener(closeListener);
	}

	public void initView() {
		wvNian = (WheelView) findViewById(R.id.wv_nian);
		wvJuan = (WheelView) findViewById(R.id.wv_juan);
		wvTi = (WheelView) findViewById(R.id.wv_ti);

		wvNian.setVisibleItems(5);
		wvJuan.setVisibleItems(5);
		wvTi.setVisibleItems(5);

		titleText = (TextView) findViewById(R.id.title);
	}

	public void update(String title,LinkedHashMap<String,LinkedHashMap<String,LinkedHashMap<String,String>>> data ){
		this.title = title;
		// The outer map is copied into the owned map, so later changes to the caller's outer map
		// do not shift the wheels. Inner maps are shared, not copied. Empty data keeps the owned
		// map, which the wheels and the previous selection still show.
		if (data.isEmpty()) {
			titleText.setText(title);
			return;
		}
		this.data.clear();
		this.data.putAll(data);
		updateTextView();
	}

	private void updateTextView(){

		titleText.setText(title);

		if(data.isEmpty())
			return;

		ArrayList<String> nianArray = new ArrayList<String>(data.keySet());
		showLeft = nianArray.toArray(new String[nianArray.size()]);

		wvNian.setAdapter(new ArrayWheelAdapter<String>(showLeft));
		wvNian.setCurrentItem(0);

		// The selection fields are set directly here rather than left to the change listeners, so
		// a confirm right after update already finds a valid entry.
		nian = showLeft[0];

		ArrayList<String> juanArray = new ArrayList<String>(data.get(nian).keySet());
		showCenter = juanArray.toArray(new String[juanArray.size()]);

		wvJuan.setAdapter(new ArrayWheelAdapter<String>(showCenter));
		wvJuan.setCurrentItem(0);
		juan = showCenter[0];

		ArrayList<String> tiArray = new ArrayList<String>(data.get(nian).get(juan).keySet());
		showRight = tiArray.toArray(new String[tiArray.size()]);
		wvTi.setAdapter(new ArrayWheelAdapter<String>(showRight));
		wvTi.setCurrentItem(0);
		ti = showRight[0];

		wvNian.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {

				// nian must be updated before resetCenterData, which reads data.get(nian); for
				// example, moving to index 1 of keys [a, b] sets nian to b, then the juan and ti
				// wheels reload from the maps under b and both return to their first item.
				nian = showLeft[newValue];
				resetCenterData(true);

			}
		});

		wvJuan.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				juan = showCenter[newValue];
				resetRightData(true);
			}
		});

		wvTi.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				ti = showRight[newValue];
			}
		});
	}


	protected void resetCenterData(boolean isanim) {
		ArrayList<String> juanArray = new ArrayList<String>(data.get(nian).keySet());
		showCenter = juanArray.toArray(new String[juanArray.size()]);

		wvJuan.setAdapter(new ArrayWheelAdapter<String>(showCenter));

		wvJuan.setCurrentItem(0, isanim);
		// keep the selected volume and topic valid for the new year
		juan = showCenter[0];
		// Runs after juan is reset, so the ti keys come from the new juan's map.
		resetRightData(isanim);
	}

	protected void resetRightData(boolean isanim) {
		ArrayList<String> tiArray = new ArrayList<String> (data.get(nian).get(juan).keySet());
		showRight = tiArray.toArray(new String[tiArray.size()]);
		wvTi.setAdapter(new ArrayWheelAdapter<String>(showRight));
		wvTi.setCurrentItem(0, isanim);
		ti = showRight[0];
	}

	public interface ZhengTiPinkListener {
		public void onClick(String nian,String juan,String ti,String mingcheng);
	}
}
