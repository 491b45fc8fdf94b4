/*
 * Robolectric tests that deliver push messages the way the app's receiver gets them, as a
 * message-received broadcast, and check what the app does with each kind that the extras' type
 * selects. Notes are stored and notified, or added live to an open chat; notices light the main
 * screen's dot or join an open notice list; update offers post a notification. The update tests
 * then tap the offer's button, run the service it starts against the test server's download path
 * and read the notification the service rewrites. The helpers share the application and its
 * notification manager, whose shadow lists every notification posted.
 */
package com.syrenor.stpmessenger.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.syrenor.stpmessenger.R;
import com.syrenor.stpmessenger.TestServer;
import com.syrenor.stpmessenger.activity.MainActivity;
import com.syrenor.stpmessenger.activity.personal.PersonNoticeActivity;
import com.syrenor.stpmessenger.activity.personal.PersonTeacherSendMessageActivity;
import com.syrenor.stpmessenger.bean.MessageBean;
import com.syrenor.stpmessenger.bean.NoticeBean;
import com.syrenor.stpmessenger.constant.AccountRole;
import com.syrenor.stpmessenger.db.DBConnecter;
import com.syrenor.stpmessenger.service.AppUpdateService;
import com.syrenor.stpmessenger.util.AccountInfoSP;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

