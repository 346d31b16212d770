/*
 * Draws the items around currentItem, shifted by scrollingOffset pixels. Touch moves feed pixel
 * deltas into scrollItems, which converts whole rows into changes of currentItem and keeps the
 * remainder within half a row. On release, either a fling runs on the Scroller and its per-frame
 * deltas go through scrollItems too, or justify animates the remaining offset back to 0. Both uses
 * share one Scroller, and the justifying and flinging flags tell stepAnimation how to read it. A
 * fling always ends with a justify, and every change of currentItem is reported as it happens.
 */
package com.xh.judicature.view.picker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of items with the current item in its middle row. Dragging or flinging moves
 * between items; each change of the current item is reported to the changing listeners.
 */
public class WheelView extends View {
	/**
	 * Length of the snap back to rest, in milliseconds.
	 */
	private static final int JUSTIFY_DURATION = 200;

	private ArrayWheelAdapter<?> adapter;
	/**
	 * Not checked against the item count when the adapter changes; scrollItems and onDraw guard
	 * against an index out of range.
	 */
	private int currentItem = 0;
	/**
	 * Sets the measured height in rows.
	 */
	private int visibleItems = 5;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	private final Paint itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint currentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint();
	/**
	 * Row height is 2.2 times the text size: 18sp at a scale of 2 is 36 px, which gives 79 px
	 * rows.
	 */
	private int itemHeight;

