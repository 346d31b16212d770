/*
 * Shows a bottom action sheet: one button per given text plus a cancel button, full display width,
 * sliding in with an animation. A button tap passes its index and the target view to the listener,
 * then dismisses the dialog. The cancel button cancels it, and touching outside does nothing.
 */
package com.xh.judicature.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.xh.judicature.R;

public class SheetButtonsDialog extends AlertDialog {

	private String[] buttonTexts;
	private LayoutInflater inflater;
	private View target;
	private SheetDialogListener listener;

	public SheetButtonsDialog(Activity context, SheetDialogListener listener,
			View target,String[] btnsText) {
		super(context, R.style.sheet_dialog);
		setCanceledOnTouchOutside(false);
		this.buttonTexts = btnsText;
		this.inflater = LayoutInflater.from(context);
		this.target = target;
		this.listener = listener;
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Width is captured at construction and applied as the window width in onCreate.
		displayWidth = dm.widthPixels;
	}

	private int displayWidth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sheet_button_dialog);
		findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SheetButtonsDialog.this.cancel();
			}
		});
		// With no texts, only the cancel button is shown.
		if (buttonTexts != null) {
			final LinearLayout llContent = (LinearLayout) findViewById(R.id.sheet_button_content);
			final int l = buttonTexts.length;
			for (int i = 0; i < l; i++) {
				// Copied into a final local so each click listener reports its own button's index.
				final int index = i;
				final LinearLayout sheetBtnLay = (LinearLayout) inflater
						.inflate(R.layout.sheet_button, null);
				final Button sheetBtn = (Button) sheetBtnLay
						.findViewById(R.id.sheet_btn);
				sheetBtn.setText(buttonTexts[i]);
				sheetBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The listener is optional; the dialog dismisses either way.
						if (listener != null) {
							listener.onClick(SheetButtonsDialog.this, index,
									target);
						}
						dismiss();
					}
				});
				llContent.addView(sheetBtnLay);
			}
		}

		WindowManager.LayoutParams lp = getWindow().getAttributes();
		Window dialogWindow = getWindow();
		dialogWindow.setGravity(Gravity.LEFT | Gravity.BOTTOM);
		lp.width = displayWidth; // 宽度
		dialogWindow.setWindowAnimations(R.style.up_anim);
		dialogWindow.setAttributes(lp);
	}

	public interface SheetDialogListener {
		void onClick(SheetButtonsDialog dialog, int buttonIndex, View target);
	}
}
