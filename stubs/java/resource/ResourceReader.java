// Stand-in for the outside helper library's resource.ResourceReader: draws a photo inside a frame
// bitmap (e.g. the oval head mask).
package resource;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

public class ResourceReader {

	/**
	 * A width x height bitmap holding photo, scaled to fill it (centre-cropped), clipped to the
	 * opaque area of frame. With no photo only the frame is drawn.
	 */
	public static Bitmap createFramedPhoto(int width, int height, Bitmap photo, Bitmap frame) {
		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Rect dst = new Rect(0, 0, width, height);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		canvas.drawBitmap(frame, null, dst, paint);
		if (photo != null) {
			// Largest centred part of the photo with the frame's proportions.
			int srcWidth = photo.getWidth();
			int srcHeight = photo.getHeight();
			if ((long) srcWidth * height > (long) srcHeight * width) {
				srcWidth = (int) ((long) srcHeight * width / height);
			} else {
				srcHeight = (int) ((long) srcWidth * height / width);
			}
			int left = (photo.getWidth() - srcWidth) / 2;
			int top = (photo.getHeight() - srcHeight) / 2;
			Rect src = new Rect(left, top, left + srcWidth, top + srcHeight);
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			canvas.drawBitmap(photo, src, dst, paint);
		}
		return output;
	}
}
