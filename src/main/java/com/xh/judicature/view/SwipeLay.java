/*
 * Makes a list row slide left under a sideways drag to uncover an action view at its right edge,
 * by scrolling the layout's own content rather than moving the children. onInterceptTouchEvent
 * watches each gesture and takes it from the children once a move is mostly sideways and past the
 * touch slop. onTouchEvent then scrolls within 0 to the action width as the finger moves, and on
 * release snaps fully open or fully closed. The snap is a Scroller stepped by a Runnable posted on
 * animation frames. The open flag persists across layouts so that onLayout can restore the open
 * position, and listeners hear about changes to that flag only.
 */
package com.xh.judicature.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.Scroller;

/**
 * A list row that is swiped left to show an action view. The first child is the row, laid out
 * over the full width; the second child is the action view, laid out just right of it at its
 * own measured width, and comes into sight as the row slides left.
 */
public class SwipeLay extends FrameLayout {

	/**
	 * start: a swipe to open begins. opened / closed: the action view was shown / hidden.
	 */
	public interface SwipListener {
		/**
		 * Called from checkStartDrag only when the row is closed, before the first drag scroll is
		 * applied.
		 */
		void start(SwipeLay view);

		void opened(SwipeLay view);

		void closed(SwipeLay view);
	}

	private SwipListener listener;
	/**
	 * The state last reported to the listener; it flips before the snap animation ends, so it can
	 * be true while the content is still moving.
	 */
	private boolean open;
	/**
	 * Shared by both touch methods: true from the move that passes the slop test until the gesture
	 * ends or is cancelled.
	 */
	private boolean dragging;
	/**
	 * downX and downY are where the gesture began and feed the slop test; lastX is the previous
	 * finger x, used for each move's delta.
	 */
	private float downX, downY, lastX;
	private final int touchSlop;
	private final Scroller scroller;

	public SwipeLay(Context context) {
		this(context, null);
	}

	public SwipeLay(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		scroller = new Scroller(context);
	}

	public void setListener(SwipListener listener) {
		this.listener = listener;
	}

	public boolean isActionViewOpen() {
		return open;
	}

	/**
	 * Always animates to 0, even when already closed, so a half-dragged row settles; closed is
	 * reported only when open changes from true.
	 */
	public void closeActionView() {
		smoothScrollTo(0);
		if (open) {
			open = false;
			if (listener != null) {
				listener.closed(this);
			}
		}
	}

	/**
	 * Animates to the full action width; opened is reported only when open changes from false.
	 */
	private void openActionView() {
		smoothScrollTo(getActionWidth());
		if (!open) {
			open = true;
			if (listener != null) {
				listener.opened(this);
			}
		}
	}

	/**
	 * Uses the laid-out width, so it is 0 before the first layout or with no second child, and the
	 * drag clamp then keeps the row still.
	 */
	private int getActionWidth() {
		return getChildCount() > 1 ? getChildAt(1).getWidth() : 0;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int width = right - left;
		int height = bottom - top;
		if (getChildCount() > 0) {
			View row = getChildAt(0);
			// The row takes the full width and at least the layout's height.
			row.layout(0, 0, width, Math.max(row.getMeasuredHeight(), height));
		}
		if (getChildCount() > 1) {
			View action = getChildAt(1);
			// The action view sits just past the right edge: with width 720 and action 160 it
			// spans 720..880 and is fully seen at scrollX 160.
			action.layout(width, 0, width + action.getMeasuredWidth(), height);
		}
		// Reapplies the open position after each layout, because a new layout can change the
		// action width.
		if (open) {
			scrollTo(getActionWidth(), 0);
		}
	}

	private void smoothScrollTo(int x) {
		// Cancels any running snap so the new one starts from the current scrollX and lasts 200
		// ms; for example, going from 100 to 160 scrolls by 60.
		scroller.forceFinished(true);
		scroller.startScroll(getScrollX(), 0, x - getScrollX(), 0, 200);
		scheduleStep();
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
		// Removing first keeps at most one step pending per frame.
		removeCallbacks(animationStep);
		postOnAnimation(animationStep);
	}

	private void stepAnimation() {
		// Once the scroller reports it is finished, no further step is posted and the chain ends.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), 0);
			scheduleStep();
		}
	}

	/**
	 * A move that is mostly sideways and longer than the touch slop starts a swipe.
	 */
	private boolean checkStartDrag(MotionEvent ev) {
		// Distances are measured from the down point rather than the last move, so a slow drag
		// still adds up; with a slop of 16, dx 20 and dy 5 start a swipe.
		float dx = ev.getX() - downX;
		float dy = ev.getY() - downY;
		if (!dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
			dragging = true;
			// Restarting lastX here keeps the slop distance from being applied as a sudden jump.
			lastX = ev.getX();
			if (getParent() != null) {
				// Stops a scrolling parent such as a list from taking the gesture once the swipe
				// has begun.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			if (!open && listener != null) {
				listener.start(this);
			}
			// Halts any snap still running so the finger and the animation do not both drive
			// scrollX.
			scroller.forceFinished(true);
		}
		return dragging;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning true on a move cancels the child's touch and sends the rest of the gesture to
		// onTouchEvent.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = ev.getX();
			downY = ev.getY();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			return checkStartDrag(ev);
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = ev.getX();
			downY = ev.getY();
			dragging = false;
			// Claims the down so that moves still arrive when no child consumed the touch.
			return true;
		case MotionEvent.ACTION_MOVE:
			if (checkStartDrag(ev)) {
				// A leftward finger move increases scrollX: with scrollX 40, lastX 300 and x 280
				// the target is 60, then it is clamped to 0..action width.
				int x = (int) (getScrollX() - (ev.getX() - lastX));
				scrollTo(Math.max(0, Math.min(getActionWidth(), x)), 0);
				lastX = ev.getX();
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A tap with no drag leaves the state unchanged, so tapping an open row does not close
			// it.
			if (dragging) {
				dragging = false;
				// Opens past half the width: with a width of 160, scrollX 81 opens and 80 closes;
				// a width of 0 always closes.
				if (getActionWidth() > 0 && getScrollX() > getActionWidth() / 2) {
					openActionView();
				} else {
					closeActionView();
				}
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
