/*
 * Drives SelectSchoolActivity under Robolectric against the test platform server and checks what
 * choosing a school leaves behind. openLoaded builds the screen and blocks until its list view
 * turns visible, which the tests take as the school directory reply having been applied. Each test
 * then acts through the views a user would touch: a list row and the confirm button, or a touch on
 * the screen. It reads the result back from AccountInfoSP, PlatformCons, the toast shadow and the
 * activity the screen started.
 */
package com.syrenor.stpmessenger.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import com.syrenor.stpmessenger.R;
import com.syrenor.stpmessenger.TestServer;
import com.syrenor.stpmessenger.activity.LoginActivity;
import com.syrenor.stpmessenger.activity.SelectSchoolActivity;
import com.syrenor.stpmessenger.constant.PlatformCons;
import com.syrenor.stpmessenger.util.AccountInfoSP;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import platform.PlatformServer;

/** J2: the school list comes from the directory (request 37); the chosen school's addresses are stored. */
@RunWith(RobolectricTestRunner.class)
public class SelectSchoolActivityTest {

	/**
	 * TestServer.start runs before the activity is built, so the directory request made during
	 * setup has a server to reach. The wait checks visibility only, not row count.
	 */
	private SelectSchoolActivity openLoaded() {
		TestServer.start();
		SelectSchoolActivity screen = Robolectric.buildActivity(SelectSchoolActivity.class).setup().get();
		ListView lv = screen.findViewById(R.id.lv);
		TestServer.waitFor(() -> lv.getVisibility() == View.VISIBLE);
		return screen;
	}

	@Test
	public void choosingASchoolStoresItsAddressesAndOpensLogin() {
		// This server's site() and picSite() are the values the stored addresses must equal;
		// openLoaded calls TestServer.start once more before building the screen.
		PlatformServer server = TestServer.start();
		SelectSchoolActivity screen = openLoaded();
		ListView lv = screen.findViewById(R.id.lv);
		// The value -1 means not found. The loop keeps the last matching row, and the assert below
		// fails if the school is missing from the list.
		int pos = -1;
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// A null convertView makes the adapter inflate a fresh row, so names are read without
			// the list having laid out any children.
			View item = lv.getAdapter().getView(i, null, lv);
			if (TestServer.SCHOOL_NAME.equals(((RadioButton) item.findViewById(R.id.rb)).getText().toString())) {
				pos = i;
			}
		}
		assertTrue(pos >= 0);
		// A null view is enough here: the click reaches the list's item click listener with the
		// position, which is what marks the school as chosen.
		lv.performItemClick(null, pos, pos);
		screen.findViewById(R.id.btn_sure).performClick();

		// getServiceURl returns a pair: index 0 is the site and index 1 is the picture site, as
		// these two asserts pin.
		assertEquals(server.site(), AccountInfoSP.getServiceURl(screen)[0]);
		assertEquals(server.picSite(), AccountInfoSP.getServiceURl(screen)[1]);
		assertEquals(TestServer.SCHOOL_NAME, AccountInfoSP.getServiceName(screen));
		assertEquals(server.site(), PlatformCons.getPlatformSite());
		// getNextStartedActivity takes the Intent that Robolectric recorded for startActivity, so
		// this reads the screen the confirm button opened.
		assertEquals(LoginActivity.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void confirmingWithNoSchoolChosenAsksForOne() {
		SelectSchoolActivity screen = openLoaded();
		// The confirm button is pressed before any row is clicked. It must only toast: no screen
		// starts and the stored site stays empty.
		screen.findViewById(R.id.btn_sure).performClick();
		assertEquals("请选择您的学校", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(screen).getNextStartedActivity());
		assertEquals("", AccountInfoSP.getServiceURl(screen)[0]);
	}

	@Test
	public void aFailedDirectoryShowsReloadAndATapLoadsAgain() {
		PlatformServer server = TestServer.start();
		// Points the directory at a path the server does not serve, so the first load fails and
		// the reload view is what the wait below expects.
		System.setProperty("stpm.school.directory", server.site() + "rest/noSuchDirectory");
		SelectSchoolActivity screen = Robolectric.buildActivity(SelectSchoolActivity.class).setup().get();
		View reload = screen.findViewById(R.id.llay_reload);
		TestServer.waitFor(() -> reload.getVisibility() == View.VISIBLE);

		TestServer.start(); // the directory setting back at the server
		// Only an ACTION_DOWN at 0,0 is sent to the activity itself, so the reload must follow
		// from the touch alone, not from a tap on a particular view.
		screen.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		ListView lv = screen.findViewById(R.id.lv);
		// Both conditions must hold, so a visible but still empty list does not count as reloaded.
		TestServer.waitFor(() -> lv.getVisibility() == View.VISIBLE && lv.getAdapter().getCount() > 0);
		assertEquals(View.GONE, reload.getVisibility());
	}
}
