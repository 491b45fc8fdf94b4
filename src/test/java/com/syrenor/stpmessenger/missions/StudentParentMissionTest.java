/*
 * Robolectric tests of the student's and the parent's task screens: the list adapters hosted in a
 * bare Activity, the detail screens with their score curve, signing by the parent, and the
 * full-screen curve. Screens load over the test server after a login, and the tests wait on
 * visible effects such as the curve turning visible or a button's text changing. doneOnServer
 * sends request 9 directly so a test can poll the server's done flag for a task. The parent
 * helpers build seed task 42 and the intent a list would send, with position 3, which the detail
 * screen hands back on back.
 */
package com.syrenor.stpmessenger.missions;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.syrenor.stpmessenger.R;
import com.syrenor.stpmessenger.TestServer;
import com.syrenor.stpmessenger.activity.mission.MissionPatriarchDetailActivity;
import com.syrenor.stpmessenger.activity.mission.MissionStudentDetailActivity;
import com.syrenor.stpmessenger.activity.mission.ZoomCurveActivity;
import com.syrenor.stpmessenger.adapter.mission.MissionPatriarchAdapter;
import com.syrenor.stpmessenger.adapter.mission.MissionStudentAdapter;
import com.syrenor.stpmessenger.bean.mission.MissionPatriarch;
import com.syrenor.stpmessenger.bean.mission.MissionStudent;
import com.syrenor.stpmessenger.network.NetWorkRequest;
import com.syrenor.stpmessenger.service.WebTaskListener;
import com.syrenor.stpmessenger.view.ChartCurveView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The student's and the parent's task screens (J-MS2, J-MP2, J-MP3) and the full-screen curve. */
@RunWith(RobolectricTestRunner.class)
public class StudentParentMissionTest {

	private final Context app = RuntimeEnvironment.getApplication();

	/** A row of the student's list, as request 9 gives it. */
	private static MissionStudent studentTask(int id, String title, int done, int isNew) {
		// Only the id, title, done and new flags vary; every row is a 数学 task (subject id 2) on
		// Wednesday with an empty description.
		MissionStudent m = new MissionStudent();
		m.setId(id);
		m.setTitle(title);
		m.setDescribe("");
		m.setSubject("数学");
		m.setSubjectId(2);
		m.setWeek("星期三");
		m.setDone(done);
		m.setIsNew(isNew);
		return m;
	}

	/** Seed task 42 (数学) in the parent's list: done by the child, not signed. */
	private static MissionPatriarch parentTask42() {
		MissionPatriarch m = new MissionPatriarch();
		m.setId(42);
		m.setTitle("第二章预习");
		m.setDescribe("预习第二章，写下不懂的问题。");
		m.setSubject("数学");
		m.setSubjectId(2);
		m.setWeek("星期三");
		m.setDone(1);
		m.setComplete(1);
		// The sign state is a string; the signing tests wait for it to turn into "1".
		m.setIsSign("0");
		return m;
	}

	private Intent parentDetail() {
		// Position 3 is the row index the detail screen must return as returnPosition.
		return new Intent(app, MissionPatriarchDetailActivity.class).putExtra("item", parentTask42()).putExtra("position", 3);
	}

	/** Whether request 9 reports the task as done (flag) for that student. */
	private static boolean doneOnServer(String userNo, int taskId) {
		// Every filter parameter is "0", leaving userNo as the only real value; the request runs
		// synchronously on the calling thread.
		Map<String, String> p = new HashMap<String, String>();
		for (String k : new String[] { "startTime", "endTime", "taskId", "courseId", "finalType", "time" })
			p.put(k, "0");
		p.put("userNo", userNo);
		try {
			// Reads result.item and returns the flag of the entry whose content_id matches; a task
			// not listed gives false, so waitFor keeps polling.
			JSONArray items = new JSONObject(NetWorkRequest.request(9, p)).getJSONObject("result").getJSONArray("item");
			for (int i = 0; i < items.length(); i++)
				if (items.getJSONObject(i).getInt("content_id") == taskId)
					return items.getJSONObject(i).getBoolean("flag");
		} catch (JSONException e) {
			// A malformed reply fails the test instead of counting as not done.
			throw new AssertionError(e);
		}
		return false;
	}

