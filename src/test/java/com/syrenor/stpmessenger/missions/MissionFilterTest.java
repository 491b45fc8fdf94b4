/*
 * Robolectric tests of the three filter screens (teacher, student and parent), each opened
 * straight from its class after a login against the test server. Helpers drive the screen's own
 * controls: pickDay confirms a March 2025 date in the calendar dialog, and rows waits until the
 * list's wrapped adapter holds an exact count, which is how each test knows the answer of the
 * server or the cache has arrived. Some tests seed the local database through DBConnecter to check
 * what the screens show from the cache.
 */
package com.syrenor.stpmessenger.missions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Adapter;
import android.widget.DatePicker;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.syrenor.stpmessenger.R;
import com.syrenor.stpmessenger.TestServer;
import com.syrenor.stpmessenger.activity.MainActivity;
import com.syrenor.stpmessenger.activity.mission.MissionPatriarchFilterResultsActivity;
import com.syrenor.stpmessenger.activity.mission.MissionStudentFilterResultsActivity;
import com.syrenor.stpmessenger.activity.mission.MissionTeacherFilterResultsActivity;
import com.syrenor.stpmessenger.bean.mission.MissionPatriarch;
import com.syrenor.stpmessenger.bean.mission.MissionStudent;
import com.syrenor.stpmessenger.bean.mission.MissionTeacher;
import com.syrenor.stpmessenger.constant.AccountRole;
import com.syrenor.stpmessenger.db.DBConnecter;
import com.syrenor.stpmessenger.util.ConvertDate;
import com.syrenor.stpmessenger.view.XListView;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The filter screens the main screen's filter button opens for each role (J-MT6, J-MS3, J-MP4). */
@RunWith(RobolectricTestRunner.class)
public class MissionFilterTest {

