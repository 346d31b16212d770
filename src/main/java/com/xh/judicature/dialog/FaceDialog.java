/*
 * Notice dialog showing an optional face image, a title and two message lines, closed by its
 * single OK button. The Activity constructor walks getParent up to the outermost activity and
 * builds the dialog on it, so it can be opened from an activity embedded in a parent, such as a
 * tab child.
 */
package com.xh.judicature.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.xh.judicature.R;

public class FaceDialog extends Dialog {

	private String title;
	private String msg;
	private String msg2;
	private int faceId;

	/**
	 * Texts stay null and faceId stays 0 here, and onCreate then takes the setImageResource branch
	 * because 0 is not -1.
	 */
	public FaceDialog(Context context, int theme) {
		super(context, R.style.DialogStyle);
	}

	public FaceDialog(Activity context, int faceId, String msgLine1, String msgLine2, String title) {
		super(getTopContext(context), R.style.DialogStyle);
		this.faceId = faceId;
		this.title = title;
		msg = msgLine1;
		msg2 = msgLine2;
	}

	/**
	 * Recurses until an activity without a parent is reached; for a tab child inside a TabActivity
	 * this returns the TabActivity.
	 */
	private static Context getTopContext(Activity activity) {
		if (activity.getParent() != null)
			return getTopContext(activity.getParent());
		else
			return activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.face_dialog);
		ImageView face = (ImageView) findViewById(R.id.cloud_face);
		// faceId -1 means no image, and the view is removed from the layout instead of left empty.
		if (faceId != -1)
			face.setImageResource(faceId);
		else
			face.setVisibility(View.GONE);
		TextView tvTitle = (TextView) findViewById(R.id.top_title);
		tvTitle.setText(title);
		TextView tvMsg1 = (TextView) findViewById(R.id.cloud_title);
		tvMsg1.setText(msg);
		TextView tvMsg2 = (TextView) findViewById(R.id.cloud_msg);
		tvMsg2.setText(msg2);
		findViewById(R.id.cloud_btn_msg_ok).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FaceDialog.this.dismiss();
			}
		});
	}
}
