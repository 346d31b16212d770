/*
 * Progress card for backing up the local custom database to the cloud or restoring it. initView
 * stores the direction, creates the CustomerDBCloud client and looks up the views. startAction
 * then resets the card and starts the transfer. The transfer's callbacks drive the progress bar
 * and switch the card to a success state with an OK button or a failure state with a retry row.
 * Retry calls startAction again with the same direction and client.
 */
package com.xh.judicature.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xh.judicature.R;
import com.xh.judicature.SifaApplication;
import com.xh.judicature.service.CustomerDBCloud;
import com.xh.judicature.service.DataBase;

import java.io.File;

public class CloudProgessView extends LinearLayout {

	private ImageView imFace;
	private ImageView imError;
	private ProgressBar progressBar;
	private TextView tvTitle;
	private TextView tvMsg;
	private Button btnOk;
	private Button btnCancel;
	private Button btnRetry;
	private RelativeLayout layBack;
	/**
	 * 1 means upload backup; any other value means download restore.
	 */
	private int downOrUp;
	/**
	 * Index 0 is the running title, 1 the hint shown while running, 2 the success title and 3 the
	 * failure title.
	 */
	private String[] uploadMsg = { "云同步备份中", "请确保备份期间网络连接畅通，否则备份将失败",
			"云同步备份完成", "云同步备份失败" };
	private String[] downloadMsg = { "云同步恢复中", "请确保恢复期间网络连接畅通，否则恢复将失败",
			"云备份导入完成", "云备份导入失败" };
	/**
	 * Created in initView and reused for every retry.
	 */
	private CustomerDBCloud cloud;

	public CloudProgessView(Context context) {
		super(context);

	}

	public CloudProgessView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Must run before startAction, which uses every view and the client set here.
	 */
	public void initView(int downOrUp, OnClickListener vClickListener) {

		this.downOrUp = downOrUp;
		cloud = new CustomerDBCloud(getContext().getApplicationContext());
		tvTitle = (TextView) findViewById(R.id.cloud_title);
		tvMsg = (TextView) findViewById(R.id.cloud_msg);
		imFace = (ImageView) findViewById(R.id.cloud_face);
		imError = (ImageView) findViewById(R.id.cloud_image_error);
		progressBar = (ProgressBar) findViewById(R.id.cloud_progress);
		layBack = (RelativeLayout) findViewById(R.id.cloud_lay_btn_fail);

		btnOk = (Button) findViewById(R.id.cloud_btn_pgs_ok);
		btnCancel = (Button) findViewById(R.id.cloud_btn_pgs_cancel);
		btnRetry = (Button) findViewById(R.id.cloud_btn_pgs_retray);

		btnOk.setOnClickListener(vClickListener);
		btnCancel.setOnClickListener(vClickListener);

		// Retry reruns the whole transfer in the same direction.
		btnRetry.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 重新开始
				startAction();
			}
		});
	}

	public void startAction() {
		// Each run resets progress, the face, the error icon, the hint, the failure button row and
		// the OK button, so a retry starts from zero.
		this.setVisibility(View.VISIBLE);
		progressBar.setProgress(0);
		imFace.setImageDrawable(null);
		imError.setVisibility(View.GONE);
		tvMsg.setVisibility(View.VISIBLE);

		// downOrUp为1时上传备份，否则下载恢复
		tvTitle.setText(downOrUp == 1 ? uploadMsg[0]
				: downloadMsg[0]);
		tvMsg.setText(downOrUp == 1 ? uploadMsg[1]
				: downloadMsg[1]);

		// The failure row and the OK button stay hidden until completed reports a result.
		layBack.setVisibility(View.GONE);
		btnOk.setVisibility(View.GONE);
		if (downOrUp == 1) {
			// Uploads the custom database file under the app's data directory in databases/,
			// identified by the device id.
			cloud.backupCustomerDBCloud(
					SifaApplication.DEVICEID,
					new File(getContext().getApplicationInfo().dataDir
							+ "/databases/" + DataBase.CUSTOM_DB),
					new CustomerDBCloud.CustomerDBDownloadFinishListener() {

						// Success shows the smile face and OK; failure shows the error icon, the
						// crying face and the failure row. The hint is hidden in both cases.
						@Override
						public void completed(boolean isSuccess) {
							if (isSuccess) {
								tvTitle.setText(uploadMsg[2]);
								imFace.setImageResource(R.drawable.face_smile);
								tvMsg.setVisibility(View.GONE);
								btnOk.setVisibility(View.VISIBLE);
							} else {
								tvTitle.setText(uploadMsg[3]);
								imError.setVisibility(View.VISIBLE);
								imFace.setImageResource(R.drawable.face_crying);
								tvMsg.setVisibility(View.GONE);
								layBack.setVisibility(View.VISIBLE);
							}

						}

						@Override
						public void onProgess(int progess) {
							progressBar.setProgress(progess);
						}

						@Override
						public void onStart() {
							progressBar.setProgress(0);
						}

						@Override
						public void onEnd() {
							// The bar is set to 100 at the end whatever the last reported progress
							// was.
							progressBar.setProgress(100);
						}
					});
		} else {
			// Restore takes only a listener; its callbacks update the card the same way as the
			// backup branch, with the download texts.
			cloud.downloadCustomerDBCloud(new CustomerDBCloud.CustomerDBDownloadFinishListener() {

				@Override
				public void completed(boolean isSuccess) {
					if (isSuccess) {
						tvTitle.setText(downloadMsg[2]);
						imFace.setImageResource(R.drawable.face_smile);
						tvMsg.setVisibility(View.GONE);
						btnOk.setVisibility(View.VISIBLE);
					} else {
						tvTitle.setText(downloadMsg[3]);
						imError.setVisibility(View.VISIBLE);
						imFace.setImageResource(R.drawable.face_crying);
						tvMsg.setVisibility(View.GONE);
						layBack.setVisibility(View.VISIBLE);
					}

				}

				@Override
				public void onProgess(int progess) {
					progressBar.setProgress(progess);
				}

				@Override
				public void onStart() {
					progressBar.setProgress(0);
				}

				@Override
				public void onEnd() {
					progressBar.setProgress(100);
				}
			});

		}

	}
}
