/*
 * Downloads one URL to a file and mirrors its progress on four views: a download button, a loading
 * bar, a progress image and a finished marker. Each state change is sent as a message to a
 * main-thread handler, which shows exactly one of the four views for that state. run sets the
 * loading state and posts the HTTP request to the main thread, and the response callbacks move the
 * state on and tell the finish listener the outcome. initView must be called before run or any
 * state change, because the handler uses the views it supplies.
 */
package com.xh.judicature.view.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.xh.judicature.url.Urls;

import java.io.File;

import org.apache.http.Header;

public class DownloadRunnable implements Runnable{

	/**
	 * Used both as state values and as message codes for the handler.
	 */
	final private int DEFAULT = 0;
	final private int LOADING = 1;
	final private int PROGRESS = 2;
	final private int END = 3;
	final private int IMAGE_LEVEL = 4;

	public interface IDownloadFinishListener {
		public void downloadFinished(boolean isSuccess,DownloadRunnable runnable);
	}

	private ImageView imageProgress;
	private View btnDownload;
	private View loadBar;
	private View tvEnd;
	private Context context;

	private int state = DEFAULT;

	private String url;
	private String savePath;
	private IDownloadFinishListener finishListener;

	/**
	 * Latest progress level, sent as the message object with every state message; only the
	 * IMAGE_LEVEL case reads it.
	 */
	private int nowLevel;

	private Handler handler = new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DEFAULT:
				btnDownload.setVisibility(View.VISIBLE);
				imageProgress.setVisibility(View.GONE);
				loadBar.setVisibility(View.GONE);
				tvEnd.setVisibility(View.GONE);
				break;
			case LOADING:
				btnDownload.setVisibility(View.GONE);
				imageProgress.setVisibility(View.GONE);
				loadBar.setVisibility(View.VISIBLE);
				tvEnd.setVisibility(View.GONE);
				break;
			case IMAGE_LEVEL:
				{
					// The level sets the image's drawable level, computed in onProgress.
					int level = (Integer) msg.obj;
					imageProgress.setImageLevel(level);
				}
				// falls through to show the progress image
			case PROGRESS:
				btnDownload.setVisibility(View.GONE);
				imageProgress.setVisibility(View.VISIBLE);
				loadBar.setVisibility(View.GONE);
				tvEnd.setVisibility(View.GONE);
				break;
			case END:
				btnDownload.setVisibility(View.GONE);
				imageProgress.setVisibility(View.GONE);
				loadBar.setVisibility(View.GONE);
				tvEnd.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
	};

	public DownloadRunnable(Context context,String url,String path,IDownloadFinishListener finishListener){
		this.context = context;
		putUrlAndPath(url,path);
		this.finishListener = finishListener;
	}

	public String getSavePath(){
		return savePath;
	}

	public void putUrlAndPath(String url,String path){
		this.url = url;
		this.savePath = path;
	}

	public String getUrl(){
		return url;
	}

	public void initView(ImageView image,View btn,ProgressBar pgsbar,ImageView tvt,boolean isFinished){
		imageProgress = image;
		btnDownload = btn;
		loadBar = pgsbar;
		tvEnd = tvt;

		// A finished item starts in END; otherwise the current state, initially DEFAULT, is shown.
		if(isFinished)
			state = END;
		notifyViewByState();
	}

	public int getState(){
		return state;
	}

	public boolean isFinished(){
		return state == END;
	}

	private void changeState(int state){
		this.state = state;
		notifyViewByState();
	}

	private void notifyViewByState(){
		Message msg = handler.obtainMessage(state, Integer.valueOf(nowLevel));
		handler.sendMessage(msg);
	}

	public void progress(int downloadprogress) {
		// Leaves state at IMAGE_LEVEL while downloading, so isFinished stays false until
		// onSuccess.
		state = IMAGE_LEVEL;
		nowLevel = downloadprogress;
		Message msg = handler.obtainMessage(state, Integer.valueOf(nowLevel));
		boolean isSended = handler.sendMessage(msg);
		System.out.println(isSended);
	}

	@Override
	public void run() {
		changeState(LOADING);
		final File file = new File(savePath);
		// Creates missing parent folders; savePath must contain a parent folder, since
		// getParentFile is dereferenced.
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				Urls.httpClient.get(context, url, new FileAsyncHttpResponseHandler(file) {

					@Override
					public void onStart() {
						super.onStart();
						changeState(PROGRESS);
					}

					@Override
					public void onFinish() {
						super.onFinish();
					}

					@Override
					public void onProgress(long bytesWritten, long totalSize) {
						// Multiplies in long before dividing, so large files do not overflow; for
						// example, 500 of 1000 bytes gives 6*500/1000 = 3, and a complete download
						// gives 6.
						int level = (int) (6 * bytesWritten / totalSize);
						progress(level);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, File file) {
						changeState(END);
						if(finishListener!=null){
							finishListener.downloadFinished(true,DownloadRunnable.this);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable,File file) {
						// Failure returns to DEFAULT, which shows the download button again so the
						// download can be started anew.
						changeState(DEFAULT);
						if(finishListener!=null){
							finishListener.downloadFinished(false,DownloadRunnable.this);
						}
					}
				});

			}
		});

	}

}
