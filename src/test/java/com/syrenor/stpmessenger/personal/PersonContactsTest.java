/*
 * Robolectric tests for three screens: the contact list, the contact list for notes, and the chat
 * screen. Each test first calls TestServer.login to put the app in a logged-in state. Helpers
 * build each activity from an intent that carries the extras the screen reads ("FROM", "name",
 * "userNo", "extra"). They read rows by asking the adapter for fresh views, so assertions see the
 * text the adapter would render. Lists fill off the main thread, so every test polls with
 * TestServer.waitFor until the row count matches before it asserts. The offline test needs an
 * online load to run first and store the cache.
 */
package com.syrenor.stpmessenger.personal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.syrenor.stpmessenger.R;
import com.syrenor.stpmessenger.TestServer;
import com.syrenor.stpmessenger.activity.personal.PersonContactsActivity;
import com.syrenor.stpmessenger.activity.personal.PersonMessageListActivity;
import com.syrenor.stpmessenger.activity.personal.PersonTeacherSendMessageActivity;
import com.syrenor.stpmessenger.bean.MessageBean;
import com.syrenor.stpmessenger.constant.AccountRole;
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
import org.robolectric.shadows.ShadowToast;

/** J-P5 contacts, J-P6 the notes' contact list, J-P7 the chat. */
@RunWith(RobolectricTestRunner.class)
public class PersonContactsTest {
	/**
	 * One application context is used for the intents, the shared preferences and the DBConnecter
	 * calls in every test.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	/** The list's own adapter, without the pull header and footer rows. */
	static ListAdapter inner(ListView lv) {
		ListAdapter a = lv.getAdapter();
		// When a ListView has header or footer views, it wraps its adapter in a
		// HeaderViewListAdapter whose count includes those rows. Unwrapping leaves only the data
		// rows, and a list without such rows returns its adapter unchanged.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	private static View row(ListView lv, int i) {
		// Passing a null convertView makes the adapter build a new row every time. The index is
		// taken on the outer adapter, so it would also count any header rows.
		return lv.getAdapter().getView(i, null, lv);
	}

	/**
	 * Collects the text of one TextView from every row, in adapter order. Every row must contain a
	 * TextView with that id.
	 */
	private static List<String> texts(ListView lv, int id) {
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			l.add(((TextView) row(lv, i).findViewById(id)).getText().toString());
		return l;
	}

	/**
	 * "FROM" chooses whose contacts the screen lists: the tests pass "Student" or "Parent".
	 * setup() runs the activity through create, start, resume and visible.
	 */
	private PersonContactsActivity openContacts(String from) {
		Intent i = new Intent();
		i.putExtra("FROM", from);
		i.setClass(app, PersonContactsActivity.class);
		return Robolectric.buildActivity(PersonContactsActivity.class, i).setup().get();
	}

