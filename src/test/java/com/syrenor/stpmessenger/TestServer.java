/*
 * Sets up tests against a local PlatformServer. start makes one per JVM and points the
 * school-directory system property at it; chooseSchool saves its addresses in the account
 * preferences and PlatformCons; login drives the LoginActivity widgets and then polls with waitFor
 * until the login is done. The server is static, so every test in a JVM talks to the same one.
 */
package com.syrenor.stpmessenger;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.widget.EditText;

import com.syrenor.stpmessenger.activity.LoginActivity;
import com.syrenor.stpmessenger.constant.PlatformCons;
import com.syrenor.stpmessenger.util.AccountInfoSP;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import platform.PlatformServer;

/** Test helper: the stand-in platform server, a chosen school and a login through the real screens. */
public final class TestServer {

	public static final String SCHOOL_NAME = "实验中学";

	private static PlatformServer server;

	private TestServer() {
	}

	/** One server per JVM (per Robolectric sandbox), on a free port; points the school directory at it. */
	public static synchronized PlatformServer start() {
		if (server == null) {
			// Port 0 lets the system pick a free port. The property is set on every call, not just
			// the first, so a test that changed it gets it back.
			server = PlatformServer.start(0);
		}
		System.setProperty("stpm.school.directory", server.directoryUrl());
		return server;
	}

	/** Stores the server's addresses as SelectSchoolActivity does when its school is confirmed. */
	public static void chooseSchool(Context context) {
		PlatformServer s = start();
		// Writes the addresses both to the account preferences and to PlatformCons, so code
		// reading either source reaches this server.
		AccountInfoSP.setServiceURL(context, s.site(), s.picSite(), SCHOOL_NAME);
		PlatformCons.setPlatform(s.site(), s.picSite());
	}

	/**
	 * Chooses the school, then logs in through the real LoginActivity and waits until the profile is
	 * stored and STPMApplication.pInfo is set.
	 */
	public static void login(String userNo, String password) {
		chooseSchool(RuntimeEnvironment.getApplication());
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_login_name)).setText(userNo);
		((EditText) login.findViewById(R.id.et_login_pass)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
		// All three must hold: the screen finishing, pInfo set, and pInfo naming this user, so a
		// profile left by an earlier login doesn't pass.
		waitFor(() -> login.isFinishing() && STPMApplication.pInfo != null
				&& userNo.equals(STPMApplication.pInfo.getUserNo()));
	}

	/** Idles the main looper and sleeps until the condition holds; fails after 10 s. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Idling the main looper 20 ms per turn runs the callbacks posted to the main thread,
			// and the real sleep gives other threads time. The condition is tested before the
			// deadline, so one that comes true on the last turn still passes.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met within 10 s");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
