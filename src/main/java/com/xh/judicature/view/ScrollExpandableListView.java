/*
 * Works with its nested adapter so only one group is open at a time, with one child per group. The
 * adapter's expand and collapse hooks keep the list's expandedPosition up to date. The list uses
 * that position to decide touch handling: while a group is open, it stops intercepting touches, so
 * the child content receives the whole gesture.
 */
package com.xh.judicature.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * Expandable list that keeps at most one group open. expandedPosition is -1 when none is open.
 */
public class ScrollExpandableListView extends ExpandableListView {

	private int expandedPosition = -1;

	public void setExpandedPosition(int expandedPosition) {
		this.expandedPosition = expandedPosition;
	}

	public int getExpandedPosition() {
		return expandedPosition;
	}

	public ScrollExpandableListView(Context context) {
		super(context);
	}

	public ScrollExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollExpandableListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// With no group open (-1) the normal interception runs; otherwise it returns false so
		// child views get every event.
		return expandedPosition == -1 ? super.onInterceptTouchEvent(ev) : false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return super.onTouchEvent(ev);
	}

	public static abstract class ScrollExpandableAdapter extends
			BaseExpandableListAdapter {

		private ScrollExpandableListView lv;

		public ScrollExpandableAdapter(ScrollExpandableListView lv) {
			this.lv = lv;
		}

		@Override
		public final void onGroupExpanded(int groupPosition) {
			// The position is recorded after the previous group is collapsed, so it always ends at
			// the newly opened group.
			int toClose = lv.getExpandedPosition();
			if (toClose != -1) {
				lv.collapseGroup(toClose);
			}
			lv.setExpandedPosition(groupPosition);
		}

		@Override
		public final void onGroupCollapsed(int groupPosition) {
			// Clears only when the recorded group is the one collapsing.
			if (lv.getExpandedPosition() == groupPosition) {
				lv.setExpandedPosition(-1);
			}
		}

		@Override
		public final int getChildrenCount(int groupPosition) {
			// Final, so every group has exactly one child.
			return 1;
		}
	}

}