/** Pushes (J-N1 to J-N3) as the push service delivers them, also into the open screens, and the update download (J-S1). */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Read only through its Robolectric shadow, which records the notifications the app posts, so
	 * tests can list them all or fetch one by id.
	 */
	private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

	/**
	 * The broadcast is limited to this app's package so only its own receivers get it; the extras
	 * travel as a JSON string, the form passed in EXTRA_EXTRA.
	 */
	private void push(String title, String message, JSONObject extras) {
		app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).setPackage(app.getPackageName())
				.putExtra(JPushInterface.EXTRA_TITLE, title).putExtra(JPushInterface.EXTRA_MESSAGE, message)
				.putExtra(JPushInterface.EXTRA_EXTRA, extras.toString()));
		// The condition holds at once, so the call adds only whatever settling waitFor does before
		// it checks; every test asserts the push's effects right after push() returns.
		TestServer.waitFor(() -> true);
	}

	/**
	 * Applies the notification's RemoteViews to a throwaway FrameLayout, giving real views whose
	 * text can be read and whose buttons can be clicked, as the notification stands when called.
	 */
	private static View shown(Notification n) {
		return n.contentView.apply(RuntimeEnvironment.getApplication(), new FrameLayout(RuntimeEnvironment.getApplication()));
	}

	/**
	 * Fails with a cast or null error if the id is not a TextView inside the given view.
	 */
	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void aNotePushIsStoredAndNotified() throws Exception {
		TestServer.login("s001", "123456");
		// Type 2 marks a note; the sender t002 is what the store of new notes should then list for
		// s001.
		push("李老师", "明天带字典", new JSONObject().put("type", 2).put("time", "2025-03-10 10:00:00").put("userNo", "t002")
				.put("result", 9001));

		// Three signs of an unread note: a new entry for the sender, the shared-preference flag
		// and a posted notification with the note ticker.
		assertEquals(Arrays.asList("t002"), DBConnecter.queryMessageNew(app, "s001", AccountRole.student));
		assertTrue(AccountInfoSP.getMsgIsNew(app));
		Notification n = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals("有新的小纸条", n.tickerText);
	}

	@Test
	public void aNotePushGoesLiveIntoTheOpenChatWithItsSender() throws Exception {
		MainActivityTest.loginToMain("s001");
		ActivityController<PersonTeacherSendMessageActivity> open = Robolectric.buildActivity(PersonTeacherSendMessageActivity.class,
				new Intent().putExtra("name", "王老师").putExtra("userNo", "t001")).setup();
		PersonTeacherSendMessageActivity chat = open.get();
		ListView list = (ListView) chat.findViewById(R.id.person_teacher_sendMes_list);
		// the chat's history from the server: the seed's two notes (or more from other tests)
		TestServer.waitFor(() -> MainActivityTest.rows(list).size() >= 2);
		// The row count is captured rather than fixed, since other tests may have added notes to
		// this history.
		int shown = MainActivityTest.rows(list).size();

		// A note from the very sender whose chat is open.
		push("王老师", "明天带尺子", new JSONObject().put("type", 2).put("time", "2025-03-10 10:00:00").put("userNo", "t001")
				.put("result", 9002));

		// The push reaches the open chat as exactly one more row.
		assertEquals(shown + 1, MainActivityTest.rows(list).size());
		// stored as read
		List<String> stored = new ArrayList<String>();
		for (MessageBean note : DBConnecter.queryMessageWithUserNo(app, "s001", AccountRole.student, "t001")) {
			stored.add(note.getMessage());
		}
		assertTrue(stored.contains("明天带尺子"));
		assertEquals(Arrays.asList(), DBConnecter.queryMessageNew(app, "s001", AccountRole.student));
		assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
		// pause() takes the chat screen out of the foreground after the checks.
		open.pause();
	}

	@Test
	public void aNoticePushFlagsTheRedDotOfTheMainScreen() throws Exception {
		ActivityController<MainActivity> controller = MainActivityTest.loginToMainController("s001");
		MainActivity main = controller.get();
		View dot = main.findViewById(R.id.tv_tabPersonal_show);
		// The dot starts hidden so the test can see the push turn it on.
		assertEquals(View.GONE, dot.getVisibility());

		// A notice push: type 1, its title itself a JSON string with keys u, n and a, and the
		// message as its content.
		push("{\"u\":\"t001\",\"n\":\"王\",\"a\":\"数学\"}", "周五开家长会",
				new JSONObject().put("type", 1).put("time", "2025-03-10 10:00:00").put("userNo", "t001"));
		// Pausing and resuming makes the screen run its resume path again, after which the dot
		// must be visible.
		controller.pause().resume();

		assertEquals(View.VISIBLE, dot.getVisibility());
	}

	@Test
	public void aNoticePushGoesLiveIntoTheOpenNoticeList() throws Exception {
		MainActivityTest.loginToMain("s001");
		PersonNoticeActivity open = Robolectric.buildActivity(PersonNoticeActivity.class).setup().get();
		ListAdapter list = ((HeaderViewListAdapter) ((ListView) open.findViewById(R.id.personal_teacher_inform_list))
				.getAdapter()).getWrappedAdapter();
		// Waits for the server's notice history first, so the pushed notice is checked against a
		// filled list.
		TestServer.waitFor(() -> list.getCount() > 0);

		push("{\"u\":\"t001\",\"n\":\"王\",\"a\":\"数学\"}", "周五开家长会",
				new JSONObject().put("type", 1).put("time", "2025-03-10 10:00:00").put("userNo", "t001"));

		// The pushed notice appears at the head of the open list.
		assertEquals("周五开家长会", ((NoticeBean) list.getItem(0)).getContent());
	}

	/**
	 * Update extras: type 343, an empty userNo, a file URL on the local test server's port and the
	 * version fields; versionExtra keeps its leading space because the offer shows version and
	 * extra joined, so "2.0" and " 修正若干问题" give "2.0 修正若干问题".
	 */
	private JSONObject update(String version, String file, int versionCode) throws Exception {
		return new JSONObject().put("type", 343).put("time", "2025-03-10 10:00:00").put("userNo", "")
				.put("file", "http://127.0.0.1:" + TestServer.start().port() + "/download/" + file)
				.put("version", version).put("versionExtra", " 修正若干问题").put("versionCode", versionCode);
	}

	/** Taps the offer's update button: the service it starts. */
	private Intent accept() {
		// Notification id 0 is the offer; the click is made on a freshly applied copy of its
		// layout, and getNextStartedService takes the resulting service intent off the shadow's
		// queue, so each call sees only the newest start.
		shown(shadowOf(notifications).getNotification(0)).findViewById(R.id.btn_update).performClick();
		return shadowOf(app).getNextStartedService();
	}

	private AppUpdateService download(Intent start) {
		// External storage is set to mounted before the service starts, since the download is
		// saved there under downloadApk/jxhd.apk.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// create() and then startCommand with flags 0 and start id 1 run the service as if started
		// once with the tapped offer's intent.
		return Robolectric.buildService(AppUpdateService.class, start).create().startCommand(0, 1).get();
	}

	/**
	 * The offer's version line, which the service overwrites with the download's outcome, so
	 * polling it shows when the download is done or has failed.
	 */
	private String offered() {
		return text(shown(shadowOf(notifications).getNotification(0)), R.id.tv_virsion);
	}

	@Test
	public void anUpdatePushOffersTheDownloadWhichTheServiceFetches() throws Exception {
		TestServer.login("t001", "123456");
		// Version code 2 gets an offer, unlike code 1 in the last test.
		push("", "有新版本", update("2.0", "stpmessenger.apk", 2));
		assertEquals("2.0 修正若干问题", offered());

		Intent start = accept();
		// The button starts AppUpdateService itself, checked by class name.
		assertEquals(AppUpdateService.class.getName(), start.getComponent().getClassName());
		download(start);
		// The offer turns into the completed text: the version followed by 下载完成,点击安装.
		TestServer.waitFor(() -> offered().equals("2.0下载完成,点击安装"));

		View done = shown(shadowOf(notifications).getNotification(0));
		// Completed state: full progress, today's date as the time, and the saved file 9000 bytes
		// long.
		assertEquals("100%", text(done, R.id.tv_progress));
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), text(done, R.id.tv_time));
		assertEquals(9000, new File(Environment.getExternalStorageDirectory(), "downloadApk/jxhd.apk").length());
	}

	@Test
	public void anUpdateWhoseFileTheServerLacksEndsInTheFailureNotice() throws Exception {
		TestServer.login("t001", "123456");
		// The URL names a file the server does not have, so the download ends in the failure text
		// and the service stops itself.
		push("", "有新版本", update("4.0", "missing.apk", 2));
		AppUpdateService service = download(accept());
		TestServer.waitFor(() -> offered().equals("4.0下载失败"));
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void aLaterUpdateOfferDownloadsItsOwnVersion() throws Exception {
		TestServer.login("t001", "123456");
		// The first offer is accepted but never downloaded; the second, with a new version, file
		// and code, replaces it as notification 0.
		push("", "有新版本", update("3.1", "stpmessenger.apk", 2));
		accept();
		push("", "有新版本", update("4.0", "stpmessenger-4.0.apk", 3));
		Intent start = accept();
		// The second start carries the later offer's version and URL, not those of the first.
		assertEquals("4.0", start.getStringExtra(AppUpdateService.KEY_VERSION));
		assertTrue(start.getStringExtra(AppUpdateService.KEY_URL).endsWith("/download/stpmessenger-4.0.apk"));
	}

	@Test
	public void anUpdatePushForTheInstalledVersionOffersNothing() throws Exception {
		TestServer.login("t001", "123456");
		// With version code 1 no notification with id 0 is posted at all.
		push("", "有新版本", update("2.0", "stpmessenger.apk", 1));
		assertNull(shadowOf(notifications).getNotification(0));
	}
}
