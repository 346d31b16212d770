/*
 * Dialog laid out from xieyi_dilag whose three buttons all report clicks to a single
 * OnDialogListeren. The handlers read the listener field when they fire, so setting it after show
 * still works, and with none set a click is ignored. Each forwarded call carries the clicked view,
 * position -1, checkedState false and null data.
 */
package com.xh.judicature.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.xh.judicature.R;

public class XieyiDialog extends Dialog {

	Button photo_make;
	Button photo_album;
	Button photo_cancel;
	private OnDialogListeren onListeren = null;

	public XieyiDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xieyi_dilag);
		photo_make = (Button) findViewById(R.id.photo_make);
		photo_album = (Button) findViewById(R.id.photo_album);
		photo_cancel = (Button) findViewById(R.id.photo_cancel);
		photo_make.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onListeren != null)
					onListeren.OnClick(XieyiDialog.this, v, -1, false, null);
			}
		});

		photo_album.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onListeren != null)
					onListeren.OnClick(XieyiDialog.this, v, -1, false, null);
			}
		});

		// This button only forwards its click, so the dialog stays open unless the listener
		// dismisses it.
		photo_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onListeren != null)
					onListeren.OnClick(XieyiDialog.this, v, -1, false, null);
			}
		});
	}

	public void setOnDialogListeren(OnDialogListeren listener) {
		this.onListeren = listener;
	}

}
