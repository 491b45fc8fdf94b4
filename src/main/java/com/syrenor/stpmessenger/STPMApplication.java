/*
 * Keeps process-wide state for the app's screens: the logged-in account in pInfo, the Application
 * instance for code that has no Context, and the list of live activities. onCreate registers
 * lifecycle callbacks that add each activity when it is created and drop it when it is destroyed,
 * so exit() can finish whatever is still open and then reload pInfo.
 */
package com.syrenor.stpmessenger;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.syrenor.stpmessenger.bean.BaseAccountInfo;
import com.syrenor.stpmessenger.util.AccountInfoSP;

/**
 * The application: holds the logged-in account (pInfo, read from the stored account when the
 * process starts, replaced at login) and the live screens, so exit() can close them all.
 */
public class STPMApplication extends Application {
	/**
	 * Static and public, so it is read and replaced from anywhere; it is first set in onCreate,
	 * which runs before any activity is created.
	 */
	public static BaseAccountInfo pInfo;

	private static STPMApplication instance;
	/**
	 * Filled and emptied only by the lifecycle callbacks registered in onCreate.
	 */
	private static final List<Activity> activities = new ArrayList<Activity>();
	private Handler handler;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		pInfo = AccountInfoSP.getBaseAccountInfo(this);
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			public void onActivityCreated(Activity activity, Bundle state) {
				activities.add(activity);
			}

			public void onActivityDestroyed(Activity activity) {
				activities.remove(activity);
			}

			public void onActivityStarted(Activity activity) {
			}

			public void onActivityResumed(Activity activity) {
			}

			public void onActivityPaused(Activity activity) {
			}

			public void onActivityStopped(Activity activity) {
			}

			public void onActivitySaveInstanceState(Activity activity, Bundle state) {
			}
		});
	}

	/**
	 * Null until onCreate has run.
	 */
	public static Context getContext() {
		return instance;
	}

	/**
	 * Ends the app: finishes every screen still open, and pInfo is read again from the stored account
	 * as at a new start (after a log out: none, so the next start goes to login).
	 */
	public static void exit() {
		// Iterates over a copy, so activities leaving the list meanwhile cannot break the loop.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			activity.finish();
		}
		pInfo = AccountInfoSP.getBaseAccountInfo(instance);
	}

	/** The handler of the message list, through which other screens refresh its new-message marks. */
	public void setHandler(Handler handler) {
		this.handler = handler;
	}
}