	@Test
	public void teacherSeesStudentsSearchesAndDials() {
		TestServer.login("t001", "123456");
		PersonContactsActivity a = openContacts("Student");
		ListView lv = (ListView) a.findViewById(R.id.personal_teacher_contacts_list);
		// The list fills asynchronously, so the test waits for all three of the teacher's students
		// before reading names or rows.
		TestServer.waitFor(() -> lv.getAdapter().getCount() == 3);
		assertEquals(List.of("李明", "张华", "赵强"), texts(lv, R.id.textView2));
		// Tapping the phone icon of the first row must start an ACTION_DIAL intent whose data is a
		// tel: URI holding that contact's number.
		row(lv, 0).findViewById(R.id.phone).performClick();
		Intent dial = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13900000201", dial.getDataString());
		// initials of the name
		((EditText) a.findViewById(R.id.et_seacher_auto)).setText("zh");
		// The assertion follows setText with no wait, so the search must filter the rows
		// synchronously on the main thread.
		assertEquals(List.of("张华"), texts(lv, R.id.textView2));
		// The only match has no stored number, so the tap shows a toast and starts no dial intent.
		row(lv, 0).findViewById(R.id.phone).performClick();
		assertEquals("没有存入电话号码！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void teacherSeesTheParentsOfTheStudents() {
		TestServer.login("t001", "123456");
		PersonContactsActivity a = openContacts("Parent");
		ListView lv = (ListView) a.findViewById(R.id.personal_teacher_contacts_list);
		// With "FROM" set to "Parent", the same list shows one parent row for each of the two
		// seeded students.
		TestServer.waitFor(() -> lv.getAdapter().getCount() == 2);
		assertEquals(List.of("李明家长", "张华家长"), texts(lv, R.id.textView2));
	}

	/**
	 * Opens a screen offline (its start runs no main-thread task) and waits until the cache reader
	 * has posted its rows: a search typed before the main thread takes them finds none yet.
	 */
	private void cachedRowsArriveOnTheMainThread(Class<? extends android.app.Activity> c, int list) throws Exception {
		// No setup() and no visible() here, so only the lifecycle steps up to resume run before
		// the test looks at the looper.
		Intent i = new Intent(app, c).putExtra("FROM", "Student");
		android.app.Activity a = Robolectric.buildActivity(c, i).create().start().resume().get();
		// The main looper stays idle until the background cache reader posts its rows. The loop
		// sleeps 20 ms at a time until that happens or 10 seconds pass.
		for (long end = System.currentTimeMillis() + 10000; shadowOf(Looper.getMainLooper()).isIdle()
				&& System.currentTimeMillis() < end;)
			Thread.sleep(20);
		ListView lv = (ListView) a.findViewById(list);
		((EditText) a.findViewById(R.id.et_seacher_auto)).setText("");
		assertEquals(0, inner(lv).getCount());
		// The count of exactly three also shows that the cache and the search together add no
		// duplicate rows.
		TestServer.waitFor(() -> inner(lv).getCount() == 3); // each student once
	}

	@Test
	public void offlineTheContactsAndTheNoteListComeFromTheCache() throws Exception {
		TestServer.login("t001", "123456");
		// Both screens are first opened online so that each one writes its contacts into the
		// database.
		openContacts("Student");
		Robolectric.buildActivity(PersonMessageListActivity.class).setup();
		// Both flags must be set before the network is cut. Otherwise the offline screens would
		// find an empty cache.
		TestServer.waitFor(() -> AccountInfoSP.getStuContractsInsertToDb(app) && AccountInfoSP.getMsgStuContractsInsertToDb(app));
		// Clearing the active network info makes the app see no connection, so both screens read
		// from the database.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		cachedRowsArriveOnTheMainThread(PersonContactsActivity.class, R.id.personal_teacher_contacts_list);
		cachedRowsArriveOnTheMainThread(PersonMessageListActivity.class, R.id.personal_teacher_SlipPaper_list);
	}

	private PersonMessageListActivity openNoteList() {
		PersonMessageListActivity a = Robolectric.buildActivity(PersonMessageListActivity.class,
				new Intent(app, PersonMessageListActivity.class)).setup().get();
		ListView lv = (ListView) a.findViewById(R.id.personal_teacher_SlipPaper_list);
		// The logged-in student has two teachers, so the helper returns only after both rows have
		// arrived.
		TestServer.waitFor(() -> lv.getAdapter().getCount() == 2);
		return a;
	}

	@Test
	public void studentSeesTeachersAndOpensAChat() {
		TestServer.login("s001", "123456");
		PersonMessageListActivity a = openNoteList();
		ListView lv = (ListView) a.findViewById(R.id.personal_teacher_SlipPaper_list);
		// Each row shows the teacher's name followed by the subject role in parentheses.
		assertEquals(List.of("李老师 (语文老师)", "王老师 (数学老师)"), texts(lv, R.id.tv_name));
		// Position 1 is the second teacher. The chat intent must carry that teacher's name and
		// user number, and the bare subject as "extra".
		lv.performItemClick(null, 1, 1);
		Intent chat = shadowOf(a).getNextStartedActivity();
		assertEquals(PersonTeacherSendMessageActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("王老师", chat.getStringExtra("name"));
		assertEquals("t001", chat.getStringExtra("userNo"));
		assertEquals("数学", chat.getStringExtra("extra"));
	}

	@Test
	public void theNoteListFromTheServerMarksTheSenderOfAnUnreadNote() {
		TestServer.login("s001", "123456");
		// This note comes from t001, the teacher in the second row, and is stored before the list
		// opens. The test checks that the list loaded from the server still marks that sender.
		MessageBean note = new MessageBean();
		note.setMsgId(9001);
		note.setUserNo("t001");
		note.setOppositeNo("t001");
		note.setMessage("明天带尺子");
		note.setTime("2025-03-10 10:00:00");
		DBConnecter.insertMessage(app, "s001", AccountRole.student, new LinkedList<MessageBean>(List.of(note)), true);
		ListView lv = (ListView) openNoteList().findViewById(R.id.personal_teacher_SlipPaper_list);
		// Only the row whose user number matches the stored note's sender shows the new-note icon.
		assertEquals(View.GONE, row(lv, 0).findViewById(R.id.iv_new).getVisibility()); // 李老师
		assertEquals(View.VISIBLE, row(lv, 1).findViewById(R.id.iv_new).getVisibility()); // 王老师
	}

	private PersonTeacherSendMessageActivity openChat(String name, String userNo, String extra) {
		Intent i = new Intent(app, PersonTeacherSendMessageActivity.class);
		i.putExtra("name", name);
		i.putExtra("userNo", userNo);
		i.putExtra("extra", extra);
		return Robolectric.buildActivity(PersonTeacherSendMessageActivity.class, i).setup().get();
	}

	@Test
	public void sentNoteShowsAndReachesTheOtherSide() {
		TestServer.login("s001", "123456");
		PersonTeacherSendMessageActivity a = openChat("王老师", "t001", "数学");
		ListView lv = (ListView) a.findViewById(R.id.person_teacher_sendMes_list);
		// The chat first loads its history, at least two rows. before is therefore the position
		// where the sent note must appear.
		TestServer.waitFor(() -> inner(lv).getCount() >= 2);
		int before = inner(lv).getCount();
		// A one-element array lets the anonymous observer set a flag that the lambda in waitFor
		// can read.
		boolean[] told = { false };
		inner(lv).registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				told[0] = true;
			}
		});
		EditText et = (EditText) a.findViewById(R.id.teacher_message_send_to);
		// With an empty input the send is refused with a toast, and no row is added.
		a.findViewById(R.id.teacher_message_send_to_btn).performClick();
		assertEquals("请填写要发送的内容", ShadowToast.getTextOfLatestToast());
		et.setText("王老师，明天见");
		a.findViewById(R.id.teacher_message_send_to_btn).performClick();
		// The send finishes asynchronously. The observer's onChanged call is the signal that the
		// adapter has the new row.
		TestServer.waitFor(() -> told[0]); // the list is told of the new row
		// The sent note is appended at the end, at the old count, and is marked isSend true
		// because it was written by this user.
		MessageBean sent = (MessageBean) inner(lv).getItem(before);
		assertEquals("王老师，明天见", sent.getMessage());
		assertEquals(true, sent.isSend());
		assertEquals("", et.getText().toString());

