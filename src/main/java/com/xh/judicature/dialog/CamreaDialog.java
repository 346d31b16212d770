/*
 * Dialog with three buttons from cameraload_dilag, each forwarding its click to one
 * OnDialogListeren that tells the buttons apart by the clicked view. Each handler reads the
 * listener field when it fires, so the listener can be set before or after show. With no listener
 * set, clicks do nothing. Every call passes position -1, checkedState false and null data.
 */
package com.xh.judicature.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.xh.judicature.R;

public class CamreaDialog extends Dialog {

	Button photo_make;
	Button photo_album;
	Button photo_cancel;
	private OnDialogListeren onListeren = null;

	public CamreaDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cameraload_dilag);
		photo_make = (Button) findViewById(R.id.photo_make);
		photo_album = (Button) findViewById(R.id.photo_album);
		photo_cancel = (Button) findViewById(R.id.photo_cancel);
		photo_make.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onListeren != null)
					onListeren.OnClick(CamreaDialog.this, v, -1, false, null);
			}
		});

		photo_album.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onListeren != null)
					onListeren.OnClick(CamreaDialog.this, v, -1, false, null);
			}
		});

		// Cancel does not dismiss the dialog here; closing is left to the listener, as with the
		// other two buttons.
		photo_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onListeren != null)
					onListeren.OnClick(CamreaDialog.this, v, -1, false, null);
			}
		});
	}

	public void setOnDialogListeren(OnDialogListeren listener) {
		this.onListeren = listener;
	}
}
