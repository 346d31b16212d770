/*
 * Message card that fills in an optional face image, a title and a message, and sends both of its
 * buttons to one click listener.
 */
package com.xh.judicature.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xh.judicature.R;

public class CloudMsgView extends LinearLayout {

	public CloudMsgView(Context context) {
		super(context);
	}

	public CloudMsgView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void initView(int faceId, String title, String msg,
			OnClickListener vClickListener) {

		ImageView face = (ImageView) findViewById(R.id.cloud_face);
		// Passing -1 hides the image instead of leaving the layout's default picture in place.
		if (faceId != -1)
			face.setImageResource(faceId);
		else
			face.setVisibility(View.GONE);

		TextView tvTitle = (TextView) findViewById(R.id.cloud_title);
		tvTitle.setText(title);

		TextView tvMsg = (TextView) findViewById(R.id.cloud_msg);
		tvMsg.setText(msg);

		// Both buttons share one listener, so the listener must tell OK from Cancel by the clicked
		// view.
		findViewById(R.id.cloud_btn_msg_ok).setOnClickListener(vClickListener);
		findViewById(R.id.cloud_btn_msg_cancel).setOnClickListener(
				vClickListener);

	}

}
