/*
 * Drives the class-circle activities under Robolectric. Each test logs in, builds a screen from an
 * Intent, clicks its views and checks the UI, the result code and intent, the local cache through
 * DBConnecter, and the server's feed through NetWorkRequest. cacheFeed, feed and serverPost read a
 * class's feed with request 16, and waitForServer polls until a change shows there. The server's
 * data carries over between tests, so assertions are written relative to what the screen shows
 * first.
 */
package com.syrenor.stpmessenger.clazz;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syrenor.stpmessenger.R;
import com.syrenor.stpmessenger.TestServer;
import com.syrenor.stpmessenger.activity.clazz.ClazzAlbumActivity;
import com.syrenor.stpmessenger.activity.clazz.ClazzDetailActivity;
import com.syrenor.stpmessenger.activity.clazz.ClazzNewMsgDetailActivity;
import com.syrenor.stpmessenger.activity.clazz.ClazzOneselfActivity;
import com.syrenor.stpmessenger.activity.clazz.ClazzPublishActivity;
import com.syrenor.stpmessenger.activity.clazz.ClazzPublishDelImgActivity;
import com.syrenor.stpmessenger.activity.clazz.ClazzShowBigImg;
import com.syrenor.stpmessenger.bean.ClazzBean;
import com.syrenor.stpmessenger.bean.ClazzNewMessageBean;
import com.syrenor.stpmessenger.constant.AccountRole;
import com.syrenor.stpmessenger.constant.PlatformCons;
import com.syrenor.stpmessenger.db.DBConnecter;
import com.syrenor.stpmessenger.network.NetWorkRequest;
import com.syrenor.stpmessenger.util.AccountInfoSP;
import com.syrenor.stpmessenger.util.Bimp;
import com.syrenor.stpmessenger.util.ImageItem;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The class-circle screens as the feed starts them, as teacher t001, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ClazzScreensTest {
	/**
	 * Set per test in logIn; used for intents, preferences and the cache directory.
	 */
	private Application app;

	@Before
	public void logIn() {
		app = RuntimeEnvironment.getApplication();
		// The selection list is static and would carry pictures over from the previous test.
		Bimp.tempSelectBitmap.clear();
		// Every test starts as the teacher t001; a test that needs someone else logs in again.
		TestServer.login("t001", "123456");
	}

	/** Stores a class's posts as the feed's first load does (request 16, then insertClazz). */
	private void cacheFeed(int classId) throws Exception {
		// Each post becomes a ClazzBean tagged with the class id and the feed's time field; all
		// are then stored for t001 as a teacher.
		JSONObject o = feed(classId);
		ArrayList<ClazzBean> beans = new ArrayList<ClazzBean>();
		for (int i = 0; i < o.getJSONArray("item").length(); i++)
			beans.add(new ClazzBean(o.getJSONArray("item").getJSONObject(i), classId, o.getString("time")));
		DBConnecter.insertClazz(app, "t001", AccountRole.teacher, beans);
	}

	private static JSONObject feed(int classId) throws Exception {
		Map<String, String> p = new HashMap<String, String>();
		p.put("classId", String.valueOf(classId));
		// A blocking call whose text result is parsed as one JSON object.
		return new JSONObject(NetWorkRequest.request(16, p));
	}

	/** The post as the server's feed of its class now shows it, or null. */
	private static JSONObject serverPost(int classId, int id) throws Exception {
		JSONArray a = feed(classId).getJSONArray("item");
		// Matches on clazzId, the post's id; the first match wins.
		for (int i = 0; i < a.length(); i++)
			if (a.getJSONObject(i).getInt("clazzId") == id)
				return a.getJSONObject(i);
		return null;
	}

	/** Waits until the server's copy of the post shows (or, with false, no longer shows) the text. */
	private static void waitForServer(int classId, int id, String text, boolean shown) {
		TestServer.waitFor(() -> {
			try {
				JSONObject post = serverPost(classId, id);
				// Compared with shown, so with false the wait also passes once the post is gone.
				// The text is searched in the whole JSON, so a user number anywhere in the post
				// counts.
				return (post != null && post.toString().contains(text)) == shown;
			} catch (Exception e) {
				// Turned into an AssertionError, which waitFor doesn't catch, so a failing request
				// ends the test at once instead of being retried.
				throw new AssertionError(e);
			}
		});
	}

	private static int number(Activity a, int id) {
		// The like and comment buttons show their counts as text, read back here as ints.
		return Integer.parseInt(text(a, id));
	}

	private ClazzDetailActivity detail(int clazzId) {
		Intent it = new Intent(app, ClazzDetailActivity.class).putExtra("clazzid", clazzId);
		// setup runs the lifecycle through resume, so the screen is fully built before any click.
		return Robolectric.buildActivity(ClazzDetailActivity.class, it).setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static ImageItem item(String path) {
		ImageItem item = new ImageItem();
		item.setImagePath(path);
		return item;
	}

	/** A picture file, as the album or the camera leaves one. */
	private ImageItem picture(String name) throws Exception {
		// Writes a 40 x 30 PNG into the app cache, so the path names a file that exists and
		// decodes, unlike the bare paths item makes.
		File f = new File(app.getCacheDir(), name);
		FileOutputStream out = new FileOutputStream(f);
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return item(f.getPath());
	}

	@Test
	public void detailShowsThePostAndAnswersItsId() throws Exception {
		cacheFeed(12);
		// Class 12 is cached first; the intent carries only the post's id.
		ClazzDetailActivity a = detail(502);
		assertEquals("今天的数学作业好难，大家做完了吗？", text(a, R.id.tv_cli_content));
		assertEquals(View.VISIBLE, a.findViewById(R.id.iv_cli_1).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.iv_cli_2).getVisibility());
		// Delete stays hidden here, while the delete test below uses it on a post t001 sent
		// itself.
		assertEquals(View.GONE, a.findViewById(R.id.btn_cli_delete).getVisibility());
		assertTrue(text(a, R.id.tv_cli_pinglun).contains("李明回复张华:一起加油"));
		a.findViewById(R.id.btn_back).performClick();
		// Back answers with the edited result and the post's id.
		assertEquals(ClazzDetailActivity.RESULTCODE_DETAIL_ALTER, shadowOf(a).getResultCode());
		assertEquals(502, shadowOf(a).getResultIntent().getIntExtra("clazzid", -1));
	}

	@Test
	public void bigPicturesStartAtTheTappedOne() {
		Intent it = new Intent(app, ClazzShowBigImg.class)
				.putStringArrayListExtra("list_imag", new ArrayList<String>(Arrays.asList("head/s001.png", "clazz/502a.png")))
				.putExtra("position", 1);
		// Position 1 opens the pager on the second picture.
		ClazzShowBigImg a = Robolectric.buildActivity(ClazzShowBigImg.class, it).setup().get();
		final ViewPager vp = (ViewPager) a.findViewById(R.id.show_big_img_vp);
		assertEquals(1, vp.getCurrentItem());
		// 502a.png is 96 x 64, unlike the loading placeholder
		TestServer.waitFor(() -> {
			// Any page child whose drawable reaches width 96 passes.
			for (int i = 0; i < vp.getChildCount(); i++)
				if (((ImageView) vp.getChildAt(i)).getDrawable().getIntrinsicWidth() == 96)
					return true;
			return false;
		});
	}

	@Test
	public void likeIsShownAndReachesTheServer() throws Exception {
		cacheFeed(12);
		ClazzDetailActivity a = detail(501);
		int likes = number(a, R.id.btn_cli_zan);
		boolean liked = text(a, R.id.tv_cli_zan).contains("王老师"); // a like toggles
		a.findViewById(R.id.btn_cli_zan).performClick();
		// The count moves by one either way, so the test holds whatever like state earlier runs
		// left on the server.
		assertEquals(liked ? likes - 1 : likes + 1, number(a, R.id.btn_cli_zan));
		assertEquals(!liked, text(a, R.id.tv_cli_zan).contains("王老师"));
		// The server's copy must then show t001, or no longer show it.
		waitForServer(12, 501, "t001", !liked);
	}

	@Test
	public void commentOnThePostNamesNoOneReplied() throws Exception {
		cacheFeed(12);
		ClazzDetailActivity a = detail(501);
		int comments = number(a, R.id.btn_cli_pinglun);
		// Tapping the comment count opens the input for a comment on the post itself, with no
		// reply target.
		a.findViewById(R.id.btn_cli_pinglun).performClick();
		((EditText) a.findViewById(R.id.et_pingLun)).setText("请大家准时");
		a.findViewById(R.id.btn_sendPinglun).performClick();
		String[] lines = text(a, R.id.tv_cli_pinglun).split("\n");
		// The new line comes last and has only name, colon and text, with no reply part.
		assertEquals("王老师:请大家准时", lines[lines.length - 1]);
		assertEquals(comments + 1, number(a, R.id.btn_cli_pinglun));
		waitForServer(12, 501, "请大家准时", true);
	}

	@Test
	public void emptyCommentIsRefused() throws Exception {
		cacheFeed(12);
		ClazzDetailActivity a = detail(502);
		int comments = number(a, R.id.btn_cli_pinglun);
		a.findViewById(R.id.btn_cli_pinglun).performClick();
		// Sent with nothing typed: a toast refuses it and the count stays the same.
		a.findViewById(R.id.btn_sendPinglun).performClick();
		assertEquals("请填写评论内容", ShadowToast.getTextOfLatestToast());
		assertEquals(comments, number(a, R.id.btn_cli_pinglun));
	}

	@Test
	public void deletingMyPostConfirmsAndRemovesIt() throws Exception {
		// Posts to class 15 directly with request 24 and takes the new id from discussid, so the
		// test deletes a fresh post of its own and leaves the others alone.
		Map<String, String> p = new HashMap<String, String>();
		p.put("userNo", "t001");
		p.put("claid", "15");
		p.put("content", "明天停课");
		p.put("image", "");
		int id = new JSONObject(NetWorkRequest.request(24, p)).getJSONArray("discussid").getInt(0);
		cacheFeed(15);
		ClazzDetailActivity a = detail(id);
		a.findViewById(R.id.btn_cli_delete).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Confirming starts the delete; once the screen closes, the result code, the cache and the
		// server are checked.
		TestServer.waitFor(a::isFinishing);
		assertEquals(ClazzDetailActivity.RESULTCODE_DETAIL_DEL, shadowOf(a).getResultCode());
		assertNull(DBConnecter.queryClazzFormId(app, "t001", AccountRole.teacher, id));
		waitForServer(15, id, "明天停课", false);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // as the host runs the app: its pictures are decoded from their files
	public void publishToBothClassesWithAPicture() throws Exception {
		// A real file, as this run decodes pictures from their files.
		Bimp.tempSelectBitmap.add(picture("p1.png"));
		ClazzPublishActivity a = Robolectric.buildActivity(ClazzPublishActivity.class,
				new Intent(app, ClazzPublishActivity.class)).setup().get();
		((EditText) a.findViewById(R.id.et_send_content)).setText("周五春游");
		// Select all picks both of t001's classes, 12 and 15, in the order KEY_GCS returns them.
		a.findViewById(R.id.btn_select_all).performClick();
		a.findViewById(R.id.btn_clazz_send).performClick();
		TestServer.waitFor(a::isFinishing);
		assertEquals(ClazzPublishActivity.RESULT_INSERT_OK, shadowOf(a).getResultCode());
		Intent r = shadowOf(a).getResultIntent();
		assertArrayEquals(new int[] { 12, 15 }, r.getIntArrayExtra(ClazzPublishActivity.KEY_GCS));
		int[] ids = r.getIntArrayExtra(ClazzPublishActivity.KEY_CLAZZIDS);
		// each post is cached under the class it was sent to
		assertEquals(12, DBConnecter.queryClazzFormId(app, "t001", AccountRole.teacher, ids[0]).getClassId());
		assertEquals(15, DBConnecter.queryClazzFormId(app, "t001", AccountRole.teacher, ids[1]).getClassId());
		// The picture path is relative to the database site; a 200 there shows the upload reached
		// the server.
		JSONObject post = serverPost(15, ids[1]);
		assertEquals("周五春游", post.getString("content"));
		String path = post.getJSONArray("image_path").getString(0);
		HttpURLConnection c = (HttpURLConnection) new URL(PlatformCons.getDataBaseSite() + path).openConnection();
		assertEquals(200, c.getResponseCode());
	}

	@Test
	public void publishFailureKeepsTheScreen() {
		// Keeps the picture site but points the request site at a local port where the send fails.
		PlatformCons.setPlatform("http://127.0.0.1:1/app/", PlatformCons.getDataBaseSite());
		ClazzPublishActivity a = Robolectric.buildActivity(ClazzPublishActivity.class,
				new Intent(app, ClazzPublishActivity.class)).setup().get();
		((EditText) a.findViewById(R.id.et_send_content)).setText("周五春游");
		a.findViewById(R.id.btn_select_all).performClick();
		a.findViewById(R.id.btn_clazz_send).performClick();
		TestServer.waitFor(() -> "发布失败".equals(ShadowToast.getTextOfLatestToast()));
		// After the failure toast the screen stays open and send is enabled again, so the user can
		// retry.
		assertFalse(a.isFinishing());
		assertTrue(a.findViewById(R.id.btn_clazz_send).isEnabled());
	}

	@Test
	public void aStudentWithNoClassStoredIsAskedForOneOnSend() {
		TestServer.login("s001", "123456");
		// The student's stored grade and class are removed from preferences, so the screen has no
		// class to send to.
		app.getSharedPreferences(AccountInfoSP.SP_NAME, 0).edit().remove(AccountInfoSP.GRADEE_CLASS).commit();
		ClazzPublishActivity a = Robolectric.buildActivity(ClazzPublishActivity.class,
				new Intent(app, ClazzPublishActivity.class)).setup().get();
		((EditText) a.findViewById(R.id.et_send_content)).setText("周五春游");
		a.findViewById(R.id.btn_clazz_send).performClick();
		// No class was chosen, so send stops at this toast.
		assertEquals("请选择要发送的班级", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void tappedPictureIsDroppedFromThePost() throws Exception {
		Bimp.tempSelectBitmap.add(item("/sdcard/DCIM/p1.jpg"));
		Bimp.tempSelectBitmap.add(item("/sdcard/DCIM/p2.jpg"));
		ActivityController<ClazzPublishActivity> c = Robolectric.buildActivity(ClazzPublishActivity.class,
				new Intent(app, ClazzPublishActivity.class)).setup();
		ClazzPublishActivity a = c.get();
		AdapterView<?> grid = (AdapterView<?>) a.findViewById(R.id.gv_addPhoto);
		// Tapping picture 0 starts the preview screen, which the test builds from the started
		// intent.
		grid.performItemClick(null, 0, 0);
		Intent it = shadowOf(a).getNextStartedActivity();
		ClazzPublishDelImgActivity del = Robolectric.buildActivity(ClazzPublishDelImgActivity.class, it).setup().get();
		// Paused as it would be under the preview, then resumed after the result so the grid is
		// refreshed.
		c.pause();
		del.findViewById(R.id.btn_delImg).performClick();
		// The preview answers 5001 and has already removed the first picture from the shared list.
		assertEquals(5001, shadowOf(del).getResultCode());
		assertEquals(1, Bimp.tempSelectBitmap.size());
		assertTrue(Bimp.tempSelectBitmap.get(0).getImagePath().endsWith("p2.jpg"));
		shadowOf(a).receiveResult(it, 5001, shadowOf(del).getResultIntent());
		c.resume();
		assertEquals(2, grid.getAdapter().getCount()); // one picture and the add tile
	}

	/** The device's pictures as the media store would list them. */
	public static class Pictures extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor c = new MatrixCursor(projection);
			c.addRow(new Object[] { "/sdcard/DCIM/a.jpg", "Camera" });
			c.addRow(new Object[] { "/sdcard/DCIM/b.jpg", "Camera" });
			c.addRow(new Object[] { "/sdcard/Pictures/c.png", "Screenshots" });
			return c;
		}

		public boolean onCreate() {
			return true;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void albumAddsPicturesUpToNine() throws Exception {
		// Registered under the media store's authority, so the album screen's queries get these
		// three rows.
		Robolectric.buildContentProvider(Pictures.class).create(MediaStore.AUTHORITY);
		// Eight already chosen leaves room for one more.
		for (int i = 0; i < 8; i++)
			Bimp.tempSelectBitmap.add(item("/sdcard/DCIM/q" + i + ".jpg"));
		ClazzAlbumActivity a = Robolectric.buildActivity(ClazzAlbumActivity.class,
				new Intent(app, ClazzAlbumActivity.class)).setup().get();
		AdapterView<?> folders = (AdapterView<?>) a.findViewById(R.id.fileGridView);
		// Two folders: Camera with two pictures and Screenshots with one.
		assertEquals(2, folders.getAdapter().getCount());
		folders.performItemClick(null, 0, 0);
		assertEquals("Camera", text(a, R.id.tv_back_title));
		AdapterView<?> pictures = (AdapterView<?>) a.findViewById(R.id.showallphoto_myGrid);
		// The first pick brings the total to nine; the second is refused with a toast.
		pictures.performItemClick(null, 0, 0);
		pictures.performItemClick(null, 1, 1);
		assertEquals("最多选择9张图片", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.showallphoto_ok_button).performClick();
		assertEquals(ClazzAlbumActivity.RESULTCODE, shadowOf(a).getResultCode());
		assertEquals(9, Bimp.tempSelectBitmap.size());
		// The new pick lands at index 8, after the eight earlier ones.
		assertEquals("/sdcard/DCIM/a.jpg", Bimp.tempSelectBitmap.get(8).getImagePath());
	}

	@Test
	public void myPersonalSpaceListsMyPostsWithMyHead() {
		String head = AccountInfoSP.getHeadUrl(app);
		Intent it = new Intent(app, ClazzOneselfActivity.class).putExtra("userno", "t001").putExtra("classid", 12)
				.putExtra("classname", "初一1班").putExtra("head", head).putExtra("name", "王老师")
				.putExtra("namex", "数学");
		ClazzOneselfActivity a = Robolectric.buildActivity(ClazzOneselfActivity.class, it).setup().get();
		final ListView lv = (ListView) a.findViewById(R.id.lv);
		TestServer.waitFor(() -> lv.getAdapter().getCount() > 2); // header, posts, footer
		assertEquals("我的动态", text(a, R.id.tv_back_title));
		// Position 1 is the first post, just below the list header.
		lv.performItemClick(null, 1, 1);
		ClazzBean bean = (ClazzBean) shadowOf(a).getNextStartedActivity().getSerializableExtra("clazzbean");
		assertEquals("t001", bean.getPublishUserNo());
		// The opened post carries the head URL passed in, not one from the server.
		assertEquals(head, bean.getPublishImgWithPlatform());
	}

	@Test
	public void switchingClassDropsTheEntriesStillComingForTheClassBefore() throws Exception {
		// a cached post of mine above the server's ids, so my space asks the server for class 12's others
		ClazzBean cached = new ClazzBean(serverPost(12, 501).put("clazzId", 99999).put("content", "旧帖"), 12, "0");
		DBConnecter.insertClazz(app, "t001", AccountRole.teacher, new ArrayList<ClazzBean>(Arrays.asList(cached)));
		Intent it = new Intent(app, ClazzOneselfActivity.class).putExtra("userno", "t001").putExtra("classid", 12)
				.putExtra("head", AccountInfoSP.getHeadUrl(app));
		ListView lv = (ListView) Robolectric.buildActivity(ClazzOneselfActivity.class, it).setup().get().findViewById(R.id.lv);
		// Filled by the last poll, so the assert below sees the list as it was when the class 15
		// post appeared.
		StringBuilder shown = new StringBuilder();
		TestServer.waitFor(() -> lv.getAdapter().getCount() > 2); // 旧帖 shows; class 12's request is sent
		lv.findViewById(R.id.tv_2).performClick(); // class 15
		// Passes once a class 15 post shows; the list must then hold no class 12 post, since the
		// class 12 answer arriving after the switch is dropped.
		TestServer.waitFor(() -> {
			shown.setLength(0);
			for (int i = 0; i < lv.getAdapter().getCount(); i++)
				if (lv.getAdapter().getItem(i) instanceof ClazzBean)
					shown.append(((ClazzBean) lv.getAdapter().getItem(i)).getContent());
			return shown.indexOf("初一2班下周一数学小测验。") >= 0;
		});
		assertFalse(shown.toString().contains("本周五下午开家长会"));
	}

	@Test
	public void newMessagesOpenTheirPostsAndReportDeletions() throws Exception {
		cacheFeed(12);
		// One like on 501 and one comment on 502, passed as parcelables; list item 1 is the
		// comment.
		ClazzNewMessageBean like = new ClazzNewMessageBean(501, "s001");
		like.setSendUserName("李明");
		like.setZan(true);
		ClazzNewMessageBean comment = new ClazzNewMessageBean(502, "s002");
		comment.setSendUserName("张华");
		comment.setPinglun("加油");
		Intent it = new Intent(app, ClazzNewMsgDetailActivity.class)
				.putParcelableArrayListExtra("chid", new ArrayList<ClazzNewMessageBean>(Arrays.asList(like, comment)))
				.putExtra("claname", "初一1班");
		ClazzNewMsgDetailActivity a = Robolectric.buildActivity(ClazzNewMsgDetailActivity.class, it).setup().get();
		assertEquals("初一1班", text(a, R.id.tv_back_title));
		ListView lv = (ListView) a.findViewById(R.id.lv_newmsgdetail);
		assertEquals(2, lv.getAdapter().getCount());
		lv.performItemClick(null, 1, 1);
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(502, open.getIntExtra("clazzid", -1));
		// Reporting 502 deleted removes its entry at once and keeps its id for the result.
		shadowOf(a).receiveResult(open, ClazzDetailActivity.RESULTCODE_DETAIL_DEL, new Intent().putExtra("clazzid", 502));
		assertEquals(1, lv.getAdapter().getCount());
		a.findViewById(R.id.btn_back).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		// Back returns the deleted ids and an empty list of changed ones.
		assertEquals(Arrays.asList(502), shadowOf(a).getResultIntent().getIntegerArrayListExtra("delids"));
		assertTrue(shadowOf(a).getResultIntent().getIntegerArrayListExtra("changeids").isEmpty());
	}
}