	@Test
	public void studentOpensANewTaskWhichIsMarkedDoneAndLosesItsDotAndADoneTaskShowsTheScoreCurve() {
		TestServer.login("s001", "123456");
		// A bare Activity hosts the adapter so its row clicks can be driven without the real list
		// screen.
		Activity list = Robolectric.buildActivity(Activity.class).setup().get();
		List<MissionStudent> rows = new ArrayList<MissionStudent>(Arrays.asList(studentTask(42, "第二章预习", 1, 1),
				studentTask(43, "背诵古诗", 0, 0)));
		MissionStudentAdapter adapter = new MissionStudentAdapter(list, rows);
		ListView lv = new ListView(list);
		lv.setAdapter(adapter);
		list.setContentView(lv);
		// Idling lets the ListView lay out its rows, so getChildAt returns them.
		shadowOf(Looper.getMainLooper()).idle();

		// Clicking row 1 opens the detail screen for task 43, leaves the row without its new dot,
		// and the server eventually reports task 43 done.
		lv.getChildAt(1).performClick();
		Intent opened = shadowOf(list).getNextStartedActivity();
		assertEquals(MissionStudentDetailActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(43, ((MissionStudent) opened.getSerializableExtra("item")).getId());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.INVISIBLE, lv.getChildAt(1).findViewById(R.id.iv_new).getVisibility());
		TestServer.waitFor(() -> doneOnServer("s001", 43));

		// A fresh view for row 0 is built and clicked; the intent it starts opens the detail
		// screen for task 42, which is done.
		adapter.getView(0, null, lv).performClick();
		MissionStudentDetailActivity a = Robolectric.buildActivity(MissionStudentDetailActivity.class,
				shadowOf(list).getNextStartedActivity()).setup().get();
		ChartCurveView curve = (ChartCurveView) a.findViewById(R.id.curve);
		// The curve turns visible once the score reply is in; both arrays have ten slots, zero
		// past the scores given.
		TestServer.waitFor(() -> curve.getVisibility() == View.VISIBLE);
		// 数学 of s001: task 41 (85, class 12 average 71) and task 42 (78, alone)
		assertArrayEquals(new int[] { 85, 78, 0, 0, 0, 0, 0, 0, 0, 0 }, curve.pointsPersonal);
		assertArrayEquals(new int[] { 71, 78, 0, 0, 0, 0, 0, 0, 0, 0 }, curve.pointsAverage);
		assertEquals("第二章预习", curve.pointsTitle[1]);
	}

