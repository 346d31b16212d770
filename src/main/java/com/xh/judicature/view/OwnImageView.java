/*
 * An image view that splits a central circle into three 120° sectors: upper left, upper right and
 * bottom. A press shades the sector under the finger until release. A click callback fires only
 * when press and release fall in the same sector. onSizeChanged caches the sizes that the hit test
 * and drawing share. onTouchEvent records sectors through getTouchPointValue, and onDraw shades
 * the sector held in touchWhere.
 */
package com.xh.judicature.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class OwnImageView extends ImageView {
	private Paint m_Paint = null;
	/**
	 * rWidth is half the smaller side; the circle is rWidth across, so its radius is rWidth / 2.
	 */
	private int height,width,rWidth;
	//0是左上角，1是右上角，2是底部
	private int downArea = -1,upArea = -1,touchWhere = -1;
	public OwnImageView(Context context) {
		super(context);
		m_Paint = new Paint();
		m_Paint.setColor(0x88888888); 
		m_Paint.setAntiAlias(true);
	}

	public OwnImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		m_Paint = new Paint();
		m_Paint.setColor(0x88888888); 
		m_Paint.setAntiAlias(true);
	}

	public OwnImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		m_Paint = new Paint();
		m_Paint.setColor(0x88888888); 
		m_Paint.setAntiAlias(true);
	} 
	
	public void setOnAcrClickListener(OnAcrClickListener onAcrClickListener){
		this.onAcrClickListener = onAcrClickListener;
	}
	private OnAcrClickListener onAcrClickListener;

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		width = w;
		height = h;
		rWidth = Math.min(width, height)/2; 
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		// MOVE returns early, so the shading and click check run only on down, up and cancel.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: 
			downArea = getTouchPointValue(x,y);
			touchWhere = downArea;
			upArea = -1;
			break;
		case MotionEvent.ACTION_MOVE: 
			return true;
		case MotionEvent.ACTION_UP: 
		case MotionEvent.ACTION_CANCEL:
			// A cancelled touch counts as ending in no sector, so it is no click.
			upArea = event.getAction() == MotionEvent.ACTION_UP ? getTouchPointValue(x,y) : -1;
			touchWhere = -1;
			break;
		default:
			break;
		}
		// On DOWN upArea is -1, so only an UP in the same sector as the DOWN reaches the
		// callbacks; invalidate shades on press and clears on release.
		if(downArea != -1){
			invalidate();
			if(upArea != downArea){
			}else{
				if(onAcrClickListener != null){
					if(upArea == 0){
						onAcrClickListener.onLeftClick();
					}else if(upArea == 1){
						onAcrClickListener.onRightClick();
					}else if(upArea == 2){
						onAcrClickListener.onBottomClick();
					}
				}
			}
		}
		return true;
	}
	
	private int getTouchPointValue(float x,float y){
		float k = Math.abs(width/2 - x);
		float l =Math.abs(height/2 -y);
		float inS = (float) Math.sqrt(k*k + l*l);
		if(inS > rWidth / 2){
			return -1;
		}else {
			if(x < width/2 && y < height/2){
				return 0;
			} else if(x > width/2 && y < height/2){
				return 1;
			} else if(y > (height/2 + rWidth/4)){
				return 2;
			}else{
				float df = (float) (Math.PI/6);
				k = (float) ((y - height/2)/Math.tan(df));
				l = Math.abs(width/2 - x);
				if(x < width/2){	
					if(l > k){
						return 0;
					}else{
						return 2;
					}
				}else{
					if(l > k){
						return 1;
					}else{
						return 2;
					}
				}
			}
		}
	}
	
	/**
	 * Canvas angles run clockwise from 3 o'clock: 150–270, 270–390 and 30–150 match the 30° sector
	 * borders of the hit test, drawn as filled wedges.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(touchWhere == 0) {
			canvas.drawArc(new RectF(width / 2 - rWidth / 2, height / 2 - rWidth / 2, width / 2
					+ rWidth / 2, height / 2 + rWidth / 2), 150, 120, true, m_Paint);
		}else if(touchWhere == 1){
			canvas.drawArc(new RectF(width / 2 - rWidth / 2, height / 2 - rWidth / 2, width / 2
					+ rWidth / 2, height / 2 + rWidth / 2), 270, 120, true, m_Paint);
		}else if(touchWhere == 2){
			canvas.drawArc(new RectF(width / 2 - rWidth / 2, height / 2 - rWidth / 2, width / 2
					+ rWidth / 2, height / 2 + rWidth / 2), 30, 120, true, m_Paint);
		}
	}

	public interface OnAcrClickListener {
		void onLeftClick();
		void onRightClick();
		void onBottomClick();
	}
}
