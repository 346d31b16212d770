/*
 * A bottom-anchored dialog where the user types a reply and posts it to the server with tid, upid
 * and the current user id. The constructor measures the screen width. onCreate builds the layout,
 * stretches the window to that width and fetches the input method manager. show then raises the
 * keyboard, and the button stays disabled until the request answers. The listener hears afterHide
 * on every dismiss and on request failure, and submitSuccess only after a response with no error
 * text.
 */
package com.xh.judicature.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.xh.judicature.R;
import com.xh.judicature.SifaApplication;
import com.xh.judicature.url.MyRequestParams;
import com.xh.judicature.url.MyResponseHandler;
import com.xh.judicature.url.Urls;

import org.json.JSONObject;

public class CommentDialog extends Dialog implements View.OnClickListener {
	protected Activity mActivity;
	public EditText commentEdit;
	protected Button commentBtn;
	private InputMethodManager imm;
	private int displayWidth;
	protected int tid, upid;
	protected CommentShowListener listener;

	public CommentDialog(Activity context, int tid, int upid, CommentShowListener listener) {
		super(context, R.style.login_dialog);
		mActivity = context;
		this.tid = tid;
		this.upid = upid;
		this.listener = listener;

		DisplayMetrics metrics = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Taken here because onCreate uses it as the window width, so the dialog spans the full
		// screen width, for example 1080 px on a 1080-wide display.
		displayWidth = metrics.widthPixels;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bottom_comment_lay);
		commentEdit = (EditText) findViewById(R.id.comment_edit);
		commentEdit.requestFocus();
		commentBtn = (Button) findViewById(R.id.comment_btn);
		commentBtn.setOnClickListener(this);
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = displayWidth;
		dialogWindow.setGravity(Gravity.BOTTOM | Gravity.LEFT);
		dialogWindow.setWindowAnimations(R.style.up_anim);
		dialogWindow.setAttributes(lp);
		imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	@Override
	public void onClick(View v) {
		// Disabling the button blocks a second submit while a request is pending. Every path
		// re-enables it: empty text, success and fail.
		commentBtn.setEnabled(false);
		submitComment();
	}

	@Override
	public void show() {
		super.show();
		// Posting the toggle defers it until after show returns. Dialog.show runs onCreate on the
		// first show, so imm is already set when the runnable runs. toggleSoftInput flips the
		// keyboard state rather than forcing it open.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});
	}

	@Override
	public void dismiss() {
		// This runs on every dismiss, including the one after a successful post. A success
		// therefore fires afterHide first and then submitSuccess.
		super.dismiss();
		if (listener != null) {
			listener.afterHide();
		}
	}

	private void submitComment() {
		String contentString = commentEdit.getText().toString();
		// Only null or zero-length text is rejected. Text made only of spaces is sent.
		if (!TextUtils.isEmpty(contentString)) {
			addComment(contentString);
		} else {
			// nothing to send, let the user try again
			commentBtn.setEnabled(true);
		}
	}

	protected void addComment(String content) {
		MyRequestParams rp = Urls.createRPMap();
		rp.put("content", content);
		// The ints are turned into strings by concatenation, for example tid 42 becomes "42".
		rp.put("tid", tid + "");
		rp.put("upid", upid + "");
		rp.put("userid", SifaApplication.getUserid());

		Urls.httpClient.post(mActivity, "http://api.example:2318/sfA3.0/Interface/BBsUserReplay.aspx",
				Urls.encodeRP(rp), new MyResponseHandler() {
					@Override
					public void success(final JSONObject data) {
						commentBtn.setEnabled(true);
						// Hiding the keyboard, dismissing the dialog and the error check are
						// queued on the looper of the thread that runs success, after the button
						// is re-enabled.
						new Handler().post(new Runnable() {
							@Override
							public void run() {
								imm.hideSoftInputFromWindow(commentEdit.getWindowToken(), 0);
								dismiss();
								// optString returns "" for a missing key, so a response without
								// "error" counts as success. Because the dialog is already
								// dismissed, the error alert is built on mActivity.
								if (!TextUtils.isEmpty(data.optString("error"))) {
									AlertDialog.Builder ab = new AlertDialog.Builder(mActivity);
									ab.setTitle("提示");
									ab.setMessage(data.optString("error"));
									ab.setPositiveButton("确定", new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									});
									ab.create().show();
								} else {
									if (listener != null) {
										listener.submitSuccess();
									}
								}
							}
						});
					}

					@Override
					public void fail(String error) {
						// On failure the dialog is not dismissed, so the typed text stays for a
						// retry. afterHide is still called directly.
						commentBtn.setEnabled(true);
						if (listener != null) {
							listener.afterHide();
						}
					}
				});
	}

	/**
	 * afterHide fires on every dismiss and on request failure. submitSuccess fires only when the
	 * response carries no error.
	 */
	public interface CommentShowListener {
		public void afterHide();

		public void submitSuccess();
	}
}
