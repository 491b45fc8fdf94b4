/*
 * Drives the class feed of a logged-in MainActivity by calling the ClazzFragment's listener
 * methods (onRefresh, onLoadMore, the discuss click) directly. The rows are read back through
 * MainActivityTest's helpers, which wait until the list shows the expected posts. Posts by other
 * accounts are made by calling NetWorkRequest straight to the server. Each test that adds a post
 * passes the returned id to request 26 in a finally block, which runs even when an assert fails.
 * Results from the screens the header opens are handed back with Robolectric's receiveResult, as
 * if those activities had finished.
 */
package com.syrenor.stpmessenger.main;

import static com.syrenor.stpmessenger.main.MainActivityTest.fragment;
import static com.syrenor.stpmessenger.main.MainActivityTest.loginToMain;
import static com.syrenor.stpmessenger.main.MainActivityTest.posts;
import static com.syrenor.stpmessenger.main.MainActivityTest.rows;
import static com.syrenor.stpmessenger.main.MainActivityTest.startedMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.syrenor.stpmessenger.R;
import com.syrenor.stpmessenger.TestServer;
import com.syrenor.stpmessenger.activity.MainActivity;
import com.syrenor.stpmessenger.activity.clazz.ClazzNewMsgDetailActivity;
import com.syrenor.stpmessenger.activity.clazz.ClazzOneselfActivity;
import com.syrenor.stpmessenger.activity.clazz.ClazzPublishActivity;
import com.syrenor.stpmessenger.bean.ClazzBean;
import com.syrenor.stpmessenger.bean.ClazzNewMessageBean;
import com.syrenor.stpmessenger.bean.Discuss;
import com.syrenor.stpmessenger.constant.AccountRole;
import com.syrenor.stpmessenger.constant.PlatformCons;
import com.syrenor.stpmessenger.db.DBConnecter;
import com.syrenor.stpmessenger.fragment.ClazzFragment;
import com.syrenor.stpmessenger.network.NetWorkRequest;
import com.syrenor.stpmessenger.util.AccountInfoSP;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The class tab of the main screen (J-C2 refresh, J-C3 older posts, the header's buttons), driven through
 * the listener that the feed registers on its list, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class ClazzFeedTest {

	/**
	 * Goes through fragment, which waits until the ClazzFragment has a view, so the findViewById
	 * below never runs on a null view.
	 */
	private static ClazzFragment clazz(MainActivity main) {
		return fragment(main, ClazzFragment.class);
	}

	private static ListView feed(MainActivity main) {
		return (ListView) clazz(main).getView().findViewById(R.id.lv);
	}

	/** Another account's call to the server; the reply. */
	private static JSONObject call(int request, String... keysAndValues) throws Exception {
		Map<String, String> p = new HashMap<String, String>();
		// Takes the varargs in pairs as key then value; an odd count makes the last key's value
		// lookup throw ArrayIndexOutOfBoundsException.
		for (int i = 0; i < keysAndValues.length; i += 2)
			p.put(keysAndValues[i], keysAndValues[i + 1]);
		return new JSONObject(NetWorkRequest.request(request, p));
	}

	private static int publish(String userNo, int classId, String content) throws Exception {
		// Publishes as userNo into classId and returns the first entry of the reply's discussid
		// array, the new post's id that the tests later pass to request 26.
		return call(24, "userNo", userNo, "claid", String.valueOf(classId), "content", content, "image", "")
				.getJSONArray("discussid").getInt(0);
	}

	@Test
	public void pullToRefreshShowsAPostPublishedAfterTheFirstLoad() throws Exception {
		MainActivity main = loginToMain("s002");
		ListView feed = feed(main);
		posts(feed, "今天的数学作业好难，大家做完了吗？");
		// The post is made only after the feed's first load has shown, so the refresh below is the
		// only way it can reach the list.
		publish("s001", 12, "明天带尺子");
		clazz(main).onRefresh();
		posts(feed, "明天带尺子");
	}

	@Test
	public void aCommentGoesToItsPostThoughARefreshPutsANewOneAbove() throws Exception {
		MainActivity main = loginToMain("s002");
		ListView feed = feed(main);
		String meeting = "本周五下午开家长会，请各位家长准时参加。";
		// Opens the comment box for post 501 with the row index the meeting post has now; the
		// refresh that follows puts a new post above it, so that index no longer points at it.
		clazz(main).onDisscussBtnClick(posts(feed, meeting).indexOf(meeting), 501, "-1", "王老师");
		int id = publish("s001", 12, "下周一升旗");
		try {
			clazz(main).onRefresh();
			posts(feed, "下周一升旗");
			((EditText) main.findViewById(R.id.et_pingLun)).setText("好的，准时到");
			// The send happens after the rows have shifted, so the loop finds the post by clazzId
			// 501 rather than by its old row index.
			main.findViewById(R.id.btn_sendPinglun).performClick();
			for (Object row : rows(feed))
				if (((ClazzBean) row).getClazzId() == 501) {
					List<Discuss> d = ((ClazzBean) row).getDiscusses();
					// The comment just sent is expected as the last entry of that post's
					// discussions.
					assertEquals("好的，准时到", d.get(d.size() - 1).getReplyComment());
				}
		} finally {
			call(26, "clazzid", String.valueOf(id));
		}
	}

	@Test
	public void switchingClassDropsThePostsStillComingForTheClassBefore() throws Exception {
		MainActivity main = loginToMain("t001");
		ListView feed = feed(main);
		posts(feed, "本周五下午开家长会，请各位家长准时参加。");
		int id = publish("s001", 12, "下午大扫除");
		try {
			clazz(main).onRefresh(); // class 12's request is pending
			// Switches to the second class while class 12's refresh is still outstanding; that
			// reply must not land in class 15's feed.
			feed.findViewById(R.id.tv_2).performClick();
			// posts first waits for class 15's own post, so the assert runs only after the switch
			// has shown.
			assertFalse(posts(feed, "初一2班下周一数学小测验。").contains("下午大扫除"));
		} finally {
			call(26, "clazzid", String.valueOf(id));
		}
	}

	@Test
	public void loadMoreBringsOlderPostsFromTheServerAndThenFromTheCacheWithTheirChanges() throws Exception {
		TestServer.chooseSchool(RuntimeEnvironment.getApplication());
		List<Integer> ids = new ArrayList<Integer>();
		try {
			// Thirty posts, 旧0 to 旧29, go into class 15 in order, so 旧29 is the newest and 旧0 the
			// oldest.
			for (int i = 0; i < 30; i++)
				ids.add(publish("t001", 15, "旧" + i));
			// one page is 10 posts; the cache has none older, so request 12 asks the server
			MainActivity main = loginToMain("s003");
			ListView feed = feed(main);
			// The first page runs from 旧29 down to 旧20, so 旧19 is not there yet.
			assertFalse(posts(feed, "旧20").contains("旧19"));
			// Each load more adds one older page of ten: 旧19 to 旧10, then 旧9 to 旧0.
			clazz(main).onLoadMore();
			posts(feed, "旧10");
			clazz(main).onLoadMore();
			posts(feed, "旧0");

			// a refresh keeps 20 posts; the cache then gives the older ones and request 13 their changes
			call(23, "discussId", String.valueOf(ids.get(3)), "userNo", "s003");
			ids.add(publish("t001", 15, "新"));
			// Request 23 with post ids.get(3), 旧3, and s003 gives it a like made after it was
			// cached; only the changes fetched on load more can show it.
			clazz(main).onRefresh();
			// After the refresh 旧10 is the oldest post shown, so the next load more must take 旧9
			// and below from the cache.
			assertFalse(posts(feed, "新", "旧10").contains("旧9"));
			clazz(main).onLoadMore();
			// Waits until 旧3 shows one like, which can only come from the fetched changes, and
			// until the ListView has caught up with its adapter.
			TestServer.waitFor(() -> {
				for (Object row : rows(feed))
					if (((ClazzBean) row).getContent().equals("旧3"))
						return ((ClazzBean) row).getFabulousCount() == 1 && feed.getCount() == feed.getAdapter().getCount();
				return false;
			});
			assertTrue(posts(feed, "旧0").contains("旧9"));
		} finally {
			// Clean-up covers every published id, 新 included, even when an assert above failed.
			for (int id : ids)
				call(26, "clazzid", String.valueOf(id));
		}
	}

	@Test
	public void olderPostsFromTheCacheShowWhenTheirChangesCannotBeFetched() throws Exception {
		TestServer.login("t001", "123456");
		// A real class 12 post serves as the template; put changes that one JSONObject in place
		// before each ClazzBean is built from it with clazzId i and content 旧i.
		JSONObject post = call(16, "classId", "12").getJSONArray("item").getJSONObject(0);
		ArrayList<ClazzBean> cached = new ArrayList<ClazzBean>();
		for (int i = 1; i <= 11; i++) // the feed starts with 10 of them
			cached.add(new ClazzBean(post.put("clazzId", i).put("content", "旧" + i), 12, "0"));
		// Stored in t001's cache before the main screen starts; startedMain below picks up the
		// MainActivity that the login just started.
		DBConnecter.insertClazz(RuntimeEnvironment.getApplication(), "t001", AccountRole.teacher, cached);
		MainActivity main = startedMain().get();
		ListView feed = feed(main);
		// The first page ends at 旧2, leaving 旧1 for the load more below.
		assertFalse(posts(feed, "旧2", "本周五下午开家长会，请各位家长准时参加。").contains("旧1"));
		// Only the platform address changes; the database site is passed back as it was.
		PlatformCons.setPlatform("http://127.0.0.1:1/app/", PlatformCons.getDataBaseSite()); // request 13 fails
		clazz(main).onLoadMore();
		// 旧1 still appears, taken from the cache though its changes could not be fetched.
		posts(feed, "旧1");
	}

	@Test
	public void postsDeletedOnTheNewMessagesOrMySpaceScreenLeaveTheFeed() {
		MainActivity main = loginToMain("t001");
		ListView feed = feed(main);
		String meeting = "本周五下午开家长会，请各位家长准时参加。", homework = "今天的数学作业好难，大家做完了吗？";
		posts(feed, meeting, homework);
		feed.findViewById(R.id.btn_newMessage).performClick();
		// The new-messages screen reports post 502 as deleted and nothing as changed, under
		// RESULT_OK; the feed must drop that post on receiving the result.
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putIntegerArrayListExtra(ClazzNewMsgDetailActivity.KEY_CHANGEIDS, new ArrayList<Integer>())
						.putIntegerArrayListExtra(ClazzNewMsgDetailActivity.KEY_DELIDS, new ArrayList<Integer>(Arrays.asList(502))));
		assertFalse(posts(feed, meeting).contains(homework));
		feed.findViewById(R.id.circleImageView1).performClick();
		// My space reports post 501 as deleted under its own result code, RESULTCODE_ONESELF,
		// which the feed must also act on.
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), ClazzOneselfActivity.RESULTCODE_ONESELF,
				new Intent().putIntegerArrayListExtra(ClazzOneselfActivity.KEY_ALTER, new ArrayList<Integer>())
						.putIntegerArrayListExtra(ClazzOneselfActivity.KEY_DEL, new ArrayList<Integer>(Arrays.asList(501))));
		assertFalse(posts(feed).contains(meeting));
	}

	@Test
	public void theNewMessagesScreenGetsTheMessagesTheButtonCounts() throws Exception {
		MainActivity main = loginToMain("t001");
		TextView news = (TextView) feed(main).findViewById(R.id.btn_newMessage);
		call(23, "discussId", "501", "userNo", "p001"); // a like on the teacher's post
		try {
			clazz(main).onRefresh();
			// The button becomes visible only after the refresh has counted the new like.
			TestServer.waitFor(() -> news.getVisibility() == View.VISIBLE);
			news.performClick();
			// The chid extra carries the messages the button counted, here exactly the one like.
			ArrayList<ClazzNewMessageBean> chid = shadowOf(main).getNextStartedActivity().getParcelableArrayListExtra("chid");
			assertEquals(1, chid.size());
		} finally {
			call(23, "discussId", "501", "userNo", "p001"); // taken back
		}
	}

	@Test
	public void theHeaderOpensPublishingMySpaceAndTheNewMessages() {
		MainActivity main = loginToMain("t001");
		ListView feed = feed(main);
		feed.findViewById(R.id.btn_camera).performClick();
		assertEquals(ClazzPublishActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		feed.findViewById(R.id.circleImageView1).performClick();
		Intent space = shadowOf(main).getNextStartedActivity();
		assertEquals(ClazzOneselfActivity.class.getName(), space.getComponent().getClassName());
		assertEquals("t001", space.getStringExtra("userno"));
		// My space opens with the account, the first class (12), its name and the header's profile
		// fields.
		assertEquals(12, space.getIntExtra("classid", -1));
		assertEquals("初一1班", space.getStringExtra("classname"));
		assertEquals("王老师", space.getStringExtra("name"));
		assertEquals("数学老师", space.getStringExtra("namex"));
		assertEquals(AccountInfoSP.getHeadUrl(main), space.getStringExtra("head"));

		feed.findViewById(R.id.btn_newMessage).performClick();
		Intent news = shadowOf(main).getNextStartedActivity();
		assertEquals(ClazzNewMsgDetailActivity.class.getName(), news.getComponent().getClassName());
		assertEquals("初一1班", news.getStringExtra("claname"));
		// With no new messages, chid is still sent, as an empty list.
		assertTrue(news.getParcelableArrayListExtra("chid").isEmpty());
	}
}
