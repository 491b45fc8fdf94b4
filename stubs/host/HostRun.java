/*
 * Walks the app screen by screen. Each pass builds the activity named by the previous screen's
 * started Intent and idles up to 1 s for it to move on by itself, then takes a screenshot. Only if
 * the screen stays does act perform the user's step, followed by a wait of up to 10 s. The loop
 * ends when neither wait yields an Intent, and that last screen receives the optional push and the
 * final report.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import cn.jpush.android.api.JPushInterface;

import com.syrenor.stpmessenger.R;
import com.syrenor.stpmessenger.activity.LoginActivity;
import com.syrenor.stpmessenger.activity.SelectSchoolActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import platform.PlatformServer;

/**
 * Stand-in for the Android host (the device that runs the app); not a test and not part of the app.
 * It starts the stand-in platform server (stubs/platform), points the school directory setting at it,
 * and launches the app's launcher activity from the manifest under Robolectric, letting its timers
 * and network calls run. On each screen it reaches it prints the screen's name and writes a
 * screenshot to target/screens/; as a user would, it picks the first school and logs in with a seed
 * account (-Dstpm.user, -Dstpm.password; default t001 / 123456). It stops on the screen where no
 * further screen opens; there it can deliver one push (-Dstpm.push=<its extras JSON>, -Dstpm.push.title,
 * -Dstpm.push.message) and prints the notifications the app posts.
 * Run: mvn -B test -Dtest=HostRun -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class HostRun {

	@Test
	public void run() throws Exception {
		PlatformServer server = PlatformServer.start(0);
		System.setProperty("stpm.school.directory", server.directoryUrl());
		System.out.println("[host] platform server at " + server.site());
		Context app = RuntimeEnvironment.getApplication();
		Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		int n = 0;
		Activity screen = null;
		while (next != null) {
			screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
					.asSubclass(Activity.class), next).setup().get();
			next = run(screen, 1000);
			String name = screen.getClass().getSimpleName();
			File png = shot(screen, ++n + "-" + name);
			System.out.println("[host] screen " + n + ": " + name + " (" + png + ")");
			if (next == null) {
				act(screen);
				next = run(screen, 10000);
			}
		}
		String push = System.getProperty("stpm.push");
		if (push != null) {
			// a push as the push service delivers it: the broadcast that the app's receiver reads
			app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).setPackage(app.getPackageName())
					.putExtra(JPushInterface.EXTRA_TITLE, System.getProperty("stpm.push.title", ""))
					.putExtra(JPushInterface.EXTRA_MESSAGE, System.getProperty("stpm.push.message", ""))
					.putExtra(JPushInterface.EXTRA_EXTRA, push));
			run(screen, 1000);
			for (Notification note : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
					.getAllNotifications()) {
				System.out.println("[host] notification: " + note.tickerText);
			}
		}
		System.out.println("[host] reached " + screen.getClass().getSimpleName()
				+ (ShadowToast.getTextOfLatestToast() == null ? "" : "; last toast: " + ShadowToast.getTextOfLatestToast()));
		server.stop();
	}

	/** Lets the main looper, the timers and the network calls run for up to ms; returns the next screen's Intent. */
	private static Intent run(Activity screen, long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (shadowOf(screen).peekNextStartedActivity() != null) {
				return shadowOf(screen).getNextStartedActivity();
			}
			Thread.sleep(20);
		}
		return null;
	}

	/** What a user does on the start screens: choose the first school; log in with the seed account. */
	private static void act(Activity screen) {
		if (screen instanceof SelectSchoolActivity) {
			ListView lv = screen.findViewById(R.id.lv);
			if (lv.getVisibility() == View.VISIBLE && lv.getAdapter().getCount() > 0) {
				lv.performItemClick(null, 0, 0);
				screen.findViewById(R.id.btn_sure).performClick();
			}
		} else if (screen instanceof LoginActivity) {
			((EditText) screen.findViewById(R.id.et_login_name)).setText(System.getProperty("stpm.user", "t001"));
			((EditText) screen.findViewById(R.id.et_login_pass)).setText(System.getProperty("stpm.password", "123456"));
			screen.findViewById(R.id.btn_login).performClick();
		}
	}

	private static File shot(Activity screen, String name) throws Exception {
		View root = screen.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/screens/" + name + ".png");
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return png;
	}
}
