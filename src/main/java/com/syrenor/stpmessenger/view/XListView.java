/*
 * Turns vertical drags on a ListView into header and footer growth. onTouchEvent measures raw Y
 * movement, divides it by OFFSET_RADIO and grows the header's height or the footer's bottom
 * margin; on release it decides whether to start a refresh or a load and hands the rest to a
 * Scroller that computeScroll plays back frame by frame. pullRefreshing and pullLoading block
 * repeat callbacks until stopRefresh or stopLoadMore. The class is its own scroll listener so it
 * can track totalItemCount, and it passes events on to the caller's listener.
 */
package com.syrenor.stpmessenger.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Scroller;
import android.widget.TextView;

import com.syrenor.stpmessenger.R;

/**
 * ListView with a pull-down refresh header and a load-more footer (pulled up past the last row, or
 * tapped). The listener's onRefresh/onLoadMore run once a time, until stopRefresh/stopLoadMore.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * Scroll-back time in milliseconds, for header and footer alike.
	 */
	private static final int SCROLL_DURATION = 400;
	/**
	 * Footer margin in px that must be exceeded to start a load: a raw upward drag of 90 px gives
	 * 90 / 1.8 = 50, which is not enough.
	 */
	private static final int PULL_LOAD_MORE_DELTA = 50;
	/**
	 * Drag damping: each px of finger travel adds 1 / 1.8 px of height.
	 */
	private static final float OFFSET_RADIO = 1.8f;
	private static final int SCROLLBACK_HEADER = 0;
	private static final int SCROLLBACK_FOOTER = 1;

	private IXListViewListener listener;
	private OnScrollListener scrollListener;
	private final Scroller scroller;
	/**
	 * Tells computeScroll which view gets the Scroller's current value; set just before each
	 * startScroll.
	 */
	private int scrollBack;
	/**
	 * -1 means no previous point, so the first MOVE after a reset moves nothing.
	 */
	private float lastY = -1;
	/**
	 * Taken from onScroll; it counts the header and footer rows, so the footer row is visible when
	 * the last visible position equals totalItemCount - 1.
	 */
	private int totalItemCount;

	/** Its height is the header's visible height; the content (headerContentHeight high) sits at its bottom. */
	private final View header;
	private final View headerArrow;
	private final View headerProgress;
	private final TextView headerHint;
	private final TextView headerTime;
	/**
	 * Read from the content's layout params, so the layout must give that view a fixed px height;
	 * pulling the header past it arms a refresh.
	 */
	private final int headerContentHeight;
	private final int hintNormal, hintReady, hintLoading;
	private boolean enablePullRefresh = true;
	private boolean pullRefreshing;

	private final HSRefreshFooter footer;
	/**
	 * Off by default: the footer stays hidden and can't be tapped until setPullLoadEnable(true).
	 */
	private boolean enablePullLoad;
	private boolean pullLoading;
	/**
	 * Keeps a second setAdapter from adding the footer again.
	 */
	private boolean footerReady;

	public XListView(Context context, AttributeSet attrs) {
		this(context, attrs, R.layout.xlistview_header, R.layout.xlistview_footer,
				R.string.xlistview_header_hint_normal, R.string.xlistview_header_hint_ready,
				R.string.xlistview_header_hint_loading);
	}

	XListView(Context context, AttributeSet attrs, int headerLayout, int footerLayout,
			int hintNormal, int hintReady, int hintLoading) {
		super(context, attrs);
		this.hintNormal = hintNormal;
		this.hintReady = hintReady;
		this.hintLoading = hintLoading;
		// Registered through super because this class's own setOnScrollListener only stores the
		// caller's listener; the list must keep calling this one so totalItemCount stays current.
		super.setOnScrollListener(this);
		scroller = new Scroller(context, new DecelerateInterpolator());

		LinearLayout headerRow = new LinearLayout(context);
		// The header sits in a plain LinearLayout row that becomes the list's header and starts 0
		// px high; changing its height is how it is revealed, and its params are the LinearLayout
		// params that setVisibleHeight casts to.
		header = LayoutInflater.from(context).inflate(headerLayout, headerRow, false);
		header.getLayoutParams().height = 0;
		headerRow.addView(header);
		headerContentHeight = header.findViewById(R.id.xlistview_header_content).getLayoutParams().height;
		headerArrow = header.findViewById(R.id.xlistview_header_arrow);
		headerProgress = header.findViewById(R.id.xlistview_header_progressbar);
		headerHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		headerTime = (TextView) header.findViewById(R.id.xlistview_header_time);
		addHeaderView(headerRow);

		footer = new HSRefreshFooter(context, footerLayout, R.string.xlistview_footer_hint_normal,
				R.string.xlistview_footer_hint_ready);
		// Hidden until pull loading is enabled; it joins the list only in setAdapter.
		footer.hide();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// the footer goes in once, before the first adapter
		if (!footerReady) {
			footerReady = true;
			addFooterView(footer);
		}
		super.setAdapter(adapter);
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		enablePullRefresh = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		enablePullLoad = enable;
		// Enabling clears pullLoading, so a load still running is forgotten and the next pull or
		// tap can start another; the footer itself becomes the tap target.
		if (!enable) {
			footer.hide();
			footer.setOnClickListener(null);
		} else {
			pullLoading = false;
			footer.show();
			footer.setState(0);
			footer.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		}
	}

	public void setRefreshTime(String time) {
		if (headerTime != null) {
			headerTime.setText(time);
		}
	}

	/** 自动刷新: shows the header height px high, loading, and calls onRefresh(). */
	public void firstRefresh(int height) {
		// The height is set at once, with no scroll; stopRefresh later scrolls it back to 0. If a
		// refresh is already running only the height changes.
		setVisibleHeight(height);
		startRefresh();
	}

	public void stopRefresh() {
		// pullRefreshing is cleared first so resetHeaderHeight scrolls all the way to 0 rather
		// than to the content's height.
		if (pullRefreshing) {
			pullRefreshing = false;
			setHeaderState(0);
			resetHeaderHeight();
		}
	}

	public void stopLoadMore() {
		// Only resets the footer's look; its margin was already scrolled back when the finger
		// lifted.
		if (pullLoading) {
			pullLoading = false;
			footer.setState(0);
		}
	}

	private void startRefresh() {
		if (pullRefreshing) {
			return;
		}
		// The flag is set before the callback, so pulls made while the refresh runs don't call
		// onRefresh again, and a listener that calls stopRefresh at once still ends it.
		pullRefreshing = true;
		setHeaderState(2);
		if (listener != null) {
			listener.onRefresh();
		}
	}

	private void startLoadMore() {
		if (pullLoading) {
			return;
		}
		pullLoading = true;
		footer.setState(2);
		if (listener != null) {
			listener.onLoadMore();
		}
	}

	/** 0 normal, 1 release to refresh, 2 refreshing */
	private void setHeaderState(int state) {
		headerArrow.setVisibility(state == 2 ? View.INVISIBLE : View.VISIBLE);
		// Ready flips the arrow by 180 degrees; the other states point it back.
		headerArrow.setRotation(state == 1 ? 180 : 0);
		headerProgress.setVisibility(state == 2 ? View.VISIBLE : View.INVISIBLE);
		headerHint.setText(state == 2 ? hintLoading : state == 1 ? hintReady : hintNormal);
	}

	private int getVisibleHeight() {
		return header.getLayoutParams().height;
	}

	private void setVisibleHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) header.getLayoutParams();
		lp.height = Math.max(0, height);
		header.setLayoutParams(lp);
	}

	private void updateHeaderHeight(float delta) {
		// Adds the damped delta; while not refreshing the hint turns ready once the height passes
		// the content height, e.g. content 60 px: 61 is ready, 60 is not. setSelection(0) keeps
		// the list at the top so the growing header stays in view.
		setVisibleHeight(getVisibleHeight() + (int) delta);
		if (!pullRefreshing) {
			setHeaderState(getVisibleHeight() > headerContentHeight ? 1 : 0);
		}
		setSelection(0);
	}

	/** Scrolls the header back: to its content's height while refreshing, else away. */
	private void resetHeaderHeight() {
		int height = getVisibleHeight();
		// Example with content 60: refreshing at height 150 scrolls to 60, at height 40 stays at
		// 40; not refreshing always goes to 0.
		int finalHeight = pullRefreshing ? Math.min(height, headerContentHeight) : 0;
		if (height != finalHeight) {
			scrollBack = SCROLLBACK_HEADER;
			scroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
			invalidate();
		}
	}

	private void updateFooterHeight(float delta) {
		// Here a positive delta means an upward drag (onTouchEvent negates it). The state comes
		// from the unclamped sum, but a negative sum leaves the margin unchanged because
		// setBottomMargin ignores it.
		int height = footer.getBottomMargin() + (int) delta;
		if (enablePullLoad && !pullLoading) {
			footer.setState(height > PULL_LOAD_MORE_DELTA ? 1 : 0);
		}
		footer.setBottomMargin(height);
	}

	private void resetFooterHeight() {
		int bottomMargin = footer.getBottomMargin();
		// At 0 there is nothing to scroll back; scrolling by -bottomMargin from bottomMargin ends
		// at 0.
		if (bottomMargin > 0) {
			scrollBack = SCROLLBACK_FOOTER;
			scroller.startScroll(0, bottomMargin, 0, -bottomMargin, SCROLL_DURATION);
			invalidate();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Raw screen Y, so the header growing and shifting the list doesn't feed back into the
			// delta.
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = lastY == -1 ? 0 : ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// The header wins at the top: it starts growing on a downward drag (positive deltaY),
			// and once open it follows both directions, shrinking until setVisibleHeight clamps it
			// at 0.
			if (enablePullRefresh && getFirstVisiblePosition() == 0
					&& (getVisibleHeight() > 0 || deltaY > 0)) {
				updateHeaderHeight(deltaY / OFFSET_RADIO);
			} else if (enablePullLoad && getLastVisiblePosition() == totalItemCount - 1
					&& (footer.getBottomMargin() > 0 || deltaY < 0)) {
				// The footer grows only while its row is the last visible one; -deltaY makes an
				// upward drag positive.
				updateFooterHeight(-deltaY / OFFSET_RADIO);
			}
			break;
		default:
			// Any other action, such as UP or CANCEL, ends the gesture: each open area is armed
			// into a refresh or load if it passed its mark, then scrolled back. startRefresh runs
			// before resetHeaderHeight so a new refresh keeps the header at content height instead
			// of closing it.
			lastY = -1;
			if (getFirstVisiblePosition() == 0) {
				if (enablePullRefresh && getVisibleHeight() > headerContentHeight) {
					startRefresh();
				}
				resetHeaderHeight();
			}
			if (getLastVisiblePosition() == totalItemCount - 1) {
				if (enablePullLoad && footer.getBottomMargin() > PULL_LOAD_MORE_DELTA) {
					startLoadMore();
				}
				resetFooterHeight();
			}
			break;
		}
		// The list still gets every event, so normal scrolling and item clicks work alongside the
		// pull handling.
		return super.onTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		// Each frame applies the Scroller's current value to the view chosen by scrollBack and
		// posts another invalidate until the scroll is done.
		if (scroller.computeScrollOffset()) {
			if (scrollBack == SCROLLBACK_HEADER) {
				setVisibleHeight(scroller.getCurrY());
			} else {
				footer.setBottomMargin(scroller.getCurrY());
			}
			postInvalidate();
		}
		super.computeScroll();
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		// Stores the caller's listener rather than replacing this class as the list's listener;
		// both callbacks below forward to it.
		scrollListener = l;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollListener != null) {
			scrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		this.totalItemCount = totalItemCount;
		if (scrollListener != null) {
			scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}
}
