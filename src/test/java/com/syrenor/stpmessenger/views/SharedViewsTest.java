/*
 * Exercises the app's shared custom views, each built straight from the application context with
 * no activity. It covers the emoji-refusing edit text, the two pull-to-refresh lists with their
 * load-more footers, and the side bar's layout. The list tests drive the views with synthetic
 * touches and footer clicks and count how often the listener callbacks fire. They check that a
 * refresh or load already running swallows repeats until it is stopped.
 */
package com.syrenor.stpmessenger.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.HeaderViewListAdapter;

import com.syrenor.stpmessenger.R;
import com.syrenor.stpmessenger.view.ContainsEmojiEditText;
import com.syrenor.stpmessenger.view.HSRefreshHeader;
import com.syrenor.stpmessenger.view.HSRefreshListView;
import com.syrenor.stpmessenger.view.SortSideBar;
import com.syrenor.stpmessenger.view.StarTextBean;
import com.syrenor.stpmessenger.view.XListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SharedViewsTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void emojiInputIsRefused() {
		// Each append passes through the view's filter. The expected 作业! shows that a chunk
		// holding an emoji is refused whole, 做完了 included. U+2764, which is not a surrogate pair,
		// is refused too, and the plain ! is kept.
		ContainsEmojiEditText et = new ContainsEmojiEditText(context, null);
		et.setText("作业");
		et.getText().append("做完了\uD83D\uDE00");
		et.getText().append("\u2764");
		et.getText().append("!");
		assertEquals("作业!", et.getText().toString());
		assertEquals("不支持输入表情符号", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pullRefreshesAndFooterLoadsMoreOnceUntilStopped() {
		XListView lv = new XListView(context, null);
		// calls[0] counts refreshes and calls[1] counts load-mores; an array is used so the
		// anonymous listener can change them.
		final int[] calls = new int[2];
		lv.setXListViewListener(new XListView.IXListViewListener() {
			public void onRefresh() {
				calls[0]++;
			}

			public void onLoadMore() {
				calls[1]++;
			}
		});
		lv.setPullLoadEnable(true);
		ArrayList<String> rows = new ArrayList<String>();
		rows.add("row");
		// The list wraps this adapter with its header and footer, which is why getAdapter is cast
		// to HeaderViewListAdapter below.
		lv.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, rows));

		pull(lv, 400);
		// A second pull while the first refresh is still running must not call onRefresh again.
		pull(lv, 400);
		assertEquals(1, calls[0]);
		lv.stopRefresh();
		// After stopRefresh, firstRefresh starts a refresh without any touch, which gives the
		// second call.
		lv.firstRefresh(160);
		assertEquals(2, calls[0]);

		HeaderViewListAdapter adapter = (HeaderViewListAdapter) lv.getAdapter();
		// The footer sits at the last position of the wrapped adapter.
		View footer = adapter.getView(adapter.getCount() - 1, null, lv);
		footer.performClick();
		// The second click comes while the first load is still running and is ignored, so one call
		// is counted.
		footer.performClick();
		assertEquals(1, calls[1]);
		lv.stopLoadMore();
		footer.performClick();
		assertEquals(2, calls[1]);
		lv.stopLoadMore();
		lv.setPullLoadEnable(false);
		// Once load-more is switched off, a click no longer reaches onLoadMore.
		footer.performClick();
		assertEquals(2, calls[1]);
	}

	@Test
	public void classListHeaderKeepsHiddenPartsHiddenAndFooterLoadsOnce() {
		// A header built with false starts with tv_1 GONE.
		View bare = new HSRefreshHeader(context, false).getView();
		assertEquals(View.GONE, bare.findViewById(R.id.tv_1).getVisibility());

		HSRefreshListView lv = new HSRefreshListView(context);
		final int[] loads = new int[1];
		lv.setOnRefreshListener(new HSRefreshListView.OnRefreshListener() {
			public void onRefresh() {
			}

			public void onLoadMore() {
				loads[0]++;
			}

			public void onClickBtn(View view) {
			}

			public void onClickClass(StarTextBean bean) {
			}

			public void onTouchDown() {
			}
		});
		lv.setPullLoadEnable(true);
		lv.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, new ArrayList<String>()));
		HeaderViewListAdapter adapter = (HeaderViewListAdapter) lv.getAdapter();
		// Position 0 of the wrapped adapter is the header whose children the asserts read.
		View header = adapter.getView(0, null, lv);
		lv.refreshOver();
		// With the new-message button turned off, a count of 3 must still leave it hidden.
		lv.useNewMessageBtn(false);
		lv.setNewMessage(3);
		assertEquals(View.GONE, header.findViewById(R.id.btn_newMessage).getVisibility());
		ArrayList<StarTextBean> classes = new ArrayList<StarTextBean>();
		classes.add(new StarTextBean("一年级1班", 1, false));
		// Setting one class and then an empty list, then ending the refresh, must leave tv_1
		// INVISIBLE. This differs from the GONE of the bare header above.
		lv.setStarTextBean(classes);
		lv.setStarTextBean(new ArrayList<StarTextBean>());
		lv.refreshOver();
		assertEquals(View.INVISIBLE, header.findViewById(R.id.tv_1).getVisibility());

		View footer = adapter.getView(adapter.getCount() - 1, null, lv);
		// As with XListView, a click during a running load adds no call.
		footer.performClick();
		footer.performClick();
		assertEquals(1, loads[0]);
	}

	@Test
	public void sideBarTooShortForItsLettersStillLaysOut() throws InterruptedException {
		final SortSideBar bar = new SortSideBar(context);
		// Layout runs on a daemon thread that is joined for at most 10 s. A layout that never
		// returns fails the assert instead of hanging the run. The 24 by 100 px box is the short
		// bar this test lays out.
		Thread layout = new Thread(() -> bar.layout(0, 0, 24, 100));
		layout.setDaemon(true);
		layout.start();
		layout.join(10000);
		assertFalse(layout.isAlive());
	}

	/** A finger put down and drawn down by distance px before it lifts. */
	private static void pull(XListView lv, float distance) {
		// All three events share the down time t. The move and up come 10 and 20 ms later,
		// distance px below the starting y of 100.
		long t = SystemClock.uptimeMillis();
		lv.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 100, 0));
		lv.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 0, 100 + distance, 0));
		lv.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 0, 100 + distance, 0));
	}
}
