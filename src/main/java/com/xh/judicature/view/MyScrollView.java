/*
 * A ScrollView that checks its position after every scroll change. It tells a registered
 * OnScrollListener only when it has scrolled away from the top and reached the bottom; the other
 * cases just print a log line.
 */
package com.xh.judicature.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView{

	private OnScrollListener mListener;
	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		isTopOrBottom();
	}



	public void setOnScrollListener(OnScrollListener onScrollListener) {
		this.mListener = onScrollListener;
	}

	public interface OnScrollListener {
		public void onScroll(MyScrollView s);
	}

	/**
	 * A position is at the bottom when scrollY + height reaches the scroll range. Example: height
	 * 800 and range 2000 give bottom at scrollY 1200. A scrollY of 0 counts as the top even when
	 * the content is shorter than the view.
	 */
	private void isTopOrBottom() {
		if (getScrollY() == 0) {
			if (getScrollY() + computeVerticalScrollRange() < getHeight()) {
				System.out.println("------\u5a0c\u2103\u6e41\u9352\u7248\u6e36\u6d93\u5b2b\u67df--11----");
			} else {
				System.out.println("------\u5a0c\u2103\u6e41\u9352\u7248\u6e36\u6d93\u5a43\u67df------");
			}
		} else if (getScrollY() + getHeight() >= computeVerticalScrollRange()) {
			if(mListener!=null){
				mListener.onScroll(this);
			}
			System.out.println("------\u5a4a\u6c2c\u59e9\u9352\u7248\u6e36\u6d93\u5b2b\u67df------");
		} else {
			System.out.println("------\u5a0c\u2103\u6e41\u9352\u7248\u6e36\u6d93\u5b2b\u67df---22---");
		}
	}
}
