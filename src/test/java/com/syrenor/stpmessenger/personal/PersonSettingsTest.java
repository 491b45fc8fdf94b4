/*
 * Tests the integral ranking, the settings screen and the two class-news screens. The ranking test
 * reads rows as "rank name integral" strings and switches the scope through the action bar's popup
 * menu. The settings tests check that switches are stored per user, that clearing note history
 * empties the database, the about screen, and that logging out clears the password and stops push.
 * The class-news screens are checked without a login, against the rows they build themselves.
 */
package com.syrenor.stpmessenger.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.syrenor.stpmessenger.R;
import com.syrenor.stpmessenger.STPMApplication;
import com.syrenor.stpmessenger.TestServer;
import com.syrenor.stpmessenger.activity.personal.MyClassesStduNewsActivity;
import com.syrenor.stpmessenger.activity.personal.MyClassesTeacherNewsActivity;
import com.syrenor.stpmessenger.activity.personal.PersonTeacherIntegralActivity;
import com.syrenor.stpmessenger.activity.personal.PersonTeacherSetAboutActivity;
import com.syrenor.stpmessenger.activity.personal.PersonTeacherSetActivity;
import com.syrenor.stpmessenger.bean.MessageBean;
import com.syrenor.stpmessenger.db.DBConnecter;
import com.syrenor.stpmessenger.util.AccountInfoSP;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** J-P9 integral ranking, J-P10 settings, and the two class-news screens. */
@RunWith(RobolectricTestRunner.class)
public class PersonSettingsTest {
	private final Context app = RuntimeEnvironment.getApplication();

