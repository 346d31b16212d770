/*
 * Callback that WheelView invokes with the previous and new current index.
 */
package com.xh.judicature.view.picker;

/**
 * Told every time the current item of a WheelView changes, by a drag, a fling or setCurrentItem.
 */
public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
