/*
 * A LinearLayout that draws a ring progress behind its children. setPercentage writes "N%" into
 * the txt_percentage child and stores the sweep in degrees; onDraw draws the filled part and the
 * grey remainder.
 */
package com.xh.judicature.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xh.judicature.R;

public class PercentageLay extends LinearLayout {
	// 进度条bar宽度
	private int lineWidth = 30, arcPadding = 5;
	// 进度
	private int percentage;
	private Paint paint = new Paint();

	public PercentageLay(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public PercentageLay(Context context) {
		super(context);

	}

	public void setPercentage(int percentage){
		TextView tView = (TextView) findViewById(R.id.txt_percentage);
		tView.setText(percentage+"%");
		// Converts percent to degrees with integer math: 25 gives 90 and 33 gives 118.
		this.percentage = percentage * 360 /100 ; 
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint.setAntiAlias(true); // 消除锯齿
		paint.setStyle(Paint.Style.STROKE); // 绘制空心圆
		paint.setStrokeWidth(lineWidth);
		paint.setColor(0xffcccccc);
		// 绘制弧
		// 背景
		int padding_start = (lineWidth / 2) + arcPadding;
		// The arcs are inset by half the stroke plus arcPadding so the stroke stays inside the
		// view. The grey arc starts where the blue one ends (270 is 12 o'clock) and covers the
		// rest of the circle.
		canvas.drawArc(new RectF(padding_start, padding_start, getWidth()
				- padding_start, getHeight() - padding_start),
				270 + percentage, 360 - percentage, false, paint);

		// 前景
		paint.setColor(0xff428dc8); 
		canvas.drawArc(new RectF(padding_start, padding_start, getWidth()
				- padding_start, getHeight() - padding_start), 270, percentage,
				false, paint);

	}

}