	/** Rank, name and integral of each row. */
	private static List<String> ranking(ListView lv) {
		List<String> l = new ArrayList<String>();
		// While the adapter is null the loop adds nothing, so waitFor can poll an empty list
		// without failing.
		for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
			View v = lv.getAdapter().getView(i, null, lv);
			l.add(((TextView) v.findViewById(R.id.teacher_integral_code)).getText() + " "
					+ ((TextView) v.findViewById(R.id.teacher_integral_name)).getText() + " "
					+ ((TextView) v.findViewById(R.id.teacher_integral_number_one)).getText());
		}
		return l;
	}

	private ListView openRanking() {
		PersonTeacherIntegralActivity a = Robolectric.buildActivity(PersonTeacherIntegralActivity.class,
				new Intent(app, PersonTeacherIntegralActivity.class)).setup().get();
		return (ListView) a.findViewById(R.id.personal_teacher_integral_list);
	}

	@Test
	public void teacherRanksTheSchoolThenTheSameSubject() {
		TestServer.login("t001", "123456");
		ListView lv = openRanking();
		TestServer.waitFor(() -> ranking(lv).size() == 2);
		assertEquals(List.of("1 王老师 320", "2 李老师 280"), ranking(lv));
		// Only the list is returned from openRanking, so the action bar button is found through
		// its root view.
		lv.getRootView().findViewById(R.id.actionbar_right_button).performClick();
		// The scope menu is a popup window, so it is taken from the application's shadow.
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView items = (ListView) menu.getContentView().findViewById(R.id.newslistView);
		items.performItemClick(null, 0, 0); // 同科
		// The same-subject ranking holds only the logged-in teacher.
		TestServer.waitFor(() -> ranking(lv).size() == 1);
		assertEquals(List.of("1 王老师 320"), ranking(lv));
	}

	@Test
	public void studentRanksTheClass() {
		TestServer.login("s001", "123456");
		ListView lv = openRanking();
		TestServer.waitFor(() -> ranking(lv).size() == 2);
		// A student's ranking covers the class, ordered by integral.
		assertEquals(List.of("1 李明 180", "2 张华 150"), ranking(lv));
	}

	private PersonTeacherSetActivity openSettings() {
		return Robolectric.buildActivity(PersonTeacherSetActivity.class, new Intent(app, PersonTeacherSetActivity.class))
				.setup().get();
	}

	@Test
	public void switchesAreKeptForTheUserWhoSetsThem() {
		TestServer.login("t001", "123456");
		PersonTeacherSetActivity a = openSettings();
		CompoundButton voice = (CompoundButton) a.findViewById(R.id.teacher_song_sb);
		assertTrue(voice.isChecked());
		voice.performClick();
		// The voice switch is setting index 0. Turning it off must leave index 1 on, and a newly
		// opened screen must read the switch back as off.
		assertEquals(false, AccountInfoSP.getSetting(app)[0]);
		assertEquals(true, AccountInfoSP.getSetting(app)[1]);
		assertEquals(false, ((CompoundButton) openSettings().findViewById(R.id.teacher_song_sb)).isChecked());
	}

	@Test
	public void anotherUserStartsWithAllSwitchesOn() {
		TestServer.login("s002", "123456");
		// s002 turns the letter switch off. s001 must still see it on, so each user's switches are
		// kept apart.
		openSettings().findViewById(R.id.letter_sb).performClick();
		TestServer.login("s001", "123456");
		assertTrue(((CompoundButton) openSettings().findViewById(R.id.letter_sb)).isChecked());
	}

	@Test
	public void clearingTheNoteHistoryEmptiesTheStoredNotes() {
		TestServer.login("t001", "123456");
		MessageBean note = new MessageBean();
		note.setMsgId(9001);
		note.setUserNo("s001");
		note.setOppositeNo("s001");
		note.setMessage("旧纸条");
		note.setTime("2025-03-01 08:00:00");
		LinkedList<MessageBean> notes = new LinkedList<MessageBean>();
		notes.add(note);
		DBConnecter.insertMessage(app, "t001", STPMApplication.pInfo.getRole(), notes, false);
		// One note is inserted first, so the later count of zero shows that the clear removed it.
		assertEquals(1, DBConnecter.queryCountOfMsg(app, "t001", STPMApplication.pInfo.getRole(), "s001"));
		PersonTeacherSetActivity a = openSettings();
		ExpandableListView lv = (ExpandableListView) a.findViewById(R.id.expandable_list_view);
		// With group 0 expanded, flat position 1 is its first child, the entry that clears note
		// history.
		lv.expandGroup(0);
		lv.performItemClick(null, 1, 0); // 清空记录 -> 小纸条
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Running the main looper's queued tasks lets the clear finish and post its toast before
		// the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("小纸条记录清除完成", ShadowToast.getTextOfLatestToast());
		assertEquals(0, DBConnecter.queryCountOfMsg(app, "t001", STPMApplication.pInfo.getRole(), "s001"));
	}

	@Test
	public void aboutShowsTheVersion() {
		TestServer.login("p001", "123456");
		PersonTeacherSetActivity a = openSettings();
		a.findViewById(R.id.personal_teacher_set_about).performClick();
		PersonTeacherSetAboutActivity about = Robolectric
				.buildActivity(PersonTeacherSetAboutActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		// The about screen shows the version string "1.0".
		assertEquals("1.0", ((TextView) about.findViewById(R.id.tv_personal_set_about_version)).getText().toString());
	}

	@Test
	public void logOutClearsTheAccountAndAsksTheTabToExit() {
		TestServer.login("s001", "123456");
		PersonTeacherSetActivity a = openSettings();
		a.findViewById(R.id.personal_teacher_set_quit_btn).performClick();
		// Quitting returns the result code with KEY_EXIT set to true and closes the screen.
		assertEquals(PersonTeacherSetActivity.RESULTCODE, shadowOf(a).getResultCode());
		assertTrue(shadowOf(a).getResultIntent().getBooleanExtra(PersonTeacherSetActivity.KEY_EXIT, false));
		assertTrue(a.isFinishing());
		// The password is removed, but the user number stays stored for the next login. Push is
		// stopped as well.
		assertEquals(null, AccountInfoSP.getPassword(app));
		assertEquals("s001", AccountInfoSP.getUserNoFromSet(app));
		assertTrue(JPushInterface.isPushStopped(app));
	}

	@Test
	public void classNewsScreensOpenWithTheirLists() {
		// Each entry holds a selector (0 for the student screen, 1 for the teacher screen), the
		// list id, the like view's id and the content view's id.
		int[][] screens = { { 0, R.id.myclass_student_news_content, R.id.Myclass_Stdu_zan, R.id.Myclass_Stdu_content },
				{ 1, R.id.myclass_teacher_content, R.id.Myclass_Teacher_zan, R.id.Myclass_Teacher_content } };
		for (int[] s : screens) {
			android.app.Activity a = s[0] == 0 ? Robolectric.buildActivity(MyClassesStduNewsActivity.class).setup().get()
					: Robolectric.buildActivity(MyClassesTeacherNewsActivity.class).setup().get();
			ListView lv = (ListView) a.findViewById(s[1]);
			// Both screens build six rows without a login or the server.
			assertEquals(6, lv.getAdapter().getCount());
			View like = lv.getAdapter().getView(0, null, lv), text = lv.getAdapter().getView(1, null, lv);
			// Row 0 is a like row: its like view is visible and its content is gone. Row 1 shows a
			// comment text.
			assertEquals(View.VISIBLE, like.findViewById(s[2]).getVisibility());
			assertEquals(View.GONE, like.findViewById(s[3]).getVisibility());
			assertEquals("什么时候可以学习交流下", ((TextView) text.findViewById(s[3])).getText().toString());
		}
	}
}
