/*
 * A ListView with a pull-down header at the top and a load-more footer at the bottom, both driven
 * from the one touch stream. dispatchTouchEvent works out each move's deltaY and, while row 0 is
 * visible, feeds it to the header, consuming the event. onTouchEvent then reuses that same deltaY
 * to stretch the footer's bottom margin while the last row is visible. On release, a shared
 * Scroller springs the header or footer back; mScrollBack tells computeScroll which of the two
 * each frame belongs to. The footer view is created in the constructor but only attached by the
 * first setAdapter call.
 */
package com.syrenor.stpmessenger.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Scroller;

import com.syrenor.stpmessenger.R;

import java.util.ArrayList;

public class HSRefreshListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * Gets refresh, load-more and touch-down callbacks here, and is also handed to the header;
	 * each call site checks it for null.
	 */
	private OnRefreshListener listener;

	/** 弹簧效果 */
	private HSRefreshHeader header;
	/**
	 * Footer states passed to setState here: 0 normal, 1 release to load, 2 loading.
	 */
	private HSRefreshFooter mFooterView;

	/** 请求刷新 */
	private boolean useRefresh = true;

	/**
	 * Shared by both spring-backs; mScrollBack records which one is running.
	 */
	private Scroller scroller;

	private static final int SCROLLBACK_HEADER = 0;
	private static final int SCROLLBACK_FOOTER = 1;

	private static final int SCROLL_DURATION = 400; // scroll back duration
	private static final float OFFSET_RADIO = 1.8f; // support iOS like pull
													// feature.

	private float mLastY; // save event y
	/**
	 * Written in dispatchTouchEvent before super dispatch, so onTouchEvent reads the current
	 * move's distance rather than a stale one.
	 */
	private float deltaY; // save deltaY

	/**
	 * SCROLLBACK_HEADER, SCROLLBACK_FOOTER, or -1 once the scroller has finished.
	 */
	private int mScrollBack;

	/**
	 * Taken from onScroll and compared with getLastVisiblePosition to tell when the last row is on
	 * screen.
	 */
	private int mTotalItemCount;

	// for mFooterView
	private boolean mEnablePullLoad;
	/**
	 * Stays true from startLoadMore or startLoadMoreAni until loadMoreOver, so repeated pulls or
	 * taps give only one onLoadMore.
	 */
	private boolean mPullLoading;
	/**
	 * Guards against adding the footer a second time when setAdapter is called again.
	 */
	private boolean mIsFooterReady = false;

	// at bottom next this distance, load more.
	private static final int PULL_LOAD_MORE_DELTA = 50;

	public HSRefreshListView(Context context) {
		this(context, null);
	}

	public HSRefreshListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public HSRefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		super.setOnScrollListener(this);
		addHeader();
		scroller = new Scroller(context);
		mFooterView = new HSRefreshFooter(context);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
		// Only the header is set up here; the footer click path reaches the listener through
		// startLoadMore.
		header.setListener(this.listener);
	}

	private void addHeader() {
		header = new HSRefreshHeader(getContext(), true);
		header.addCustomBackground(R.drawable.bg_hsheard);
		addHeaderView(header.getView());
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (!mIsFooterReady) {
			mIsFooterReady = true;
			// Added before super.setAdapter so the footer is part of the list from its first
			// layout.
			addFooterView(mFooterView);
		}
		super.setAdapter(adapter);
	}

	public StarTextBean getCurrentGC() {
		return header.getCurrentSelected();
	}

	public void useNewMessageBtn(boolean use) {
		header.useNewMessageBtn(use);
	}

	public void setNewMessage(int messageCount) {
		header.setNewMessage(messageCount);
	}

	/** 启动加载更多功能 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (!mEnablePullLoad) {
			mFooterView.hide();
			mFooterView.setOnClickListener(null);
		} else {
			// Clears any earlier in-progress flag, so re-enabling always starts from the normal
			// state.
			mPullLoading = false;
			mFooterView.show();
			// 0: 普通状态
			mFooterView.setState(0);
			mFooterView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		}
	}

	/** 启动刷新功能 */
	public void setPullRefreshEnable(boolean enable) {
		useRefresh = enable;
	}

	/** 加载更多 */
	private void startLoadMore() {
		if (mPullLoading) {
			return;
		}
		mPullLoading = true;
		// 2: 加载中状态
		mFooterView.setState(2);
		// The footer has already moved to the loading state even when no listener is set.
		if (listener != null) {
			listener.onLoadMore();
		}
	}

	/** 用于滚动加载 */
	public void startLoadMoreAni() {
		// Shows loading without calling onLoadMore; the caller has already started the load.
		mPullLoading = true;
		mFooterView.setState(2);
	}

	public void setStarTextBean(ArrayList<StarTextBean> beans) {
		header.setStarTextBean(beans);
	}

	/** for pull refresh */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 终止滚动动画
			if (!scroller.isFinished()) {
				// A new touch stops a running spring-back where it is, leaving the header or
				// footer partly open.
				scroller.abortAnimation();
			}

			mLastY = ev.getRawY();
			if (listener != null) {
				listener.onTouchDown();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (useRefresh) {
				if (scroller.isFinished()) {
					// 第一个item可见并且bottom已经大于header的高度时
					if (getFirstVisiblePosition() == 0
							&& header.getView().getBottom() > header.getHeight()) {
						// mLastY is reused as the scroller's start value; computeScroll then pulls
						// the header by the change in currY each frame.
						mLastY = header.getView().getHeight();
						mScrollBack = SCROLLBACK_HEADER;// 向上滚动返回
						// 滚动动画 起始x，起始y，x偏移，y偏移，时间毫秒
						scroller.startScroll(0, (int) mLastY, 0,
								header.getHeight(), 2000);// 修正滚动位置
						invalidate(); // 刷新视图
					}
				}
				// Runs even when no spring-back was started above; whether a refresh fires depends
				// only on header.ready().
				if (header.ready() && listener != null) {
					listener.onRefresh();
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			deltaY = ev.getRawY() - mLastY;// 计算移动距离
			mLastY = ev.getRawY();
			/** 如果使用拉动刷新，第一个item可见 */
			if (useRefresh && getFirstVisiblePosition() == 0) {
				/** 如果移动的距离大于0('向下'拉动)，并且bottom大于header的高度 */
				if (deltaY > 0 && header.getView().getBottom() >= header.getHeight()) {
					header.pull((int) deltaY);// 拉动header
					/** 如果移动的距离小于0('向上'拉动)，并且bottom大于header的高度 */
				} else if (deltaY < 0 && header.getView().getBottom() > header.getHeight()) {
					header.pull((int) deltaY);// 拉动header
				} else {
					// Header is at rest, so the move scrolls the list as usual.
					return super.dispatchTouchEvent(ev);
				}
				// Consumed, so the list does not scroll while the header is being pulled, and
				// onTouchEvent does not see this move.
				return true;
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	/** for pull refresh over */
	public void refreshOver() {
		header.reset();
	}

	/** for pull load moere over */
	public void loadMoreOver() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterView.setState(0);
		}
	}

	/** for for pull refresh animation */
	public void startRefreshAni() {
		header.doRefreshAni();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			break;
		case MotionEvent.ACTION_UP:
			// Only a release with the last row visible can trigger load more or shrink the footer
			// back.
			if (getLastVisiblePosition() == mTotalItemCount - 1) {
				if (mEnablePullLoad
						&& mFooterView.getBottomMargin() > PULL_LOAD_MORE_DELTA) {
					startLoadMore();
				}
				resetFooterHeight();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (getLastVisiblePosition() == mTotalItemCount - 1) {
				// An upward move (negative deltaY) grows the margin; a downward move only shrinks
				// it while some margin is left.
				if (mFooterView.getBottomMargin() > 0 || deltaY < 0) {
					// 向上移动滑动距离为负，向下为正
					updateFooterHeight(-deltaY / OFFSET_RADIO);
				}
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void resetFooterHeight() {
		int bottomMargin = mFooterView.getBottomMargin();
		if (bottomMargin > 0) {
			mScrollBack = SCROLLBACK_FOOTER;
			// Animates the margin from its value to 0 over 400 ms; computeScroll writes each currY
			// into the footer.
			scroller.startScroll(0, bottomMargin, 0, -bottomMargin,
					SCROLL_DURATION);
			invalidate();
		}
	}

	private void updateFooterHeight(float delta) {
		int height = mFooterView.getBottomMargin() + (int) delta;
		if (mEnablePullLoad && !mPullLoading) {
			// For example a margin of 40 plus a 15 px step gives 55, which is over 50, so the
			// footer shows release to load.
			if (height > PULL_LOAD_MORE_DELTA) { // height enough to invoke
													// load more.
				// 1: 松开加载状态
				mFooterView.setState(1);
			} else {
				mFooterView.setState(0);
			}
		}
		// Applied whether or not load more is enabled or already running; only the state label is
		// held back.
		mFooterView.setBottomMargin(height);
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			if (mScrollBack == SCROLLBACK_HEADER) {
				header.pull((int) (mLastY - scroller.getCurrY()));
				mLastY = scroller.getCurrY();
			} else if (mScrollBack == SCROLLBACK_FOOTER) {
				mFooterView.setBottomMargin(scroller.getCurrY());
			}
		} else {
			// Marks no spring-back running, so later frames change neither the header nor the
			// footer.
			mScrollBack = -1;
		}
		super.computeScroll();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		mTotalItemCount = totalItemCount;
	}

	public void useClazzChangeBtn(boolean flag) {
		header.useTextView(flag);
	}

	public void useCameraBtn(boolean flag) {
		header.useCameraBtn(flag);
	}

	public interface OnRefreshListener {
		public void onRefresh();

		/** for load more */
		public void onLoadMore();
		
		/** 点击头部 班级切换按钮 或者相机按钮 将回调此方法 */
		public void onClickBtn(View view);

		/** 点击班级选择 */
		public void onClickClass(StarTextBean bean);
		
		public void onTouchDown();
	}
}
