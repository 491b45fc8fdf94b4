/*
 * Holds the shared helpers, which log in, pick up the MainActivity the login started and wait for
 * its fragments and lists, together with the main screen tests that use them. Every condition is
 * passed to TestServer.waitFor as a lambda. The helpers collect their results into one-slot arrays
 * or lists that the lambda fills, and return those once the condition holds. ClazzFeedTest imports
 * the static helpers, so the same waiting applies there.
 */
package com.syrenor.stpmessenger.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.syrenor.stpmessenger.R;
import com.syrenor.stpmessenger.TestServer;
import com.syrenor.stpmessenger.activity.LoginActivity;
import com.syrenor.stpmessenger.activity.MainActivity;
import com.syrenor.stpmessenger.activity.WelcomeActivity;
import com.syrenor.stpmessenger.activity.mission.MissionPatriarchFilterResultsActivity;
import com.syrenor.stpmessenger.activity.mission.MissionStudentFilterResultsActivity;
import com.syrenor.stpmessenger.activity.mission.MissionTeacherFilterResultsActivity;
import com.syrenor.stpmessenger.activity.personal.PersonTeacherSetActivity;
import com.syrenor.stpmessenger.bean.ClazzBean;
import com.syrenor.stpmessenger.bean.mission.MissionPatriarch;
import com.syrenor.stpmessenger.bean.mission.MissionStudent;
import com.syrenor.stpmessenger.bean.mission.MissionTeacher;
import com.syrenor.stpmessenger.fragment.ClazzFragment;
import com.syrenor.stpmessenger.fragment.MissionPatriarchFragment;
import com.syrenor.stpmessenger.fragment.MissionStudentFragment;
import com.syrenor.stpmessenger.fragment.MissionTeacherFragment;
import com.syrenor.stpmessenger.fragment.PersonalFragment;
import com.syrenor.stpmessenger.util.AccountInfoSP;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The main screen (J4, J5 back, J-N0, C.4, J-P10 log out): the mission tab and filter by role, the calendar, the
 * push registration, the lists of its three tabs from the server, and the log out back to login.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private final Context app = RuntimeEnvironment.getApplication();

	/** The MainActivity that the screen before started, set up as the system would. */
	static ActivityController<MainActivity> startedMain() {
		// A one-slot array, because the lambda cannot assign a local variable.
		Intent[] main = new Intent[1];
		TestServer.waitFor(() -> {
			Intent next;
			// Drains every started intent and keeps the last one aimed at MainActivity, so other
			// screens started on the way don't end the search early.
			while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
				if (MainActivity.class.getName().equals(next.getComponent().getClassName())) {
					main[0] = next;
				}
			}
			return main[0] != null;
		});
		// The intent must ask MainActivity for a first refresh, as the login's start does.
		assertTrue(main[0].getBooleanExtra("isFirstRefresh", false));
		// setup takes the activity built from the captured intent through create, start and
		// resume, as the system would.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, main[0]).setup();
		// the class tab, next to the first, loads its feed at once: let it finish before acting
		ListView feed = (ListView) fragment(controller.get(), ClazzFragment.class).getView().findViewById(R.id.lv);
		// Waits for at least one row in the class feed.
		TestServer.waitFor(() -> !rows(feed).isEmpty());
		return controller;
	}

	static MainActivity loginToMain(String userNo) {
		return loginToMainController(userNo).get();
	}

	static ActivityController<MainActivity> loginToMainController(String userNo) {
		// Logging in starts MainActivity; startedMain then finds that start and builds the screen
		// from it.
		TestServer.login(userNo, "123456");
		return startedMain();
	}

	@SuppressWarnings("unchecked")
	static <T extends Fragment> T fragment(MainActivity main, Class<T> type) {
		// Keeps a fragment of the type only once its view exists; one without a view cannot serve
		// findViewById yet.
		Fragment[] found = new Fragment[1];
		TestServer.waitFor(() -> {
			for (Fragment f : main.getSupportFragmentManager().getFragments()) {
				if (type.isInstance(f) && f.getView() != null) {
					found[0] = f;
				}
			}
			return found[0] != null;
		});
		// The cast holds, because only a fragment passing type.isInstance was stored.
		return (T) found[0];
	}

	/** The rows of a list, without its header and footer views. */
	static List<Object> rows(ListView list) {
		Adapter a = list.getAdapter();
		// A ListView with header or footer views wraps its adapter; unwrapping leaves only the
		// data rows, so index 0 is the first bean, not a header.
		if (a instanceof HeaderViewListAdapter) {
			a = ((HeaderViewListAdapter) a).getWrappedAdapter();
		}
		List<Object> rows = new ArrayList<Object>();
		for (int i = 0; i < a.getCount(); i++) {
			rows.add(a.getItem(i));
		}
		return rows;
	}

	/** The titles in the role's task list, once it holds the expected ones (other tests may add tasks). */
	private static List<String> missionTitles(MainActivity main, Class<? extends Fragment> type, String... expected) {
		ListView list = (ListView) fragment(main, type).getView().findViewById(R.id.mission);
		List<String> titles = new ArrayList<String>();
		TestServer.waitFor(() -> {
			// Cleared on each call, because the lambda may run many times before the titles are
			// all there.
			titles.clear();
			for (Object row : rows(list)) {
				// Each role's list holds its own bean type; a row that is neither MissionTeacher
				// nor MissionStudent is cast to MissionPatriarch.
				titles.add(row instanceof MissionTeacher ? ((MissionTeacher) row).getTitle()
						: row instanceof MissionStudent ? ((MissionStudent) row).getTitle() : ((MissionPatriarch) row).getTitle());
			}
			return titles.containsAll(Arrays.asList(expected));
		});
		return titles;
	}

	/** The mission tab of the role, and the bar's filter button that opens the role's filter screen. */
	private static void assertRoleScreens(String userNo, Class<? extends Fragment> missions, Class<?> filter) {
		MainActivity main = loginToMain(userNo);
		fragment(main, missions);
		// The filter button starts the role's filter screen and finishes the main screen, as the
		// two asserts check.
		main.findViewById(R.id.actionbar_tag).performClick();
		assertEquals(filter.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(main.isFinishing());
	}

	@Test
	public void loginOpensTheMainScreenWithTheMissionTabAndFilterOfEachRole() {
		assertRoleScreens("t001", MissionTeacherFragment.class, MissionTeacherFilterResultsActivity.class);
		assertRoleScreens("s001", MissionStudentFragment.class, MissionStudentFilterResultsActivity.class);
		assertRoleScreens("p001", MissionPatriarchFragment.class, MissionPatriarchFilterResultsActivity.class);
	}

	@Test
	public void theCalendarPicksADate() {
		MainActivity main = loginToMain("s001");
		main.findViewById(R.id.actionbar_calendar).performClick();
		AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestServer.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		// Pressing the positive button right away keeps the picker's starting date, which the
		// toast must show as today's date in yyyyMMdd.
		assertEquals(new SimpleDateFormat("yyyyMMdd").format(new Date()), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theFirstBackPressAsksForASecondAndStays() {
		MainActivity main = loginToMain("s001");
		// a second press within 1 s would end the process (System.exit)
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
	}

	@Test
	public void theMainScreenRegistersTheAliasAndTheClassTagForPushes() {
		loginToMain("s001");
		// Waits until both entries of the stored push status are true.
		TestServer.waitFor(() -> Arrays.equals(new boolean[] { true, true }, AccountInfoSP.getPushTagAndAliasStutas(app)));
	}

	@Test
	public void aRegistrationTimingOutAgainAfterTheFilterButtonClosedTheScreenIsLeft() {
		TestServer.login("s001", "123456");
		// no network: the push service answers the registration with a time-out, retried 60 s later
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// Built directly without an intent, and with the network gone before setup, so the
		// registration starts offline.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		main.get().findViewById(R.id.actionbar_tag).performClick();
		// The screen is destroyed before the retry is due.
		main.pause().stop().destroy();
		// Advances the main looper past the 60 s retry, so the retry runs with the screen gone;
		// the status entry must stay false and nothing may throw.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertFalse(AccountInfoSP.getPushTagAndAliasStutas(app)[1]);
	}

	@Test
	public void theSilentReloginAtStartRefreshesTheProfileAndOpensTheMainScreen() {
		TestServer.login("s001", "123456");
		// Drains the MainActivity start from the login itself, so startedMain below finds only the
		// one the welcome screen leads to.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
			// the login's own start of MainActivity
		}
		// Writes an outdated name straight into the shared preferences, so the assert can tell
		// that the relogin replaced it.
		app.getSharedPreferences(AccountInfoSP.SP_NAME, Context.MODE_PRIVATE).edit().putString(AccountInfoSP.NAME, "旧名").commit();
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		MainActivity main = startedMain().get();
		fragment(main, MissionStudentFragment.class);
		assertEquals("李明", AccountInfoSP.getName(app));
	}

	@Test
	public void eachRolesTaskListComesFromTheServer() {
		// Each role's list must hold its three titles and must not hold a title that only another
		// role gets.
		assertFalse(missionTitles(loginToMain("t001"), MissionTeacherFragment.class, "单元测验", "第一章练习", "第二章预习")
				.contains("背诵古诗"));
		assertFalse(missionTitles(loginToMain("s001"), MissionStudentFragment.class, "第一章练习", "第二章预习", "背诵古诗")
				.contains("单元测验"));
		assertFalse(missionTitles(loginToMain("p001"), MissionPatriarchFragment.class, "第一章练习", "第二章预习", "背诵古诗")
				.contains("单元测验"));
	}

	/** The posts in the feed, once it holds the expected ones and the list is told (other tests may add posts). */
	static List<String> posts(ListView feed, String... expected) {
		List<String> posts = new ArrayList<String>();
		TestServer.waitFor(() -> {
			posts.clear();
			for (Object row : rows(feed)) {
				posts.add(((ClazzBean) row).getContent());
			}
			// Also waits for the ListView's count to match its adapter's, so the view has taken
			// the change before the caller clicks or asserts.
			return posts.containsAll(Arrays.asList(expected)) && feed.getCount() == feed.getAdapter().getCount();
		});
		return posts;
	}

	@Test
	public void theClassTabLoadsTheFeedOfTheFirstClassAndSwitchesClass() {
		String class12 = "本周五下午开家长会，请各位家长准时参加。", class15 = "初一2班下周一数学小测验。";
		MainActivity main = loginToMain("t001");
		main.findViewById(R.id.tv_tabClass).performClick();
		// The mission bar's right side is hidden while the class tab shows.
		assertEquals(View.INVISIBLE, main.findViewById(R.id.mission_right_ll).getVisibility());
		ListView feed = (ListView) fragment(main, ClazzFragment.class).getView().findViewById(R.id.lv);
		assertFalse(posts(feed, class12, "今天的数学作业好难，大家做完了吗？").contains(class15));

		// tv_2 switches the feed from class 12 to class 15.
		feed.findViewById(R.id.tv_2).performClick();
		assertFalse(posts(feed, class15).contains(class12));
	}

	@Test
	public void thePersonalTabShowsTheIntegralStarsFromTheServer() {
		MainActivity main = loginToMain("s001");
		// Zeroes the stored integral first, so a 180 shown can only come from the server.
		AccountInfoSP.updateIntegral(app, 0);
		main.findViewById(R.id.tv_tabPersonal).performClick();
		View personal = fragment(main, PersonalFragment.class).getView();
		TextView sum = (TextView) personal.findViewById(R.id.personal_teacher_integral_sum);
		TestServer.waitFor(() -> "180".equals(sum.getText().toString()));
		// 180 points: level 2, two stars
		assertEquals(2, ((LinearLayout) personal.findViewById(R.id.linear_image)).getChildCount());
		assertEquals(180, AccountInfoSP.getInegral(app));
	}

	@Test
	public void loggingOutFromTheSettingsLeadsBackToLogin() {
		MainActivity main = loginToMain("s001");
		main.findViewById(R.id.tv_tabPersonal).performClick();
		fragment(main, PersonalFragment.class).getView().findViewById(R.id.btn_personal_settings).performClick();
		Intent toSettings = shadowOf(main).getNextStartedActivity();
		// Built from the intent the personal tab sent, as the system would.
		PersonTeacherSetActivity settings = Robolectric.buildActivity(PersonTeacherSetActivity.class, toSettings).setup().get();
		settings.findViewById(R.id.personal_teacher_set_quit_btn).performClick();
		// Hands the settings screen's result and intent back to the main screen, which must finish
		// on it.
		shadowOf(main).receiveResult(toSettings, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
		assertTrue(main.isFinishing());

		Robolectric.buildActivity(WelcomeActivity.class).setup();
		// A fresh welcome screen after logging out must lead to LoginActivity.
		TestServer.waitFor(() -> {
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			return next != null && LoginActivity.class.getName().equals(next.getComponent().getClassName());
		});
	}
}
