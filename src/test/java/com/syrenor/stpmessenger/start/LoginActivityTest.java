/*
 * Tests logging in. tryLogin chooses the school, builds the login screen, fills in the user number
 * and password, and taps the login button. A successful login is done through TestServer.login,
 * then the stored profile and the role in STPMApplication.pInfo are checked. Two failures are
 * checked as well, a wrong password and an account with no class, and neither may store anything
 * or close the screen.
 */
package com.syrenor.stpmessenger.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.EditText;

import com.syrenor.stpmessenger.R;
import com.syrenor.stpmessenger.STPMApplication;
import com.syrenor.stpmessenger.TestServer;
import com.syrenor.stpmessenger.activity.LoginActivity;
import com.syrenor.stpmessenger.bean.GC;
import com.syrenor.stpmessenger.constant.AccountRole;
import com.syrenor.stpmessenger.util.AccountInfoSP;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J3: log in (request 1); the profile is stored, or the server's refusal is shown. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	private final Context app = RuntimeEnvironment.getApplication();

	private LoginActivity tryLogin(String userNo, String password) {
		// The school is chosen before the screen is built, so the login goes to the test server.
		TestServer.chooseSchool(app);
		LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) screen.findViewById(R.id.et_login_name)).setText(userNo);
		((EditText) screen.findViewById(R.id.et_login_pass)).setText(password);
		screen.findViewById(R.id.btn_login).performClick();
		return screen;
	}

	@Test
	public void aTeacherLogsInAndTheProfileIsStored() {
		TestServer.login("t001", "123456");

		assertEquals("t001", AccountInfoSP.getUserNo(app));
		// The password is stored in encoded form, not as typed.
		assertEquals("MTIzNDU2", AccountInfoSP.getPassword(app));
		assertEquals(2, AccountInfoSP.getRole(app));
		assertEquals("王老师", AccountInfoSP.getName(app));
		assertEquals("数学", AccountInfoSP.getSubject(app));
		// The role is stored as the number 2, while the subject type is stored as the string "2".
		assertEquals("2", AccountInfoSP.getSubjectType(app));
		GC[] classes = AccountInfoSP.getGC(app, STPMApplication.pInfo);
		assertEquals(2, classes.length);
		assertEquals(AccountRole.teacher, STPMApplication.pInfo.getRole());
	}

	@Test
	public void aWrongPasswordShowsItsToastAndStoresNothing() {
		LoginActivity screen = tryLogin("t001", "654321");
		String wrong = app.getString(R.string.login_error_password);
		// The refusal arrives asynchronously as a toast. No user number may be stored, and the
		// screen stays open.
		TestServer.waitFor(() -> wrong.equals(ShadowToast.getTextOfLatestToast()));
		assertNull(AccountInfoSP.getUserNo(app));
		assertFalse(screen.isFinishing());
	}

	@Test
	public void anAccountWithNoClassIsBanned() {
		LoginActivity screen = tryLogin("x001", "123456");
		// The refusal comes as a dialog, so the test waits for a showing dialog that isn't the
		// progress dialog shown during the request.
		TestServer.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
		assertNull(AccountInfoSP.getUserNo(app));
		assertFalse(screen.isFinishing());
	}
}
