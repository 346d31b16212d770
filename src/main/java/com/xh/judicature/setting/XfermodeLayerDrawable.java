/*
 * A drawable that wraps a single drawable and blends a solid cover color over it. By default it
 * uses MULTIPLY, which tints the wrapped image with that color.
 */
package com.xh.judicature.setting;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

public class XfermodeLayerDrawable extends LayerDrawable {
	private final int mCoverColor;
	private final PorterDuff.Mode mXfermode;

	public XfermodeLayerDrawable(Drawable drawable, int coverColor) {
		this(drawable, coverColor, PorterDuff.Mode.MULTIPLY);
	}

	public XfermodeLayerDrawable(Drawable drawable, int coverColor, PorterDuff.Mode xfermode) {
		super(new Drawable[] { drawable });
		mCoverColor = coverColor;
		mXfermode = xfermode;
	}

	@Override
	public int getOpacity() {
		// Reported as translucent because the blend mode can leave partly transparent pixels.
		return PixelFormat.TRANSLUCENT;
	}

	public void draw(Canvas canvas) {
		// 得到绘制对象的paint并设置Transfermode
		Paint paint = new Paint();
		paint.setColor(Color.BLACK);
		paint.setXfermode(new PorterDuffXfermode(mXfermode));

		// The drawable and the cover color are drawn into an offscreen layer. This way the blend
		// acts only on the drawable's pixels and not on whatever is already on the canvas.
		// restoreToCount then composites that layer back.
		int count = canvas.saveLayer(null, null, Canvas.MATRIX_SAVE_FLAG
				| Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
				| Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
		getDrawable(0).draw(canvas);

		canvas.drawColor(mCoverColor, mXfermode);

		canvas.restoreToCount(count);
	}
}
