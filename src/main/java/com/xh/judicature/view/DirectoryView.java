/*
 * A panel that shows a list of Topics as a grid of buttons, with a close button. initView must run
 * after the layout is inflated and before setOnItemClickListener or update, because those use
 * gridView and the adapter it creates. update swaps in a new list and current index, refreshes the
 * adapter and scrolls to the current item. Each cell shows the topic's index text and an image
 * when isKink is true. The cell background is blue when the topic has a selection, grey when it
 * has none, and green with white text for the current index.
 */
package com.xh.judicature.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xh.judicature.R;

import java.util.LinkedList;

public class DirectoryView extends LinearLayout {
	private LayoutInflater inflater;
	private GridView gridView;
	private GridAdapter adapter;
	/**
	 * Starting from an empty list makes getCount return 0 before the first update.
	 */
	private LinkedList<? extends Topic> data = new LinkedList<Topic>();
	private int currentIndex;

	public DirectoryView(Context context) {
		super(context);
	}

	public DirectoryView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void initView() {
		inflater = LayoutInflater.from(getContext());
		adapter = new GridAdapter();
		gridView = (GridView) findViewById(R.id.directory);
		gridView.setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener lis) {
		gridView.setOnItemClickListener(lis);
	}

	public void setCloseListener(OnClickListener closeListener) {
		findViewById(R.id.closebtn).setOnClickListener(closeListener);
	}

	public void update(int currentIndex, LinkedList<? extends Topic> newData) {
		this.currentIndex = currentIndex;
		this.data = newData;
		adapter.notifyDataSetChanged();
		// setSelection scrolls the grid so the current item is visible.
		gridView.setSelection(this.currentIndex);
	}

	class GridAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Topic getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Inflated without a parent. Recycled cells are reused, which is why every
				// property below is set on both branches.
				convertView = inflater.inflate(R.layout.directory_item, null);
			}
			Topic topic = getItem(position);
			//设置intertwining状态
			ImageView image = (ImageView) convertView.findViewById(R.id.intertwining);
			if (topic.isKink()) {
				image.setVisibility(View.VISIBLE);
			} else {
				image.setVisibility(View.GONE);
			}
			//设置btn文字
			TextView btn = (TextView) convertView.findViewById(R.id.directory_item_btn);
			btn.setText(topic.getIndex());
			//设置btn背景
			btn.setTextColor(getContext().getResources().getColor(android.R.color.black));
			if (topic.hasSelect()) {
				btn.setBackgroundResource(R.drawable.listbluebg);
			} else {
				btn.setBackgroundResource(R.drawable.listgreybg);
			}
			// Checked after the selection background, so that the current item's green overrides
			// blue or grey.
			if (currentIndex == position) {
				btn.setBackgroundResource(R.drawable.listgreenbg);
				btn.setTextColor(getContext().getResources().getColor(android.R.color.white));
			}
			return convertView;
		}
	}

}
