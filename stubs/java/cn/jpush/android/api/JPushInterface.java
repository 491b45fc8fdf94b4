/*
 * Stand-in for the JPush Android SDK's cn.jpush.android.api.JPushInterface (the SDK is not
 * served). There is no push service: a push reaches the app as the broadcast Intent with these
 * actions and extras that the service would deliver to the app's receiver. Alias and tags are
 * accepted as given; stopPush/resumePush keep a real flag in the app's preferences.
 */
package cn.jpush.android.api;

import java.util.Set;

import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

public class JPushInterface {
	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String ACTION_RICHPUSH_CALLBACK = "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK";
	public static final String ACTION_CONNECTION_CHANGE = "cn.jpush.android.intent.CONNECTION";

	public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
	public static final String EXTRA_TITLE = "cn.jpush.android.TITLE";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
	public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
	public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.CONNECTION_CHANGE";

	private static final String PREFS = "jpush_stand_in";
	private static final String STOPPED = "stopped";

	/** Answers the callback on the main thread with what it was given and 0, or 6002 (a time-out) with no network up. */
	public static void setAliasAndTags(Context context, final String alias, final Set<String> tags,
			final TagAliasCallback callback) {
		// Unlike the JPush SDK, which registers the alias and tags with its push service, this
		// stub only reads the local network state and posts the given values back.
		NetworkInfo net = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		final int code = net != null && net.isConnected() ? 0 : 6002;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.gotResult(code, alias, tags);
			}
		});
	}

	/**
	 * Only a preference flag is written; unlike the SDK, no push connection is stopped.
	 */
	public static void stopPush(Context context) {
		setStopped(context, true);
	}

	public static void resumePush(Context context) {
		setStopped(context, false);
	}

	public static boolean isPushStopped(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(STOPPED, false);
	}

	public static void clearAllNotifications(Context context) {
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
	}

	private static void setStopped(Context context, boolean stopped) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(STOPPED, stopped).commit();
	}
}