	private static <T extends Activity> T open(Class<T> screen) {
		// setup() runs create, start and resume, so the screen has issued any load it starts on
		// opening.
		return Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen)).setup().get();
	}

	/** Picks a day of March 2025 in the screen's calendar dialog. */
	private static void pickDay(Activity a, int day) {
		a.findViewById(R.id.select_calendar).performClick();
		// The calendar button opens an AlertDialog, fetched as the latest one shown; month index 2
		// is March because DatePicker months count from zero.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((DatePicker) d.findViewById(R.id.select_date_picker)).updateDate(2025, 2, day);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work the positive button posted, such as the new
		// filter's request.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The task rows the screen's list shows, once the server's answer is in. */
	private static Adapter rows(Activity a, int count) {
		ListView lv = (ListView) a.findViewById(R.id.mission_filter);
		// The list sits in a HeaderViewListAdapter, so the count is read from the wrapped adapter;
		// the count must match exactly, so a list still short or with extra rows keeps the wait
		// going.
		TestServer.waitFor(() -> lv.getAdapter() != null
				&& ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getCount() == count);
		return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
	}

	@Test
	public void teacherFiltersHerTasksByPublishDayAndBackReturnsToMain() {
		TestServer.login("t001", "123456");
		MissionTeacherFilterResultsActivity a = open(MissionTeacherFilterResultsActivity.class);
		// March 3 yields exactly one task of t001, and the date label ends with that day.
		pickDay(a, 3);
		assertEquals("第一章练习", ((MissionTeacher) rows(a, 1).getItem(0)).getTitle());
		assertTrue(((TextView) a.findViewById(R.id.choose_calendar)).getText().toString().endsWith("2025-03-03"));

		// Back starts MainActivity rather than only finishing.
		a.findViewById(R.id.btn_back).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void studentFiltersBySubjectFromTheServersList() {
		TestServer.login("s001", "123456");
		MissionStudentFilterResultsActivity a = open(MissionStudentFilterResultsActivity.class);
		a.findViewById(R.id.select_course).performClick();
		// The subject list lives in a popup window, found as the latest one the application shows.
		ListView subjects = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.listView);
		// Three entries once the server's subjects arrive, 全部 first and 语文 at position 2.
		TestServer.waitFor(() -> subjects.getAdapter().getCount() == 3);
		assertEquals("全部", subjects.getAdapter().getItem(0));
		assertEquals("语文", subjects.getAdapter().getItem(2));

		// Clicking position 2 filters by 语文, leaving one task.
		subjects.performItemClick(null, 2, 2);
		assertEquals("背诵古诗", ((MissionStudent) rows(a, 1).getItem(0)).getTitle());
		assertEquals("语文", ((TextView) a.findViewById(R.id.course_name)).getText().toString());
	}

	@Test
	public void studentPullsToRefreshWithNothingCached() {
		TestServer.login("s001", "123456");
		MissionStudentFilterResultsActivity a = open(MissionStudentFilterResultsActivity.class);
		pickDay(a, 6);
		// Keeps the first adapter so the reload can be told apart by identity, since the row count
		// stays at one.
		Adapter first = rows(a, 1);
		a.onRefresh();
		// Two seconds of looper time let the refresh's delayed work run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// the refresh reloads the day, which the server answers again
		ListView lv = (ListView) a.findViewById(R.id.mission_filter);
		TestServer.waitFor(() -> ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter() != first);
		assertEquals("背诵古诗", ((MissionStudent) rows(a, 1).getItem(0)).getTitle());
	}

	@Test
	public void studentPullsToRefreshBeforeChoosingAFilterAndSeesTheListOnce() {
		TestServer.login("s001", "123456");
		MissionStudentFilterResultsActivity a = open(MissionStudentFilterResultsActivity.class);
		// A refresh with no filter and nothing cached lists three tasks from the server.
		a.onRefresh();
		assertEquals("背诵古诗", ((MissionStudent) rows(a, 3).getItem(0)).getTitle());

		// with a cached task the refresh shows the cache, without the server's first page on top
		MissionStudent cached = new MissionStudent();
		cached.setId(42);
		cached.setTitle("第二章预习");
		// After one task is cached for s001, a new screen's refresh lists only that row, not the
		// cache plus the server's first page.
		DBConnecter.insertMissionStudent(a, "s001", AccountRole.student, Arrays.asList(cached));
		MissionStudentFilterResultsActivity b = open(MissionStudentFilterResultsActivity.class);
		b.onRefresh();
		assertEquals("第二章预习", ((MissionStudent) rows(b, 1).getItem(0)).getTitle());
	}

	@Test
	public void loadingMoreBeforeChoosingAFilterLoadsTheFirstPageOnEachScreen() {
		String[] users = { "t001", "s001", "p001" };
		Class<?>[] screens = { MissionTeacherFilterResultsActivity.class, MissionStudentFilterResultsActivity.class,
				MissionPatriarchFilterResultsActivity.class };
		// Each role logs in and opens its own screen; asSubclass meets open's bound on Activity.
		for (int i = 0; i < users.length; i++) {
			TestServer.login(users[i], "123456");
			Activity a = open(screens[i].asSubclass(Activity.class));
			((XListView.IXListViewListener) a).onLoadMore();
			ListView lv = (ListView) a.findViewById(R.id.mission_filter);
			TestServer.waitFor(() -> lv.getAdapter() != null && ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getCount() > 0);
		}
	}

	@Test
	public void parentFilterKnowsATaskTheChildDidFromTheServerAndFromTheCache() {
		TestServer.login("p002", "123456");
		MissionPatriarchFilterResultsActivity a = open(MissionPatriarchFilterResultsActivity.class);
		// p002's task of March 3 comes from the server with complete set to 1.
		pickDay(a, 3);
		assertEquals(1, ((MissionPatriarch) rows(a, 1).getItem(0)).getComplete());

		// A cached task published on March 5 and marked complete must keep that flag when day 5 is
		// picked.
		MissionPatriarch cached = new MissionPatriarch();
		cached.setId(42);
		cached.setPublishTime(ConvertDate.stringToMillis("2025-03-05 08:00:00"));
		cached.setComplete(1);
		DBConnecter.insertMissionPatriarch(a, "p002", AccountRole.parent, Arrays.asList(cached));
		pickDay(a, 5);
		assertEquals(1, ((MissionPatriarch) rows(a, 1).getItem(0)).getComplete());
	}

	@Test
	public void parentFiltersTheChildsTasksByPublishDay() {
		TestServer.login("p001", "123456");
		MissionPatriarchFilterResultsActivity a = open(MissionPatriarchFilterResultsActivity.class);
		// p001's child has one task published on March 5.
		pickDay(a, 5);
		assertEquals("第二章预习", ((MissionPatriarch) rows(a, 1).getItem(0)).getTitle());
	}
}