	@Test
	public void parentDetailShowsTheChildsScoreCurve() {
		// For p001 the curve shows the child's scores of tasks 41 and 42.
		TestServer.login("p001", "123456");
		MissionPatriarchDetailActivity a = Robolectric.buildActivity(MissionPatriarchDetailActivity.class, parentDetail())
				.setup().get();
		ChartCurveView curve = (ChartCurveView) a.findViewById(R.id.curve);
		TestServer.waitFor(() -> curve.getVisibility() == View.VISIBLE);
		assertEquals("第二章预习", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
		assertEquals(85, curve.pointsPersonal[0]);
		assertEquals(78, curve.pointsPersonal[1]);
	}

	@Test
	public void aScoreReplyOfMoreThanTenTasksShowsTheFirstTenOnBothDetailScreens() throws JSONException {
		TestServer.login("p001", "123456");
		// Eleven scores, 1 to 11, named 作业1 to 作业11, used for both score arrays.
		JSONArray scores = new JSONArray(), names = new JSONArray();
		for (int i = 1; i <= 11; i++) {
			scores.put(i);
			names.put("作业" + i);
		}
		String reply = new JSONObject().put("result", new JSONObject().put("level", scores).put("level2", scores)
				.put("taskname", names)).toString();
		Intent student = new Intent(app, MissionStudentDetailActivity.class).putExtra("item", studentTask(42, "第二章预习", 1, 1));
		// The same check runs on the parent's and the student's detail screen.
		for (Activity a : new Activity[] { Robolectric.buildActivity(MissionPatriarchDetailActivity.class, parentDetail()).setup().get(),
				Robolectric.buildActivity(MissionStudentDetailActivity.class, student).setup().get() }) {
			ChartCurveView curve = (ChartCurveView) a.findViewById(R.id.curve);
			// Waits for the screen's own load first, so the reply fed next is not overwritten by
			// it.
			TestServer.waitFor(() -> curve.getVisibility() == View.VISIBLE);
			((WebTaskListener) a).onTaskComplete(32, reply);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(10, curve.pointsPersonal[9]);
			assertEquals("作业10", curve.pointsTitle[9]);
		}
	}

	@Test
	public void parentSignsFromTheListWhileItsRowIsBoundAgainAndTheDialogCloses() {
		TestServer.login("p001", "123456");
		// The same bare-Activity host as in the student test, with seed task 42 as its only row.
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		MissionPatriarch task = parentTask42();
		MissionPatriarchAdapter adapter = new MissionPatriarchAdapter(screen, new ArrayList<MissionPatriarch>(Arrays.asList(task)));
		ListView lv = new ListView(screen);
		lv.setAdapter(adapter);
		screen.setContentView(lv);
		shadowOf(Looper.getMainLooper()).idle();

		// The sign button shows a progress dialog while its request runs.
		lv.getChildAt(0).findViewById(R.id.btn_signed).performClick();
		ProgressDialog signing = (ProgressDialog) ShadowDialog.getLatestDialog();
		// Rebinding the row during the request must neither keep the result from reaching the task
		// bean nor leave the dialog open.
		adapter.getView(0, null, lv);
		TestServer.waitFor(() -> "1".equals(task.getIsSign()));
		assertFalse(signing.isShowing());
	}

	@Test
	public void parentSignsACompletedTaskAndTheListIsToldOnBack() {
		TestServer.login("p001", "123456");
		MissionPatriarchDetailActivity a = Robolectric.buildActivity(MissionPatriarchDetailActivity.class, parentDetail())
				.setup().get();
		// The button's text switches to 已签字 once the server accepts.
		TextView sign = (TextView) a.findViewById(R.id.btn_signed);
		sign.performClick();
		TestServer.waitFor(() -> "已签字".equals(sign.getText().toString()));

		// Back reports result code 0 and the position given in the intent.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(0, shadowOf(a).getResultCode());
		assertEquals(3, shadowOf(a).getResultIntent().getIntExtra("returnPosition", -1));
	}

	@Test
	public void signingATaskTheChildHasNotDoneIsRefused() {
		// p002's child has not done task 42, so the server refuses with a toast and the button
		// keeps its unsigned text.
		TestServer.login("p002", "123456");
		MissionPatriarchDetailActivity a = Robolectric.buildActivity(MissionPatriarchDetailActivity.class, parentDetail())
				.setup().get();
		TextView sign = (TextView) a.findViewById(R.id.btn_signed);
		sign.performClick();
		TestServer.waitFor(() -> "学生没有做完作业，签字失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("签   字", sign.getText().toString());
	}

	@Test
	public void zoomCurveOpensWithItsCurveAndEveryMissionScreenIsRegistered() throws Exception {
		// The zoom screen opens without extras; its curve uses a text size of 15 and must draw
		// onto a 480 by 320 bitmap without error.
		ZoomCurveActivity z = Robolectric.buildActivity(ZoomCurveActivity.class).setup().get();
		ChartCurveView curve = (ChartCurveView) z.findViewById(R.id.zoom_curve);
		assertEquals(15f, curve.textPaintX.getTextSize(), 0f);
		curve.draw(new Canvas(Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888)));

		// getActivityInfo throws NameNotFoundException for a component absent from the manifest,
		// so each lookup checks that a mission screen is registered.
		PackageManager pm = app.getPackageManager();
		for (String s : new String[] { "TaskTeacherPublish", "MissionTeacherDetail", "MissionTeacherDetailGraph",
				"MissionTeacherDetailNosign", "MissionTeacherFilterResults", "MissionStudentDetail",
				"MissionStudentFilterResults", "MissionPatriarchDetail", "MissionPatriarchFilterResults", "ZoomPie",
				"ZoomBar", "ZoomCurve" })
			assertNotNull(pm.getActivityInfo(new ComponentName(app, "com.syrenor.stpmessenger.activity.mission." + s + "Activity"), 0));
	}
}
