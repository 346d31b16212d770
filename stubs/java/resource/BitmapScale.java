// Stand-in for the outside helper library's resource.BitmapScale: proportional bitmap scaling.
package resource;

import android.graphics.Bitmap;

public class BitmapScale {

	/**
	 * Scales src keeping its proportions so that it fits within maxWidth x maxHeight; a bitmap that
	 * already fits is returned as it is, and null stays null.
	 */
	public static Bitmap prorate(Bitmap src, int maxWidth, int maxHeight) {
		if (src == null) {
			return null;
		}
		float scale = Math.min((float) maxWidth / src.getWidth(), (float) maxHeight / src.getHeight());
		if (scale >= 1f) {
			return src;
		}
		int width = Math.max(1, Math.round(src.getWidth() * scale));
		int height = Math.max(1, Math.round(src.getHeight() * scale));
		return Bitmap.createScaledBitmap(src, width, height, true);
	}
}
