/*
 * Robolectric tests of the teacher's mission screens: publishing a task, its detail, the chart
 * screen and the list of parents who have not signed. Each screen is built from an intent like the
 * one its caller sends, with the task bean as extra "item" or ids as strings. Publishing and the
 * charts go to the test server, and the tests wait on finishing, button state or view visibility
 * for the answer. Helpers drive the publish form's due-date dialog, tick its first class and read
 * the custom toast that reports the result.
 */
package com.syrenor.stpmessenger.missions;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.syrenor.stpmessenger.R;
import com.syrenor.stpmessenger.TestServer;
import com.syrenor.stpmessenger.activity.mission.MissionTeacherDetailActivity;
import com.syrenor.stpmessenger.activity.mission.MissionTeacherDetailGraphActivity;
import com.syrenor.stpmessenger.activity.mission.MissionTeacherDetailNosignActivity;
import com.syrenor.stpmessenger.activity.mission.TaskTeacherPublishActivity;
import com.syrenor.stpmessenger.activity.mission.ZoomPieActivity;
import com.syrenor.stpmessenger.bean.mission.MissionTeacher;
import com.syrenor.stpmessenger.constant.AccountRole;
import com.syrenor.stpmessenger.db.DBConnecter;
import com.syrenor.stpmessenger.view.ChartBarView;
import com.syrenor.stpmessenger.view.ChartPieView;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The teacher's mission screens (J-MT2 to J-MT5), started as the mission tab and the detail start them. */
@RunWith(RobolectricTestRunner.class)
public class TeacherMissionTest {

	private static Intent intent(Class<?> screen) {
		// An explicit intent for the screen, with the extras added by each test.
		return new Intent(RuntimeEnvironment.getApplication(), screen);
	}

	/** The teacher's row of seed task 41, as the list hands it to the detail screen. */
	private static MissionTeacher task41() {
		// The classes field is a bracketed list of id-name pairs, from which the detail screen
		// takes both the ids it passes on (12,15) and the names it shows.
		return new MissionTeacher(41, "数学", "星期一", 1740960000000L, "第一章练习", "完成课本第12页习题1-5。", 2, 3,
				"[12-初一1班, 15-初一2班]", 1);
	}

