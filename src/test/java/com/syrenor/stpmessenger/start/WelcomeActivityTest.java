/*
 * Checks where the splash screen sends the user, judged by what is stored. Each test prepares
 * storage, builds WelcomeActivity and reads the class of the activity it starts. With nothing
 * stored the school choice opens; after TestServer.chooseSchool has stored a school, login opens.
 */
package com.syrenor.stpmessenger.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.syrenor.stpmessenger.TestServer;
import com.syrenor.stpmessenger.activity.LoginActivity;
import com.syrenor.stpmessenger.activity.SelectSchoolActivity;
import com.syrenor.stpmessenger.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J1: the splash routes by what is stored. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

	private String nextScreen() {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// The next screen starts later, not during setup, so this polls with peek. Peek leaves the
		// Intent in place for getNextStartedActivity to take below.
		TestServer.waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null);
		assertTrue(welcome.isFinishing());
		return shadowOf(welcome).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void withNoSchoolStoredItOpensTheSchoolChoice() {
		assertEquals(SelectSchoolActivity.class.getName(), nextScreen());
	}

	@Test
	public void withASchoolButNoAccountItOpensLogin() {
		TestServer.chooseSchool(RuntimeEnvironment.getApplication());
		assertEquals(LoginActivity.class.getName(), nextScreen());
	}
}
