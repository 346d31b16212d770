/*
 * Wraps one shared Universal Image Loader as a singleton: initialize must be called once, and
 * getInstance throws until it has been. Two display paths share the loader. downLoadImage fades a
 * picture in the first time its URI is shown, as tracked in displayedImages, and after a failure
 * it makes the view retry the load when touched. downLoadHead puts the loaded bitmap inside a
 * frame drawable, or the anonymous drawable when loading fails or gives null. Both listeners move
 * view updates onto the main looper when the callback arrives on another thread.
 */
package com.xh.judicature.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.xh.judicature.R;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import resource.ResourceReader;

public class ImageDownloadService
{

	// 单例
	private static ImageDownloadService imageDownloadService = null;
	private Context context;
	private ImageLoader imageLoader;

	/**
	 * Caches in memory and on disk, clears the view before loading, scales to the target size
	 * (scaling up too) and decodes as RGB_565, which uses 2 bytes per pixel.
	 */
	private static DisplayImageOptions imageoptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).resetViewBeforeLoading(true)
			.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).bitmapConfig(Bitmap.Config.RGB_565).build();

	/**
	 * Same as imageoptions except for EXACTLY, which only scales images down to the target size.
	 */
	private static DisplayImageOptions headoptions = new DisplayImageOptions.Builder().cacheInMemory(true).resetViewBeforeLoading(true)
			.imageScaleType(ImageScaleType.EXACTLY).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();

	// 显示过的图片
	private final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

	public static ImageDownloadService getInstance()
	{
		if (imageDownloadService == null)
		{
			throw new IllegalStateException("Did you call ImageDownloadService.initialize()?");
		}
		return imageDownloadService;
	}

	/**
	 * Init
	 * 
	 * @param context
	 */
	public static void initialize(Context context)
	{

		if (imageDownloadService != null)
		{
			throw new IllegalStateException("You already called ImageDownloadService.initialize(Context context)!");
		}
		imageDownloadService = new ImageDownloadService(context);
	}

	/**
	 * Sets up the loader: a 480x800 decode limit for the memory and disk caches, 3 threads one
	 * step below normal priority, LIFO order so the newest requests load first, MD5-based disk
	 * file names and a disk size limit of Integer.MAX_VALUE.
	 */
	private ImageDownloadService(Context context)
	{
		this.context = context;
		imageLoader = ImageLoader.getInstance();

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).memoryCacheExtraOptions(480, 800)
				.diskCacheExtraOptions(480, 800, null).threadPoolSize(3)
				.threadPriority(Thread.NORM_PRIORITY - 1)
				.denyCacheImageMultipleSizesInMemory().diskCacheSize(Integer.MAX_VALUE)
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.imageDownloader(new BaseImageDownloader(context)).diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.build();

		// Applies the configuration to the library's shared ImageLoader instance, which
		// getImageLoader also hands out.
		imageLoader.init(config);
	}

	public ImageLoader getImageLoader()
	{
		return imageLoader;
	}

	private class AnimateFirstDisplayListener extends SimpleImageLoadingListener
	{

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason)
		{
			super.onLoadingFailed(imageUri, view, failReason);
			// After a failed load, touching the view starts the same URI again through
			// ReDownTouch.
			if (view != null)
				view.setOnTouchListener(new ReDownTouch(imageUri));
		}

		@Override
		public void onLoadingComplete(final String imageUri, View view, final Bitmap loadedImage)
		{
			if (loadedImage != null)
			{
				final ImageView imageView = (ImageView) view;
				if (imageView != null)
				{
					// --判断线程起始
					if (Looper.myLooper() == Looper.getMainLooper())
					{
						showImage(imageUri, loadedImage, imageView);
					}
					else
					{
						// Views may only be changed on the UI thread, so a callback on a loader
						// thread posts the update to the main looper.
						new Handler(Looper.getMainLooper()).post(new Runnable()
						{

							@Override
							public void run()
							{
								showImage(imageUri, loadedImage, imageView);
							}
						});
					}
				}
			}
		}

		public void showImage(String imageUri, Bitmap loadedImage, ImageView imageView)
		{

			// Only the first showing of a URI in this process fades in, over 500 ms; later loads
			// of the same URI skip the animation.
			boolean firstDisplay = !displayedImages.contains(imageUri);
			if (firstDisplay)
			{
				FadeInBitmapDisplayer.animate(imageView, 500);
				displayedImages.add(imageUri);
			}
			if (imageView != null)
			{
				imageView.setImageBitmap(loadedImage);
				// Removes the retry listener that an earlier failure may have installed.
				imageView.setOnTouchListener(null);
			}
		}
	}

	class ReDownTouch implements View.OnTouchListener
	{

		String url;

		public ReDownTouch(String urlstr)
		{
			url = urlstr;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			// Only ACTION_DOWN starts a reload and consumes the event; other actions return false
			// and pass through.
			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
				downLoadImage((ImageView) v, url);
				return true;
			}
			return false;
		}

	}

	/**
	 * Expects the view's drawable to be a BitmapDrawable or null; the bitmap is recycled only if
	 * it has not been recycled already.
	 */
	public void recycleImageView(ImageView imageView)
	{
		BitmapDrawable drawable = (BitmapDrawable) imageView.getDrawable();
		if (drawable != null)
		{
			Bitmap bmp = drawable.getBitmap();
			if (bmp != null && !bmp.isRecycled())
			{
				bmp.recycle();
			}
		}
	}

	public void downLoadImage(ImageView imageView, String imageName)
	{
		// A null or empty name leaves the view unchanged and starts no load.
		if (!TextUtils.isEmpty(imageName))
		{
			imageLoader.displayImage(imageName, imageView, imageoptions, new AnimateFirstDisplayListener());
		}
	}

	/**
	 * Blocks the calling thread until the image is loaded; a null or empty name returns null at
	 * once.
	 */
	public Bitmap loadImageSync(String imageName)
	{
		if (TextUtils.isEmpty(imageName))
			return null;
		return imageLoader.loadImageSync(imageName, imageoptions);
	}

	public Bitmap loadImageSync(String imageName, DisplayImageOptions options)
	{
		if (TextUtils.isEmpty(imageName))
			return null;
		return imageLoader.loadImageSync(imageName, options);
	}

	/**
	 * Unlike downLoadImage, it does not check for an empty name; round_res is the drawable
	 * resource used as the frame.
	 */
	public void downLoadHead(ImageView imageView, String imageName, int round_res)
	{
		imageLoader.displayImage(imageName, imageView, headoptions, new AnimateHeadDisplayListener(round_res));
	}

	private class AnimateHeadDisplayListener extends SimpleImageLoadingListener
	{
		
		private int roundRes;
		
		public AnimateHeadDisplayListener(int res){
			roundRes = res;
		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason)
		{
			super.onLoadingFailed(imageUri, view, failReason);
			
			// Decodes the anonymous drawable and routes it through onLoadingComplete, so the
			// fallback is framed the same way as a real picture.
			onLoadingComplete(imageUri, view, BitmapFactory.decodeResource(context.getResources(), R.drawable.anonymous));
		}

		@Override
		public void onLoadingComplete(final String imageUri, View view, final Bitmap loadedImage)
		{
			final ImageView imageView = (ImageView) view;
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// The frame is decoded on the callback thread before any post, and its size sets the
			// size of the output.
			final Bitmap bitmapRound = BitmapFactory.decodeResource(context.getResources(), roundRes);
			// --判断线程起始
			if (Looper.myLooper() == Looper.getMainLooper())
			{
				// A null bitmap also falls back to the anonymous drawable.
				if (loadedImage == null)
				{
					showHead(BitmapFactory.decodeResource(context.getResources(), R.drawable.anonymous), imageView,bitmapRound);
				}
				else
				{
					showHead(loadedImage, imageView,bitmapRound);
				}
			}
			else
			{
				new Handler(Looper.getMainLooper()).post(new Runnable()
				{

					@Override
					public void run()
					{
						if (loadedImage == null)
						{
							showHead(BitmapFactory.decodeResource(context.getResources(), R.drawable.anonymous), imageView,bitmapRound);
						}
						else
						{
							showHead(loadedImage, imageView,bitmapRound);
						}
					}
				});
			}
		}

		public void showHead(Bitmap loadedImage, ImageView imageView, Bitmap bitmapRound)
		{
			if (imageView != null)
			{
				// Builds a photo sized to the frame bitmap's width and height from the loaded
				// image and the frame.
				imageView.setImageBitmap(ResourceReader.createFramedPhoto(bitmapRound.getWidth(), bitmapRound.getHeight(), loadedImage, bitmapRound)); // 替换成圆角矩形
			}
		}
	}
}
