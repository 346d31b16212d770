/*
 * Two-stage cloud dialog: a message view shows title and msg, and confirming hides it and starts
 * the progress view's action. downOrUp picks the heading and is handed to the progress view. One
 * shared click listener serves the buttons of both views: cancel closes the message stage, and
 * either progress button closes the dialog.
 */
package com.xh.judicature.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.xh.judicature.R;
import com.xh.judicature.view.CloudMsgView;
import com.xh.judicature.view.CloudProgessView;

public class CloudDialog extends Dialog {

	private CloudMsgView cMsgView;
	private CloudProgessView cProgessView;
	private String title;
	private String msg;
	private int downOrUp;

	/**
	 * With this constructor title and msg stay null and downOrUp stays 0, which selects the
	 * restore heading.
	 */
	public CloudDialog(Context context, int theme) {
		super(context, R.style.DialogStyle);
	}

	public CloudDialog(Context context, String title, String msg, int downOrUp) {
		super(context, R.style.DialogStyle);
		this.title = title;
		this.msg = msg;
		this.downOrUp = downOrUp;
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.cloud_btn_msg_cancel)
				CloudDialog.this.dismiss();
			// 去云同步或数据恢复
			else if (v.getId() == R.id.cloud_btn_msg_ok) {
				// A view set to GONE takes no clicks, so only the progress stage's buttons stay
				// usable.
				cMsgView.setVisibility(View.GONE);
				cProgessView.startAction();
			}
			// 结束上传或数据恢复
			else if (v.getId() == R.id.cloud_btn_pgs_ok)
				CloudDialog.this.dismiss();
			else if (v.getId() == R.id.cloud_btn_pgs_cancel)
				CloudDialog.this.dismiss();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cloud_dialog);
		// downOrUp 0 gives the restore heading; any other value, such as 1, gives the backup
		// heading.
		if (downOrUp == 0)
			((TextView) findViewById(R.id.top_title)).setText("云恢复");
		else
			((TextView) findViewById(R.id.top_title)).setText("云备份");
		cMsgView = (CloudMsgView) findViewById(R.id.cloud_msg_lay);
		cProgessView = (CloudProgessView) findViewById(R.id.cloud_pgs_lay);
		cMsgView.initView(-1, title, msg, onClickListener);
		cProgessView.initView(downOrUp, onClickListener);
	}

}
