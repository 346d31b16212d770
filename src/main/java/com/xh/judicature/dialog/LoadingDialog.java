/*
 * Keeps at most one loading dialog per key passed to ShowLoading, shows it with an optional text
 * and an animated progress image, and removes it in DissLoading. ShowLoading builds the dialog on
 * the outermost parent activity and caches it. Later calls with the same key reshow the cached
 * dialog with the new text. Each ShowLoading key needs a matching DissLoading, or its entry stays
 * in the static map.
 */
package com.xh.judicature.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.xh.judicature.R;

import java.util.HashMap;

public class LoadingDialog extends Dialog {
	/**
	 * Holds one dialog per activity key. An entry is reused until DissLoading dismisses and
	 * removes it, also when the user has already cancelled it.
	 */
	static final HashMap<Context, LoadingDialog> dialogs = new HashMap<Context, LoadingDialog>();

	public LoadingDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading_dailog);
		AnimationDrawable animDance = (AnimationDrawable) findViewById(R.id.img_progress).getBackground();
		// The animation starts on pre-draw, once the image is about to be drawn. The listener
		// stays registered, so start is called again on each draw, and returning true lets every
		// draw proceed.
		findViewById(R.id.img_progress).getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

			@Override
			public boolean onPreDraw() {
				animDance.start();
				return true;
			}
		});
	}

	public void show(String text) {
		// show comes first because the first show runs onCreate, which sets the content view the
		// text lookup below needs. A null or empty text keeps whatever text the layout already
		// holds.
		super.show();
		if (!TextUtils.isEmpty(text))
			((TextView) findViewById(R.id.textProgress)).setText(text);
	}

	public static void ShowLoading(Activity context, String text) {
		ShowLoading(context, text, false);
	}

	public static void ShowLoading(Activity context, String text, boolean cancelable) {
		LoadingDialog loadingDialog;
		// cancelable is only applied when the dialog is created; later calls with the same key
		// keep the first call's setting.
		if (dialogs.containsKey(context) == false) {
			loadingDialog = new LoadingDialog(getTopContext(context), R.style.DialogStyle);
			loadingDialog.setCancelable(cancelable);
			dialogs.put(context, loadingDialog);
			loadingDialog.show(text);
		} else
			dialogs.get(context).show(text);
	}

	private static Context getTopContext(Activity activity) {
		if (activity.getParent() != null)
			return getTopContext(activity.getParent());
		else
			return activity;
	}

	public static void DissLoading(Context context) {
		LoadingDialog loadingDialog = dialogs.get(context);
		// An unknown key does nothing, so a second DissLoading for the same key has no effect.
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			dialogs.remove(context);
		}
	}
}
