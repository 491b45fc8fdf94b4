/*
 * Common base that tracks which screen receives pushes and hides the soft keyboard on request.
 */
package com.syrenor.stpmessenger.activity;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.syrenor.stpmessenger.jpush.OnPushListener;

/**
 * Base of the app's screens: the resumed screen that takes pushes becomes {@link #pushListener}, to
 * which MainActivity hands the push messages on.
 */
public class BaseActivity extends FragmentActivity {

	/** 当前在前台、接收推送的界面 */
	public static OnPushListener pushListener;

	@Override
	protected void onResume() {
		super.onResume();
		// A screen that does not take pushes leaves the previous listener in place, so
		// pushListener is the most recently resumed screen that does.
		if (this instanceof OnPushListener) {
			pushListener = (OnPushListener) this;
		}
	}

	/** 隐藏软键盘 */
	public void hintKeyBoard(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Any view attached to the window serves, since only its window token is used.
		if (imm != null && v != null) {
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}
}