	/** Pixels the items are drawn below their rest place; within half an item while dragging. */
	private int scrollingOffset = 0;
	private final Scroller scroller;
	private boolean justifying;
	private boolean flinging;
	/**
	 * The scroller y at the previous fling frame, so only the change since that frame is applied.
	 */
	private int lastScrollY;
	private float lastTouchY;
	/**
	 * Obtained on the first event of a gesture and recycled on up or cancel.
	 */
	private VelocityTracker velocityTracker;
	private final int minFlingVelocity;
	private final int maxFlingVelocity;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
				getResources().getDisplayMetrics());
		itemPaint.setTextSize(textSize);
		itemPaint.setColor(0xFF999999);
		itemPaint.setTextAlign(Paint.Align.CENTER);
		currentPaint.setTextSize(textSize);
		currentPaint.setColor(0xFF333333);
		currentPaint.setFakeBoldText(true);
		currentPaint.setTextAlign(Paint.Align.CENTER);
		linePaint.setColor(Color.LTGRAY);
		linePaint.setStrokeWidth(Math.max(1, getResources().getDisplayMetrics().density));
		itemHeight = (int) (textSize * 2.2f);
		scroller = new Scroller(context);
		ViewConfiguration vc = ViewConfiguration.get(context);
		minFlingVelocity = vc.getScaledMinimumFlingVelocity();
		maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		// The count is not checked; 0 rows measures to the padding alone.
		requestLayout();
		invalidate();
	}

	/**
	 * The current position is kept; the caller sets it again for the new items.
	 */
	public void setAdapter(ArrayWheelAdapter<?> adapter) {
		this.adapter = adapter;
		// Drops any partial drag or fling offset without animation.
		stopScrolling();
		requestLayout();
		invalidate();
	}

	public ArrayWheelAdapter<?> getAdapter() {
		return adapter;
	}

	/**
	 * Duplicates are allowed and each copy is called, in the order added.
	 */
	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	/**
	 * An index outside the items is ignored. The new item is current at once (listeners are told
	 * now); animated only slides the rows into place.
	 */
	public void setCurrentItem(int index, boolean animated) {
		int count = getItemsCount();
		// Setting the same index returns without notifying the listeners.
		if (count == 0 || index < 0 || index >= count || index == currentItem) {
			return;
		}
		stopScrolling();
		int old = currentItem;
		currentItem = index;
		if (animated && old >= 0 && old < count) {
			// Starts from the offset that draws the old item in the middle, then slides to 0: with
			// old 2, new 5 and rows of 80, offset 240 puts item 2 at centerY.
			justify((index - old) * itemHeight);
		}
		notifyChangingListeners(old, index);
		invalidate();
	}

	private int getItemsCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	private void notifyChangingListeners(int oldValue, int newValue) {
		// Iterates over a copy so a listener may add listeners during the callback.
		for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
			listener.onChanged(this, oldValue, newValue);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = 0;
		for (int i = 0; i < getItemsCount(); i++) {
			// Width is the widest item text plus padding plus one row height as a side margin;
			// height is rows times itemHeight plus padding, both passed through resolveSize.
			width = Math.max(width, (int) Math.ceil(currentPaint.measureText(adapter.getItem(i))));
		}
		width += getPaddingLeft() + getPaddingRight() + itemHeight;
		int height = itemHeight * visibleItems + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
				resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getItemsCount();
		int top = getPaddingTop();
		int bottom = getHeight() - getPaddingBottom();
		float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
		float centerY = (top + bottom) / 2f;
		canvas.save();
		canvas.clipRect(getPaddingLeft(), top, getWidth() - getPaddingRight(), bottom);
		// The two lines bound the middle row.
		canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
		canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
		if (count > 0) {
			// Items drawn on each side of center: half the visible rows plus one, plus the whole
			// rows the offset spans; with 5 rows and offset 0 that is 3 each side.
			int shown = Math.abs(scrollingOffset) / itemHeight + visibleItems / 2 + 1;
			int center = currentItem - Math.round((float) scrollingOffset / itemHeight);
			Paint.FontMetrics fm = currentPaint.getFontMetrics();
			// Shifts the text so its glyphs are vertically centered on y.
			float baseline = -(fm.ascent + fm.descent) / 2f;
			for (int i = center - shown; i <= center + shown; i++) {
				if (i < 0 || i >= count) {
					continue;
				}
				float y = centerY + (i - currentItem) * itemHeight + scrollingOffset;
				// Any item within half a row of the middle is drawn with the bold paint.
				boolean isCenter = Math.abs(y - centerY) < itemHeight / 2f;
				canvas.drawText(adapter.getItem(i), centerX, y + baseline, isCenter ? currentPaint : itemPaint);
			}
		}
		canvas.restore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A disabled or empty wheel does not consume the touch, so the parent gets the gesture.
		if (!isEnabled() || getItemsCount() == 0) {
			return false;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Also sets the offset to 0, so a snap that is still running jumps to rest.
			stopScrolling();
			lastTouchY = event.getY();
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			float y = event.getY();
			// Each move applies the pixel change since the previous event.
			scrollItems((int) (y - lastTouchY));
			lastTouchY = y;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Velocity is in pixels per second, capped at the maximum fling speed.
			velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
			int velocity = (int) velocityTracker.getYVelocity();
			velocityTracker.recycle();
			velocityTracker = null;
			// Only a real up can fling; a cancel always snaps.
			if (event.getAction() == MotionEvent.ACTION_UP && Math.abs(velocity) > minFlingVelocity) {
				justifying = false;
				flinging = true;
				lastScrollY = 0;
				// The fling starts at y 0 to match lastScrollY and has practically no bounds; the
				// wheel's ends are enforced by scrollItems.
				scroller.fling(0, 0, 0, velocity, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
				scheduleStep();
			} else {
				justify(scrollingOffset);
			}
			break;
		}
		return true;
	}

	/**
	 * Moves the rows by dy pixels (positive moves them down, towards earlier items) and makes the
	 * item nearest the middle current. The ends cannot be passed by more than half an item.
	 */
	private boolean scrollItems(int dy) {
		int count = getItemsCount();
		if (count == 0) {
			return false;
		}
		// Clamped in case currentItem lies outside a newly set adapter.
		int from = Math.max(0, Math.min(currentItem, count - 1));
		scrollingOffset += dy;
		// The nearest item after the move: with rows of 80 and an offset of 130, round(1.625) = 2
		// rows back.
		int pos = from - Math.round((float) scrollingOffset / itemHeight);
		boolean stopped = false;
		if (pos < 0) {
			pos = 0;
			stopped = true;
		} else if (pos > count - 1) {
			pos = count - 1;
			stopped = true;
		}
		// Removing the whole rows moved keeps every item where it was drawn: 130 - 2*80 = -30,
		// with currentItem two lower.
		scrollingOffset -= (from - pos) * itemHeight;
		int half = itemHeight / 2;
		// At an end the offset is not reduced and is capped here: at item 0, an offset of 130
		// becomes 40 and the move reports stopped.
		if (scrollingOffset > half) {
			scrollingOffset = half;
			stopped = true;
		} else if (scrollingOffset < -half) {
			scrollingOffset = -half;
			stopped = true;
		}
		if (pos != currentItem) {
			int old = currentItem;
			currentItem = pos;
			notifyChangingListeners(old, pos);
		}
		invalidate();
		// The stopped result lets stepAnimation end a fling that hits an end.
		return stopped;
	}

	private void justify(int offset) {
		// Clearing flinging makes stepAnimation read the scroller as a snap.
		flinging = false;
		scrollingOffset = offset;
		if (offset == 0) {
			invalidate();
			return;
		}
		justifying = true;
		// The scroller y is the offset itself, moving from the given offset down to 0.
		scroller.startScroll(0, offset, 0, -offset, JUSTIFY_DURATION);
		scheduleStep();
	}

	private void stopScrolling() {
		scroller.forceFinished(true);
		justifying = false;
		flinging = false;
		scrollingOffset = 0;
	}

	private final Runnable animationStep = new Runnable() {
		@Override
		public void run() {
			stepAnimation();
		}
	};

	/**
	 * Runs the scroller on animation frames; each step schedules the next until it is finished.
	 */
	private void scheduleStep() {
		removeCallbacks(animationStep);
		postOnAnimation(animationStep);
	}

	private void stepAnimation() {
		if (!scroller.computeScrollOffset()) {
			// A fling that runs out on its own still leaves a partial offset, which is snapped
			// away here.
			if (flinging) {
				justify(scrollingOffset);
			} else {
				justifying = false;
			}
			return;
		}
		if (justifying) {
			scrollingOffset = scroller.getCurrY();
			invalidate();
		} else {
			// During a fling the scroller y is the total distance travelled, so only its change is
			// passed to scrollItems.
			int y = scroller.getCurrY();
			int dy = y - lastScrollY;
			lastScrollY = y;
			if (scrollItems(dy)) {
				// Reaching an end stops the fling and snaps from the capped offset.
				scroller.forceFinished(true);
				justify(scrollingOffset);
				return;
			}
		}
		scheduleStep();
	}
}