		// Logging in as the teacher and opening the chat with the student shows the same note as
		// the last row, with isSend false because it was received.
		TestServer.login("t001", "123456");
		PersonTeacherSendMessageActivity t = openChat("李明", "s001", "初一1班");
		ListView tlv = (ListView) t.findViewById(R.id.person_teacher_sendMes_list);
		TestServer.waitFor(() -> inner(tlv).getCount() > 0);
		MessageBean got = (MessageBean) inner(tlv).getItem(inner(tlv).getCount() - 1);
		assertEquals("王老师，明天见", got.getMessage());
		assertEquals(false, got.isSend());
	}

	@Test
	public void aNoteFromASenderWithASlashAndAHashInTheNameIsSent() {
		TestServer.login("s001", "123456");
		// Overwriting the stored name puts a slash, spaces and a hash into the sender name that
		// the send carries. The message text adds an ampersand and a question mark.
		app.getSharedPreferences(AccountInfoSP.SP_NAME, Context.MODE_PRIVATE).edit()
				.putString(AccountInfoSP.NAME, "李明/Ming #2").commit();
		PersonTeacherSendMessageActivity a = openChat("王老师", "t001", "数学");
		ListView lv = (ListView) a.findViewById(R.id.person_teacher_sendMes_list);
		TestServer.waitFor(() -> inner(lv).getCount() >= 2);
		EditText et = (EditText) a.findViewById(R.id.teacher_message_send_to);
		et.setText("1/2 & 3?#4");
		a.findViewById(R.id.teacher_message_send_to_btn).performClick();
		// The input is cleared only after the server has accepted the note, as the previous test
		// shows. Only then is the last row compared.
		TestServer.waitFor(() -> et.getText().length() == 0); // cleared once the server took it
		// The last row must match the text exactly, so none of the special characters may be lost
		// or changed.
		assertEquals("1/2 & 3?#4", ((MessageBean) inner(lv).getItem(inner(lv).getCount() - 1)).getMessage());
	}
}