	/** Picks the due date in the publish screen's picker, shifted by days from today, and confirms it. */
	private static void pickDueDate(TaskTeacherPublishActivity a, int days) {
		a.findViewById(R.id.over_time).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Calendar.add carries over month and year ends, so an offset of 1 always gives a valid
		// tomorrow.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, days);
		((DatePicker) d.findViewById(R.id.date_picker)).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH));
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs what the dialog's confirm posted, so the chosen time is set before the next
		// step.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void tickFirstClass(TaskTeacherPublishActivity a) {
		ListView lv = (ListView) a.findViewById(R.id.act_publish_list);
		// A real row view is passed so the click listener gets the same kind of view a tap would
		// give.
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
	}

	private static String resultToast() {
		// The result toast has its own layout, so its text is read from the send_succeed view.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.send_succeed)).getText().toString();
	}

	@Test
	public void publishSendsTheTaskToTheTickedClassAndStoresIt() {
		TestServer.login("t001", "123456");
		TaskTeacherPublishActivity a = Robolectric.buildActivity(TaskTeacherPublishActivity.class,
				intent(TaskTeacherPublishActivity.class)).setup().get();
		((EditText) a.findViewById(R.id.task_name)).setText("第四章作业");
		((EditText) a.findViewById(R.id.task_describe)).setText("完成练习册第4页。");
		// Due tomorrow, far enough ahead for the server to accept.
		pickDueDate(a, 1);
		tickFirstClass(a);
		a.findViewById(R.id.send).performClick();

		// Success finishes the screen; waiting on isFinishing covers the server round trip.
		TestServer.waitFor(a::isFinishing);
		assertEquals("发布成功", resultToast());
		assertEquals(0, shadowOf(a).getResultCode());
		// The result intent returns the sent task, whose classes hold only the ticked class.
		MissionTeacher sent = (MissionTeacher) shadowOf(a).getResultIntent().getSerializableExtra("item");
		assertEquals("第四章作业", sent.getTitle());
		assertEquals("[12-初一1班]", sent.getClasses());
		assertEquals(2, sent.getAll());
		// The new task also heads the teacher's locally stored list.
		assertEquals("第四章作业", DBConnecter.queryMissionTeacher(a, "t001", AccountRole.teacher).get(0).getTitle());
	}

	@Test
	public void publishChecksEachFieldThenReportsADueTimeTooNear() {
		TestServer.login("t001", "123456");
		TaskTeacherPublishActivity a = Robolectric.buildActivity(TaskTeacherPublishActivity.class,
				intent(TaskTeacherPublishActivity.class)).setup().get();
		View send = a.findViewById(R.id.send);
		EditText describe = (EditText) a.findViewById(R.id.task_describe);

		// Empty fields are reported one at a time in a fixed order: name, description, due time,
		// target classes.
		send.performClick();
		assertEquals("作业名称不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.task_name)).setText("随堂练习");
		send.performClick();
		assertEquals("作业描述不能为空", ShadowToast.getTextOfLatestToast());
		// Appending 160 characters leaves 150, so the description is capped at 150 and the counter
		// shows it.
		describe.getText().append(new String(new char[160]).replace('\0', '字'));
		assertEquals(150, describe.length());
		assertEquals("150", ((TextView) a.findViewById(R.id.word_number)).getText().toString());
		send.performClick();
		assertEquals("完成时间不能为空", ShadowToast.getTextOfLatestToast());
		// Today's date fills the due time so the next check, the target classes, is reached.
		pickDueDate(a, 0);
		send.performClick();
		assertEquals("发送对象不能为空", ShadowToast.getTextOfLatestToast());

		// today at the current minute: the server refuses it
		tickFirstClass(a);
		send.performClick();
		// The send button is disabled while the request runs; once it is enabled again the answer
		// is in.
		TestServer.waitFor(send::isEnabled);
		assertEquals("完成时间过近", resultToast());
		// A refused publish keeps the screen open.
		assertTrue(!a.isFinishing());
	}

	@Test
	public void detailShowsTheTaskAndOpensItsChartsAndUnsignedList() {
		// The detail screen needs no login; it shows the task from the intent alone.
		MissionTeacherDetailActivity a = Robolectric.buildActivity(MissionTeacherDetailActivity.class,
				intent(MissionTeacherDetailActivity.class).putExtra("item", task41())).setup().get();
		assertEquals("第一章练习", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
		// Class names joined with 、 and followed by trailing spaces.
		assertEquals("初一1班、初一2班      ", ((TextView) a.findViewById(R.id.tv_classes)).getText().toString());

		// The graph button passes the same task bean; the unsigned button passes the task id and
		// the class ids as strings.
		a.findViewById(R.id.ll_graph).performClick();
		Intent graph = shadowOf(a).getNextStartedActivity();
		assertEquals(MissionTeacherDetailGraphActivity.class.getName(), graph.getComponent().getClassName());
		assertEquals(41, ((MissionTeacher) graph.getSerializableExtra("item")).getId());
		a.findViewById(R.id.ll_nosign).performClick();
		Intent nosign = shadowOf(a).getNextStartedActivity();
		assertEquals(MissionTeacherDetailNosignActivity.class.getName(), nosign.getComponent().getClassName());
		assertEquals("41", nosign.getStringExtra("taskId"));
		assertEquals("12,15", nosign.getStringExtra("classesId"));
	}

	@Test
	public void chartsShowEachClassAndAnEmptyClassClearsThePie() {
		// Only a school is chosen, with no login; task 44 covers classes 15 and 16.
		TestServer.chooseSchool(RuntimeEnvironment.getApplication());
		MissionTeacher item = new MissionTeacher(44, "数学", "星期六", 1741392000000L, "单元测验", "完成第一单元测验卷。", 1, 1,
				"[15-初一2班, 16-初一3班]", 1);
		MissionTeacherDetailGraphActivity a = Robolectric.buildActivity(MissionTeacherDetailGraphActivity.class,
				intent(MissionTeacherDetailGraphActivity.class).putExtra("item", item)).setup().get();
		ChartPieView pie = (ChartPieView) a.findViewById(R.id.pie);
		ChartBarView bar = (ChartBarView) a.findViewById(R.id.bar);

		// class 15: its one student handed in on time and scored 70
		TestServer.waitFor(() -> pie.getVisibility() == View.VISIBLE);
		// Three pie shares and five bar counts; class 15's single student fills the middle share
		// and the third bar, whose label reads 1.
		assertArrayEquals(new float[] { 0, 100, 0 }, pie.arrPer, 0f);
		assertArrayEquals(new int[] { 0, 0, 1, 0, 0 }, bar.arrNum);
		assertEquals("1", bar.yDescribe[2]);
		pie.performClick();
		// Clicking the pie opens ZoomPieActivity, which must show the same shares.
		Intent zoom = shadowOf(a).getNextStartedActivity();
		assertEquals(ZoomPieActivity.class.getName(), zoom.getComponent().getClassName());
		ZoomPieActivity z = Robolectric.buildActivity(ZoomPieActivity.class, zoom).setup().get();
		assertArrayEquals(pie.arrPer, ((ChartPieView) z.findViewById(R.id.zoom_pie)).arrPer, 0f);

		// class 16 has no students: nothing of class 15 stays in the pie
		a.findViewById(R.id.next).performClick();
		TestServer.waitFor(() -> pie.getVisibility() == View.VISIBLE);
		assertEquals("初一3班", ((TextView) a.findViewById(R.id.current_cla)).getText().toString());
		assertArrayEquals(new float[] { 0, 0, 0 }, pie.arrPer, 0f);
	}

	@Test
	public void unsignedListGroupsTheParentsByClass() {
		// Only a school is chosen, with no login.
		TestServer.chooseSchool(RuntimeEnvironment.getApplication());
		MissionTeacherDetailNosignActivity a = Robolectric.buildActivity(MissionTeacherDetailNosignActivity.class,
				intent(MissionTeacherDetailNosignActivity.class).putExtra("taskId", "41").putExtra("classesId", "12,15"))
				.setup().get();
		ExpandableListView list = (ExpandableListView) a.findViewById(R.id.list_unsign_parent);
		// The adapter is set only once the server's answer is in.
		TestServer.waitFor(() -> list.getExpandableListAdapter() != null);
		ExpandableListAdapter names = list.getExpandableListAdapter();
		// One group per class id given, in order, each listing its unsigned parents.
		assertEquals(2, names.getGroupCount());
		assertEquals("初一1班", names.getGroup(0));
		assertEquals(1, names.getChildrenCount(0));
		assertEquals("张华家长", names.getChild(0, 0));
		assertEquals("赵强家长", names.getChild(1, 0));
		// The progress bar is hidden once the list has loaded.
		assertEquals(View.INVISIBLE, a.findViewById(R.id.pb3).getVisibility());
	}
}
