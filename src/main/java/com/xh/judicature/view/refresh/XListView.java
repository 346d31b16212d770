/*
 * Extends ListView with a pull-down header, whose visible height follows the finger, and a footer
 * pushed up by its bottom margin. onTouchEvent divides each move's raw y delta by OFFSET_RATIO and
 * grows the header when the list is at its top, or the footer margin when it is at its end. On
 * release it decides whether to start a refresh or a load, then animates the header or footer back
 * on one shared Scroller; scrollingHeader tells stepAnimation which of the two to drive.
 * pullRefreshing and pullLoading hold the busy states until the host calls stopRefresh or
 * stopLoadMore. Every event then goes on to ListView's own scrolling.
 */
package com.xh.judicature.view.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

import com.xh.judicature.R;

/**
 * A ListView with a pull-to-refresh header (layout vw_header) and a load-more footer (layout
 * vw_footer). Pulling the header down past its height and letting go calls onRefresh; pulling the
 * footer up past LOAD_MORE_DELTA or clicking it calls onLoadMore. Both stay busy until
 * stopRefresh / stopLoadMore.
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/**
	 * Damps the pull: a 90 px finger move adds 50 px of header.
	 */
	private static final float OFFSET_RATIO = 1.8f;
	private static final int SCROLL_DURATION = 400;
	/**
	 * Footer margin in raw pixels past which a release loads more.
	 */
	private static final int LOAD_MORE_DELTA = 50;

	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_LOADING = 2;

	private IXListViewListener listener;
	/**
	 * A value of -1 means no gesture is under way; it is reset when a gesture ends.
	 */
	private float lastY = -1;
	private final Scroller scroller;
	private boolean scrollingHeader;

	private final LinearLayout headerView;
	private final View headerContent;
	private final ImageView headerArrow;
	private final ProgressBar headerProgress;
	private final TextView headerHint;
	private final TextView headerTime;
	/**
	 * Read from layout params, so vw_header must give header_content an exact height; match_parent
	 * or wrap_content would read as a negative constant.
	 */
	private final int headerHeight;
	/**
	 * Held so setHeaderState can skip repeated states.
	 */
	private int headerState = STATE_NORMAL;
	private boolean enablePullRefresh = true;
	private boolean pullRefreshing = false;

	private final LinearLayout footerView;
	private final View footerContent;
	private final ImageView footerArrow;
	private final ProgressBar footerProgress;
	private final TextView footerHint;
	private boolean isFooterReady = false;
	private int footerState = STATE_NORMAL;
	private boolean enablePullLoad = false;
	private boolean pullLoading = false;

	public XListView(Context context) {
		this(context, null);
	}

	public XListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		scroller = new Scroller(context);
		LayoutInflater inflater = LayoutInflater.from(context);

		// The header's shown part is a container whose height follows the pull; a ListView
		// child's own zero height would not be kept, so the container sits inside a wrapper.
		LinearLayout headerWrapper = new LinearLayout(context);
		headerView = (LinearLayout) inflater.inflate(R.layout.vw_header, headerWrapper, false);
		// The container starts at height 0, so the header stays hidden until pulled.
		headerWrapper.addView(headerView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
		headerContent = headerView.findViewById(R.id.header_content);
		headerArrow = (ImageView) headerView.findViewById(R.id.header_arrow);
		headerProgress = (ProgressBar) headerView.findViewById(R.id.header_progressbar);
		headerHint = (TextView) headerView.findViewById(R.id.header_hint_text);
		headerTime = (TextView) headerView.findViewById(R.id.header_hint_time);
		headerHeight = headerContent.getLayoutParams().height;
		// Added as not selectable.
		addHeaderView(headerWrapper, null, false);

		// The footer's content (the root of vw_footer) is pushed up by its bottom margin while
		// the list is pulled past its end.
		footerView = new LinearLayout(context);
		footerContent = inflater.inflate(R.layout.vw_footer, footerView, false);
		// These LinearLayout params replace the root's own, which makes the cast in
		// getFooterBottomMargin hold.
		footerView.addView(footerContent, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		footerArrow = (ImageView) footerView.findViewById(R.id.footer_arrow);
		footerProgress = (ProgressBar) footerView.findViewById(R.id.footer_progressbar);
		footerHint = (TextView) footerView.findViewById(R.id.footer_hint_text);
		setFooterState(STATE_NORMAL);
		setPullLoadEnable(false);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The footer goes last, after any header views the caller added.
		if (!isFooterReady) {
			// Added only once, even if an adapter is set again.
			isFooterReady = true;
			addFooterView(footerView, null, false);
		}
		super.setAdapter(adapter);
	}

	public void setXListViewListener(IXListViewListener l) {
		listener = l;
	}

	public void setPullRefreshEnable(boolean enable) {
		enablePullRefresh = enable;
		// INVISIBLE hides the content, but the container keeps its current height.
		headerContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	public void setPullLoadEnable(boolean enable) {
		enablePullLoad = enable;
		if (!enable) {
			footerContent.setVisibility(View.GONE);
			footerContent.setOnClickListener(null);
		} else {
			// Enabling clears pullLoading and the footer state; after that, a click on the footer
			// starts a load.
			pullLoading = false;
			footerContent.setVisibility(View.VISIBLE);
			setFooterState(STATE_NORMAL);
			footerContent.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		}
	}

	public void stopRefresh() {
		if (pullRefreshing) {
			pullRefreshing = false;
			setHeaderState(STATE_NORMAL);
			// With pullRefreshing now false, resetHeaderHeight animates the header down to 0.
			resetHeaderHeight();
		}
	}

	public void stopLoadMore() {
		if (pullLoading) {
			pullLoading = false;
			// The footer margin was already reset on release, so only the labels change here.
			setFooterState(STATE_NORMAL);
		}
	}

	public void setRefreshTime(String time) {
		headerTime.setText(time);
	}

	/**
	 * Shows the header as refreshing and calls onRefresh at once.
	 */
	public void autoRefresh() {
		// Jumps straight to full height without animation; it does not check pullRefreshing, so
		// each call reaches onRefresh.
		pullRefreshing = true;
		setHeaderState(STATE_LOADING);
		setHeaderVisibleHeight(headerHeight);
		setSelection(0);
		if (listener != null) {
			listener.onRefresh();
		}
	}

	private void startLoadMore() {
		// Prevents a second onLoadMore while one is pending.
		if (pullLoading) {
			return;
		}
		pullLoading = true;
		setFooterState(STATE_LOADING);
		if (listener != null) {
			listener.onLoadMore();
		}
	}

	private int getHeaderVisibleHeight() {
		return headerView.getLayoutParams().height;
	}

	private void setHeaderVisibleHeight(int height) {
		android.view.ViewGroup.LayoutParams lp = headerView.getLayoutParams();
		// Heights below 0 are clamped, so pushing up past closed stops at hidden.
		lp.height = Math.max(0, height);
		headerView.setLayoutParams(lp);
	}

	private void setHeaderState(int state) {
		if (state == headerState) {
			return;
		}
		if (state == STATE_LOADING) {
			headerArrow.setVisibility(View.INVISIBLE);
			headerProgress.setVisibility(View.VISIBLE);
			headerHint.setText(R.string.pull_to_refresh_refreshing_label);
		} else {
			headerArrow.setVisibility(View.VISIBLE);
			headerProgress.setVisibility(View.INVISIBLE);
			// The arrow turns 180 degrees in the release-to-refresh state.
			headerArrow.setRotation(state == STATE_READY ? 180 : 0);
			headerHint.setText(state == STATE_READY ? R.string.pull_to_refresh_release_label
					: R.string.pull_to_refresh_pull_label);
		}
		headerState = state;
	}

	private void setFooterState(int state) {
		// Has no same-state shortcut and runs on every footer move.
		footerState = state;
		footerProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
		footerArrow.setVisibility(state == STATE_READY ? View.VISIBLE : View.GONE);
		footerHint.setVisibility(state == STATE_LOADING ? View.INVISIBLE : View.VISIBLE);
		footerHint.setText(state == STATE_READY ? R.string.footer_hint_load_ready
				: R.string.footer_hint_load_normal);
	}

	private int getFooterBottomMargin() {
		return ((LinearLayout.LayoutParams) footerContent.getLayoutParams()).bottomMargin;
	}

	private void setFooterBottomMargin(int margin) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) footerContent.getLayoutParams();
		lp.bottomMargin = Math.max(0, margin);
		footerContent.setLayoutParams(lp);
	}

	private void updateHeaderHeight(float delta) {
		setHeaderVisibleHeight((int) delta + getHeaderVisibleHeight());
		if (enablePullRefresh && !pullRefreshing) {
			// Becomes ready once the header is taller than its content.
			setHeaderState(getHeaderVisibleHeight() > headerHeight ? STATE_READY : STATE_NORMAL);
		}
		// Keeps the list at its top so the growing header stays in view.
		setSelection(0);
	}

	private void resetHeaderHeight() {
		int height = getHeaderVisibleHeight();
		// While refreshing, the header settles to headerHeight instead of 0 and is left alone at
		// or below it: at 140 with a content height of 100 it animates to 100, and at 80 it stays.
		if (height == 0 || (pullRefreshing && height <= headerHeight)) {
			return;
		}
		int finalHeight = pullRefreshing ? headerHeight : 0;
		scrollingHeader = true;
		scroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
		scheduleStep();
	}

	private void updateFooterHeight(float delta) {
		int height = getFooterBottomMargin() + (int) delta;
		if (enablePullLoad && !pullLoading) {
			// The state uses the unclamped sum: a margin of 40 plus 15 gives 55, which is over 50,
			// so the footer shows ready.
			setFooterState(height > LOAD_MORE_DELTA ? STATE_READY : STATE_NORMAL);
		}
		setFooterBottomMargin(height);
	}

	private void resetFooterHeight() {
		int bottomMargin = getFooterBottomMargin();
		if (bottomMargin > 0) {
			scrollingHeader = false;
			scroller.startScroll(0, bottomMargin, 0, -bottomMargin, SCROLL_DURATION);
			scheduleStep();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Covers a gesture whose down never reached this method.
		if (lastY == -1) {
			lastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			final float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// The header path runs at the top when the header is already open or the finger moves
			// down, so a move up first shrinks the header.
			if (enablePullRefresh && getFirstVisiblePosition() == 0
					&& (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
				updateHeaderHeight(deltaY / OFFSET_RATIO);
			} else if (enablePullLoad && !pullLoading && getLastVisiblePosition() == getCount() - 1
					&& (getFooterBottomMargin() > 0 || deltaY < 0)) {
				updateFooterHeight(-deltaY / OFFSET_RATIO);
			}
			break;
		// Up, cancel and any other action end the gesture.
		default:
			lastY = -1;
			if (getFirstVisiblePosition() == 0) {
				// A release with the header taller than its content starts a refresh; the header
				// then settles at full height.
				if (enablePullRefresh && !pullRefreshing && getHeaderVisibleHeight() > headerHeight) {
					pullRefreshing = true;
					setHeaderState(STATE_LOADING);
					if (listener != null) {
						listener.onRefresh();
					}
				}
				resetHeaderHeight();
			}
			if (getLastVisiblePosition() == getCount() - 1) {
				// A release with the margin over LOAD_MORE_DELTA starts a load; either way the
				// margin animates back to 0.
				if (enablePullLoad && getFooterBottomMargin() > LOAD_MORE_DELTA) {
					startLoadMore();
				}
				resetFooterHeight();
			}
			break;
		}
		// Passing every event on keeps the list scrolling normally under the pull.
		return super.onTouchEvent(ev);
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
		if (scroller.computeScrollOffset()) {
			if (scrollingHeader) {
				setHeaderVisibleHeight(scroller.getCurrY());
			} else {
				setFooterBottomMargin(scroller.getCurrY());
			}
			scheduleStep();
		}
	}
}
