/*
 * Displays an inflated popup layout either as a full-width sheet at the bottom of the screen, or
 * as a floating box beside a target view or at given coordinates. The constructors inflate the
 * layout hidden and record the display size minus the status bar. setFullWindows must be called
 * before the dialog is first shown, because onCreate reads the flag. In popup mode, show() defers
 * positioning until the content has been laid out and only then reveals it. setView and addView
 * fill the inner group.
 */
package com.xh.judicature.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.xh.judicature.R;

public class PopuDialog extends AlertDialog {

	public static final int DIRECTION_LEFT_TOP = 1;
	public static final int DIRECTION_LEFT_BOTTOM = 2;
	public static final int DIRECTION_RIGHT_TOP = 3;
	public static final int DIRECTION_RIGHT_BOTTOM = 4;

	private boolean hasLocation = false;
	private int[] targetViewLocation = new int[2];
	private View contentView;
	private int x, y;
	private View targetView;
	private int bgDirection;
	private ViewGroup vGroup;
	private boolean isFull;

	/**
	 * Picks the corner by comparing the target's position with half the screen size. On a
	 * 1080x1920 screen, a target at (800, 300) gives 800 >= 540 and 300 < 960, so RIGHT_TOP. A
	 * value exactly at the midpoint counts as right or bottom.
	 */
	private int checkTypeByLocation() {
		WindowManager wManager = (WindowManager) getContext()
				.getSystemService(Context.WINDOW_SERVICE);
		int wWidth = wManager.getDefaultDisplay().getWidth();
		int wHeight = wManager.getDefaultDisplay().getHeight();
		int tempType;

		if (targetViewLocation[0] < wWidth / 2) {
			if (targetViewLocation[1] < wHeight / 2) {
				tempType = DIRECTION_LEFT_TOP;
			} else {
				tempType = DIRECTION_LEFT_BOTTOM;
			}
		} else {
			if (targetViewLocation[1] < wHeight / 2) {
				tempType = DIRECTION_RIGHT_TOP;
			} else {
				tempType = DIRECTION_RIGHT_BOTTOM;
			}
		}
		return tempType;
	}

	/**
	 * Walks up the parent chain recursively and returns the outermost activity, which becomes the
	 * dialog's context.
	 */
	private static Context getTopContext(Activity activity) {
		return activity.getParent() != null ? getTopContext(activity
				.getParent()) : activity;
	}

	public PopuDialog(Activity context) {
		super(getTopContext(context));
		contentView = LayoutInflater.from(context)
				.inflate(R.layout.popu_lay, null);
		// Kept invisible until show() has placed the window, so the box never appears at a default
		// position first.
		contentView.setVisibility(View.INVISIBLE);
		vGroup = (ViewGroup) contentView.findViewById(R.id.pop_lay);
		Rect frame = new Rect();
		context.getWindow().getDecorView()
				.getWindowVisibleDisplayFrame(frame);
		// The top of the visible frame is the status bar height; it is subtracted from the height
		// below. For example, 1920 - 75 = 1845.
		int statusBarHeight = frame.top;

		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		displayWidth = dm.widthPixels;
		displayHeight = dm.heightPixels - statusBarHeight;
	}

	public PopuDialog(Activity context, View targetView) {
		this(context);
		this.targetView = targetView;
	}

	/**
	 * Any direction outside 1..4, including the default 0, is replaced in show() by
	 * checkTypeByLocation.
	 */
	public PopuDialog(Activity context, View targetView, int direction) {
		this(context);
		this.targetView = targetView;
		this.bgDirection = direction;
	}

	/**
	 * With hasLocation set, the target is never measured; locX and locY are used as given, with
	 * top-left gravity.
	 */
	public PopuDialog(Activity context, View targetView, int locX, int locY) {
		this(context);
		this.targetView = targetView;
		x = locX;
		y = locY;
		hasLocation = true;
	}

	public PopuDialog(Activity context, int locX, int locY) {
		this(context);
		x = locX;
		y = locY;
		hasLocation = true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(contentView);
		// Full mode pins the window to the bottom-left corner at display size, so it fills the
		// screen below the status bar.
		if (isFull) {
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			Window dialogWindow = getWindow();
			dialogWindow.setGravity(Gravity.LEFT | Gravity.BOTTOM);
			lp.width = displayWidth; // 宽度
			lp.height = displayHeight; // 高度
			dialogWindow.setWindowAnimations(R.style.up_anim);
			dialogWindow.setAttributes(lp);
		}
	}

	public void setFullWindows() {
		isFull = true;
	}

	int displayWidth, displayHeight;

	@Override
	public void show() {
		super.show();
		if (isFull) {
			contentView.setVisibility(View.VISIBLE);
			vGroup.setLayoutParams(new LinearLayout.LayoutParams(displayWidth,
					displayHeight));
		} else {
			// Posted so it runs after layout, when contentView and targetView report real widths
			// and heights for the offsets below.
			new Handler().post(new Runnable() {

				@Override
				public void run() {
					WindowManager.LayoutParams lp = getWindow().getAttributes();
					// x and y count from the top-left, for a target or a given location; a plain
					// dialog sits at the bottom centre.
					getWindow().setGravity(targetView != null || hasLocation ? Gravity.LEFT | Gravity.TOP
							: Gravity.BOTTOM | Gravity.CENTER);
					if (targetView != null) {
						Rect rect = new Rect();
						contentView.getWindowVisibleDisplayFrame(rect);
						int statusBarHeight = rect.top;
						if (!hasLocation) {
							targetView.getLocationOnScreen(targetViewLocation);
							// Converts the on-screen y into the window area below the status bar,
							// matching the top-left gravity origin.
							targetViewLocation[1] -= statusBarHeight;

							if (bgDirection < DIRECTION_LEFT_TOP
									|| bgDirection > DIRECTION_RIGHT_BOTTOM) {
								bgDirection = checkTypeByLocation();
							}
							switch (bgDirection) {
							case DIRECTION_LEFT_TOP:// 左上角
								// The box sits below the target, left edges aligned. A target at
								// (100, 200) with height 50 gives y = 250.
								x = targetViewLocation[0];
								y = targetViewLocation[1]
										+ targetView.getHeight();
								break;
							case DIRECTION_LEFT_BOTTOM:// 左下角
								x = targetViewLocation[0];
								y = targetViewLocation[1]
										- contentView.getHeight();
								break;
							case DIRECTION_RIGHT_TOP:// 右上角
								// The right edges are aligned. Target x 600, width 200, box width
								// 300 gives x = 500.
								x = targetViewLocation[0]
										+ targetView.getWidth()
										- contentView.getWidth();
								y = targetViewLocation[1]
										+ targetView.getHeight();
								break;
							case DIRECTION_RIGHT_BOTTOM:// 右下角
								x = targetViewLocation[0]
										+ targetView.getWidth()
										- contentView.getWidth();
								y = targetViewLocation[1]
										- contentView.getHeight();
								break;
							default:
								break;
							}
						}
						lp.x = x;
						lp.y = y;
					} else {
						lp.x = x;
						lp.y = y;
					}
					// Pushes the new x/y to the window before the content is made visible.
					onWindowAttributesChanged(lp);
					contentView.setVisibility(View.VISIBLE);
				}
			});
		}
	}

	@Override
	public void setView(View view) {
		// Replaces only the contents of the inner group, not the dialog's whole content view.
		vGroup.removeAllViews();
		vGroup.addView(view);
	}

	public void addView(View view) {
		vGroup.addView(view);
	}
}
