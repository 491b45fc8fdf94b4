/*
 * Tests the profile screen, the password change reached from it, and the school change.
 * changePassword opens the profile, taps its password entry and builds the password screen from
 * the intent the profile really started. The screen then gets the three inputs and the confirm
 * tap. The password rules come as a table of inputs paired with the toast each one must show. The
 * school change runs against a PlatformServer and feeds its result back to the profile, so the
 * whole hand-back path is checked.
 */
package com.syrenor.stpmessenger.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.syrenor.stpmessenger.R;
import com.syrenor.stpmessenger.TestServer;
import com.syrenor.stpmessenger.activity.personal.ChangePasswordActivity;
import com.syrenor.stpmessenger.activity.personal.ChangeSchoolActivity;
import com.syrenor.stpmessenger.activity.personal.PersonTeacherDataSetActivity;
import com.syrenor.stpmessenger.constant.PlatformCons;
import com.syrenor.stpmessenger.util.AccountInfoSP;
import com.syrenor.stpmessenger.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import platform.PlatformServer;

/** J-P2 profile, J-P3 change password (and its rules), J-P4 change school. */
@RunWith(RobolectricTestRunner.class)
public class PersonProfileTest {
	private final Context app = RuntimeEnvironment.getApplication();

	/**
	 * Returns the text shown in one TextView of the activity.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The profile screen, as the tab's head opens it. */
	private PersonTeacherDataSetActivity openProfile() {
		return Robolectric.buildActivity(PersonTeacherDataSetActivity.class,
				new Intent(app, PersonTeacherDataSetActivity.class)).setup().get();
	}

	/** The password screen as the profile opens it, filled in and confirmed with "finish". */
	private ChangePasswordActivity changePassword(String old, String neu, String sure) {
		PersonTeacherDataSetActivity profile = openProfile();
		profile.findViewById(R.id.personal_teacher_password).performClick();
		// Taking the intent the profile started keeps any extras the password screen expects.
		Intent next = shadowOf(profile).getNextStartedActivity();
		ChangePasswordActivity a = Robolectric.buildActivity(ChangePasswordActivity.class, next).setup().get();
		((EditText) a.findViewById(R.id.old_password_edit)).setText(old);
		((EditText) a.findViewById(R.id.new_password_edit)).setText(neu);
		((EditText) a.findViewById(R.id.affirm_password_edit)).setText(sure);
		// The action bar's right button confirms the change.
		a.findViewById(R.id.actionbar_right_button).performClick();
		return a;
	}

	@Test
	public void profileShowsTheStoredAccount() {
		TestServer.login("t001", "123456");
		PersonTeacherDataSetActivity a = openProfile();
		assertEquals("王老师", text(a, R.id.personal_teacher_set_name));
		assertEquals("数学老师", text(a, R.id.personal_teacher_identoty_text));
		assertEquals("13800000101", text(a, R.id.personal_teacher_phone_text));
		// The teacher's two classes are joined with a comma and a space.
		assertEquals("初一1班, 初一2班", text(a, R.id.personal_teacher_class_text));
	}

	@Test
	public void changedPasswordIsStoredAndNeededAtTheNextLogin() {
		// A separate account is used, and its password is put back at the end of the test.
		TestServer.login("t002", "123456");
		ChangePasswordActivity a = changePassword("123456", "654321", "654321");
		TestServer.waitFor(() -> a.getString(R.string.personal_change_ok).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(a.isFinishing());
		// On success the screen closes and the stored password becomes the Utils.Base64 form of
		// the new one.
		assertEquals(Utils.Base64("654321"), AccountInfoSP.getPassword(app));
		TestServer.login("t002", "654321");
		// back to the seed password for the other tests
		ChangePasswordActivity back = changePassword("654321", "123456", "123456");
		TestServer.waitFor(() -> back.getString(R.string.personal_change_ok).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void passwordRulesEachGiveTheirToast() {
		TestServer.login("t001", "123456");
		// Each case lines up with the toast at the same index: empty old, empty new, empty
		// confirmation, wrong old, a new password of five characters, a new password equal to the
		// old one, and a confirmation that doesn't match.
		String[][] cases = { { "", "654321", "654321" }, { "123456", "", "654321" }, { "123456", "654321", "" },
				{ "111111", "654321", "654321" }, { "123456", "12345", "12345" }, { "123456", "123456", "123456" },
				{ "123456", "654321", "654320" } };
		int[] toasts = { R.string.personal_old_not_null, R.string.personal_new_not_null, R.string.personal_renew_not_null,
				R.string.personal_old_password, R.string.personal_new_not_six, R.string.personal_new_password,
				R.string.personal_sure_password };
		for (int i = 0; i < cases.length; i++) {
			ChangePasswordActivity a = changePassword(cases[i][0], cases[i][1], cases[i][2]);
			assertEquals(a.getString(toasts[i]), ShadowToast.getTextOfLatestToast());
			// A refused change keeps the screen open.
			assertEquals(false, a.isFinishing());
		}
		// After every case has been refused, the stored password is still the seed one.
		assertEquals(Utils.Base64("123456"), AccountInfoSP.getPassword(app));
	}

	@Test
	public void changingSchoolStoresItsAddressesAndReturnsToTheTab() {
		TestServer.login("t001", "123456");
		PlatformServer s = TestServer.start();
		// pictures of a school used before: the cached picture address must follow the change
		PlatformCons.setPlatform("http://old.school.test/app/", "http://old.school.test/pics/");
		PlatformCons.getDataBaseSiteNoGang();
		PersonTeacherDataSetActivity profile = openProfile();
		profile.findViewById(R.id.tv_changeSchool).performClick();
		// The school screen is started for a result, so its intent is taken together with its
		// request.
		ShadowActivity.IntentForResult next = shadowOf(profile).getNextStartedActivityForResult();
		ChangeSchoolActivity a = Robolectric.buildActivity(ChangeSchoolActivity.class, next.intent).setup().get();
		ListView lv = (ListView) a.findViewById(R.id.lv);
		// The test server lists exactly one school, which the test then picks and confirms.
		TestServer.waitFor(() -> lv.getAdapter().getCount() == 1);
		lv.performItemClick(null, 0, 0);
		a.findViewById(R.id.btn_sure).performClick();
		assertEquals(ChangeSchoolActivity.RESULTCODE, shadowOf(a).getResultCode());
		assertEquals(s.site(), AccountInfoSP.getServiceIp(app));
		assertEquals(s.picSite(), AccountInfoSP.getServicePicip(app));
		// Both stored addresses and PlatformCons's picture address must now point at the test
		// server.
		assertEquals(s.picSite(), PlatformCons.getDataBaseSiteNoGang());
		// Feeding the school screen's result back to the profile makes the profile set its own
		// result code and finish, which returns control to the tab.
		shadowOf(profile).receiveResult(next.intent, ChangeSchoolActivity.RESULTCODE, null);
		assertEquals(PersonTeacherDataSetActivity.RESULTCODE, shadowOf(profile).getResultCode());
		assertTrue(profile.isFinishing());
	}
}
