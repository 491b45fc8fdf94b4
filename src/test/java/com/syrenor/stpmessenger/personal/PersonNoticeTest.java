/*
 * Tests the teacher's notice-sending screen and the notice list as each role sees it. inner is
 * borrowed from the contacts test to skip the list's pull header and footer rows. One test runs
 * the whole path: the teacher sends to the parents of a class, the teacher's list shows the notice
 * with its targets, and a parent who logs in sees it under the sender's name. The other tests
 * check that a student's list leaves out parent-only notices, the order of the send checks, and
 * how the group icons turn the select-all button on and off.
 */
package com.syrenor.stpmessenger.personal;

import static com.syrenor.stpmessenger.personal.PersonContactsTest.inner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.syrenor.stpmessenger.R;
import com.syrenor.stpmessenger.TestServer;
import com.syrenor.stpmessenger.activity.personal.PersonNoticeActivity;
import com.syrenor.stpmessenger.activity.personal.PersonTeacherSendNoticeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J-P8: the teacher sends a notice; each role's notice list. */
@RunWith(RobolectricTestRunner.class)
public class PersonNoticeTest {
	/**
	 * One application context is used to build every intent.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	private PersonTeacherSendNoticeActivity openSend() {
		return Robolectric.buildActivity(PersonTeacherSendNoticeActivity.class,
				new Intent(app, PersonTeacherSendNoticeActivity.class)).setup().get();
	}

	/** The notice list as the tab opens it, once its automatic refresh has answered. */
	private ListView openList() {
		PersonNoticeActivity a = Robolectric.buildActivity(PersonNoticeActivity.class,
				new Intent(app, PersonNoticeActivity.class)).setup().get();
		ListView lv = (ListView) a.findViewById(R.id.personal_teacher_inform_list);
		// The list is empty until its automatic refresh answers, so the helper returns only once
		// data rows exist.
		TestServer.waitFor(() -> inner(lv).getCount() > 0);
		return lv;
	}

	/** The rows' texts (content and targets), newest first. */
	private static String rows(ListView lv) {
		StringBuilder sb = new StringBuilder();
		ListAdapter a = inner(lv);
		// Each row adds its content, then any target labels that are visible, then a newline. Rows
		// with hidden labels add only the content, which on received notices already starts with
		// the sender's name.
		for (int i = 0; i < a.getCount(); i++) {
			android.view.View v = a.getView(i, null, lv);
			sb.append(((TextView) v.findViewById(R.id.personal_teacher_Infcontent)).getText());
			for (int id : new int[] { R.id.personal_teacher_receive_parent, R.id.personal_teacher_receive_student })
				if (v.findViewById(id).getVisibility() == android.view.View.VISIBLE)
					sb.append(((TextView) v.findViewById(id)).getText());
			sb.append('\n');
		}
		return sb.toString();
	}

	@Test
	public void teacherSendsANoticeToTheParentsOfAClass() {
		TestServer.login("t001", "123456");
		PersonTeacherSendNoticeActivity a = openSend();
		ExpandableListView lv = (ExpandableListView) a.findViewById(R.id.teache_sendinfo_ExpandableListView);
		((EditText) a.findViewById(R.id.personal_teache_sendinfo_describe)).setText("明天上午停课");
		// The child-click handler is called directly for group 0, child 0, with a null view, so no
		// child view has to be laid out.
		a.onChildClick(lv, null, 0, 0, 0); // parents of 初一1班
		a.findViewById(R.id.personal_teache_send).performClick();
		// Sending is asynchronous, so the test waits for the success toast before it checks that
		// the text field was cleared.
		TestServer.waitFor(() -> a.getString(R.string.send_success).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", ((EditText) a.findViewById(R.id.personal_teache_sendinfo_describe)).getText().toString());

		ListView sent = openList();
		// The newest notice comes first, so the new one must open the list, followed by the group
		// it went to. The full row text is the failure message.
		assertTrue(rows(sent), rows(sent).startsWith("明天上午停课（家长-初一1班）\n"));

		TestServer.login("p001", "123456");
		// The parent of that class sees the same notice, prefixed with the sender's name and a
		// colon.
		assertTrue(rows(openList()).startsWith("王老师 : 明天上午停课\n"));
	}

	@Test
	public void studentSeesTheNoticesToTheStudentsOfTheClass() {
		TestServer.login("s001", "123456");
		String rows = rows(openList());
		// The seeded notice to students must appear, and the parent-only notice must not, whether
		// or not the send test ran first.
		assertTrue(rows, rows.contains("王老师 : 本周五下午三点开家长会。\n"));
		assertTrue(rows, !rows.contains("明天上午停课"));
	}

	@Test
	public void sendNeedsATextAndAChosenGroupAndTheGroupIconsSelectEachGroup() {
		TestServer.login("t001", "123456");
		PersonTeacherSendNoticeActivity a = openSend();
		ExpandableListView lv = (ExpandableListView) a.findViewById(R.id.teache_sendinfo_ExpandableListView);
		// With nothing filled in, the empty-content toast comes first. Only once there is text
		// does the missing-group toast appear.
		a.findViewById(R.id.personal_teache_send).performClick();
		assertEquals(a.getString(R.string.toast_send_notice_empty_conten), ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.personal_teache_sendinfo_describe)).setText("通知");
		a.findViewById(R.id.personal_teache_send).performClick();
		assertEquals(a.getString(R.string.toast_send_notice_noSelect_des), ShadowToast.getTextOfLatestToast());
		// each group's own icon selects that group: after both, everything is chosen
		ExpandableListAdapter ad = lv.getExpandableListAdapter();
		// Group views are built fresh from the adapter. Clicking each group's select icon must
		// leave every group chosen, which turns the select-all button into its cancel label.
		ad.getGroupView(0, true, null, lv).findViewById(R.id.select).performClick();
		ad.getGroupView(1, true, null, lv).findViewById(R.id.select).performClick();
		TestServer.waitFor(() -> "取消".equals(((Button) a.findViewById(R.id.person_teacher_sendnotice_all)).getText().toString()));
		// and a chosen group's icon clears it again
		ad.getGroupView(0, true, null, lv).findViewById(R.id.select).performClick();
		TestServer.waitFor(() -> "全选".equals(((Button) a.findViewById(R.id.person_teacher_sendnotice_all)).getText().toString()));
	}
}
