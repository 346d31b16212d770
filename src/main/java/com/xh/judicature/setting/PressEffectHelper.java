package com.xh.judicature.setting;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.ImageView;

public class PressEffectHelper {
	public static final int DEFAULT_PRESS_COLOR = Color.GRAY;

	private static int[] getPaddings(View v) {
		return new int[] { v.getPaddingLeft(), v.getPaddingTop(),
				v.getPaddingRight(), v.getPaddingBottom() };
	}

	private static void setPaddings(View v, int[] paddings) {
		v.setPadding(paddings[0], paddings[1], paddings[2], paddings[3]);
	}

	public static Drawable createDrawable(Drawable normal, int color) {
		Drawable pressed;
		if (normal == null) {
			normal = new ColorDrawable(Color.TRANSPARENT);
			pressed = new XfermodeLayerDrawable(
					new ColorDrawable(Color.WHITE), color);

		} else {
			pressed = new XfermodeLayerDrawable(normal, color);
		}
		StateListDrawable drawable = new StateListDrawable();
		drawable.addState(new int[] { android.R.attr.state_pressed }, pressed);
		drawable.addState(new int[] {}, normal);
		return drawable;
	}

	public static void addPressEffect(View v, Drawable normal, int color) {

		Drawable drawable = createDrawable(normal, color);

		if (v instanceof ImageView) {
			((ImageView) v).setImageDrawable(drawable);
		} else {
			int[] paddings = getPaddings(v);
			v.setBackgroundDrawable(drawable);
			setPaddings(v, paddings);
		}
	}

	public static void addPressEffectForBackground(View v, Drawable normal,
			int color) {
		Drawable drawable = createDrawable(normal, color);
		int[] paddings = getPaddings(v);
		v.setBackgroundDrawable(drawable);
		setPaddings(v, paddings);
	}

	public static void addPressEffect(ImageView v) {
		addPressEffect(v, DEFAULT_PRESS_COLOR);
	}

	public static void addPressEffect(ImageView v, int color) {
		addPressEffect(v, v.getDrawable(), color);
	}

	public static void addPressEffect(View v) {
		addPressEffect(v, DEFAULT_PRESS_COLOR);
	}

	public static void addPressEffect(View v, int color) {
		addPressEffect(v, v.getBackground(), color);
	}

}
