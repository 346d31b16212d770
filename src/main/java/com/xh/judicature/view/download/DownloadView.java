/*
 * Binds a download row's four child views to a DownloadRunnable and hands the runnable to a
 * listener when the download button is pressed. initView must run after the layout is inflated,
 * since it looks up the children by id.
 */
package com.xh.judicature.view.download;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.xh.judicature.R;

public class DownloadView extends RelativeLayout{

	private ImageView image;
	private ImageView btn;
	private ImageView tv;
	private ProgressBar bar;

	public interface IDownloadListener {
		boolean canAction(String path);
		void putAction(DownloadRunnable runnable);
	}

	public DownloadView(Context context) {
		super(context);
	}

	public DownloadView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void initView(final IDownloadListener listener,final DownloadRunnable runnable,boolean isFinished){

		image = (ImageView) findViewById(R.id.progress_img);
		btn = (ImageView) findViewById(R.id.progress_btn);
		bar = (ProgressBar) findViewById(R.id.progress_bar);
		tv = (ImageView) findViewById(R.id.progress_txt);

		runnable.initView(image,btn,bar,tv,isFinished);
		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener decides, from the save path, whether the runnable may be taken and
				// then takes it; this view never runs the runnable itself.
				if(listener != null && listener.canAction(runnable.getSavePath()))
					listener.putAction(runnable);
			}
		});
	}

}
