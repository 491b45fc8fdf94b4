/*
 * Lets the signed-in user change their password: the three fields are read, checked in a fixed
 * order against each other and against the encoded password held by AccountInfoSP, and an AMENDPWD
 * request goes out through WebTask only when every check passes. The stored password is loaded in
 * onStart, before the finish button can run changeChecked. The reply reaches onTaskComplete, which
 * saves the new encoded password on success, shows a toast either way, hides the progress dialog
 * and closes the screen.
 */
package com.syrenor.stpmessenger.activity.personal;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.syrenor.stpmessenger.R;
import com.syrenor.stpmessenger.network.NetWorkChecker;
import com.syrenor.stpmessenger.network.NetWorkRequestType;
import com.syrenor.stpmessenger.service.WebTask;
import com.syrenor.stpmessenger.service.WebTaskListener;
import com.syrenor.stpmessenger.util.AccountInfoSP;
import com.syrenor.stpmessenger.util.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordActivity extends Activity implements
		WebTaskListener {
	private ImageView actionbar_left_button, actionbar_right_button;
	private ProgressDialog dialog;
	private EditText et_old, et_new, et_sure_new;
	/**
	 * Set by changeChecked and read again by onTaskComplete, which saves surePassBase64 after a
	 * successful reply, so the value stored is the same one that was sent.
	 */
	private static String oldPass, oldPassBase64, newPass, newPassBase64,
			surePass, surePassBase64, passWordFromShare;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.change_password);
		// Created once and reused; it is shown just before the request is sent and dismissed in
		// onTaskComplete.
		dialog = new ProgressDialog(this);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setMessage("请稍后...");
		actionbar_left_button = (ImageButton) findViewById(R.id.actionbar_left_button);
		actionbar_left_button
				.setBackgroundResource(R.drawable.change_password_btn_select);
		actionbar_left_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		actionbar_right_button = (ImageView) findViewById(R.id.actionbar_right_button);
		actionbar_right_button
				.setBackgroundResource(R.drawable.finish_btn_select);
		et_old = (EditText) findViewById(R.id.old_password_edit);
		et_new = (EditText) findViewById(R.id.new_password_edit);
		et_sure_new = (EditText) findViewById(R.id.affirm_password_edit);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Read on every start, so the old-password comparison always uses the latest stored value,
		// including one saved by an earlier successful change.
		passWordFromShare = AccountInfoSP.getPassword(this);
		actionbar_right_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Connectivity is checked first, so with no network only the disconnect toast
				// appears and no field is validated.
				if (NetWorkChecker.isNetworkConnected(ChangePasswordActivity.this)) {
					changeChecked();
				} else {
					showToast(R.string.login_net_disconnect);
				}
			}
		});
	}

	/**
	 * 修改密码的验证
	 */
	public void changeChecked() {
		// All three entries are encoded before any check runs; the old entry is compared in
		// encoded form because passWordFromShare holds the encoded password.
		oldPass = et_old.getText().toString();
		oldPassBase64 = Utils.Base64(oldPass);
		newPass = et_new.getText().toString();
		newPassBase64 = Utils.Base64(newPass);
		surePass = et_sure_new.getText().toString();
		surePassBase64 = Utils.Base64(surePass);

		// Checks stop at the first failure, so only one toast appears, in this order: empty
		// fields, wrong old password, new password under 6 characters, new equal to stored,
		// confirmation mismatch. For example, a correct old password with new "abc" gives the
		// too-short toast even if the confirmation differs.
		if (TextUtils.isEmpty(oldPass)) {
			showToast(R.string.personal_old_not_null);
			return;
		} else if (TextUtils.isEmpty(newPass)) {
			showToast(R.string.personal_new_not_null);
			return;
		} else if (TextUtils.isEmpty(surePass)) {
			showToast(R.string.personal_renew_not_null);
			return;
		} else if (!(oldPassBase64.equals(passWordFromShare))) {
			showToast(R.string.personal_old_password);
			return;
		} else if (newPass.length() < 6) {
			showToast(R.string.personal_new_not_six);
			return;
		} else if (newPassBase64.equals(passWordFromShare)) {
			showToast(R.string.personal_new_password);
			return;
		} else if (!newPassBase64.equals(surePassBase64)) {
			showToast(R.string.personal_sure_password);
			return;
		} else {
			dialog.show();
			String userNo = AccountInfoSP.getUserNo(this);
			HashMap<String, String> maps = new HashMap<String, String>();
			maps.put("userNo", userNo);
			maps.put("oldpwd", oldPassBase64);
			// The confirmation is sent as newpwd; it equals newPassBase64 here because the
			// mismatch check above has passed.
			maps.put("newpwd", surePassBase64);
			WebTask.newTask(NetWorkRequestType.AMENDPWD, this).execute(new Map[] { maps });
		}
	}

	/**
	 * 展示Toast
	 * 
	 * @param str
	 */
	private void showToast(int str) {
		Toast toast = Toast.makeText(this, str, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	@Override
	public void onTaskTimeUp(int taskType) {

	}

	@Override
	public void taskRequst(int taskType, Object o) {

	}

	@Override
	public void onTaskComplete(int taskType, Object data) {
		try {
			JSONObject jsonObject = new JSONObject(data.toString());
			Log.e("pass", data.toString());
			// The flag is compared as the string "true"; a missing flag key throws JSONException
			// and lands in the catch below.
			if (jsonObject.getString("flag").equals("true")) {
				// The stored password is replaced only on success, so a later change must give the
				// new password as the old one.
				AccountInfoSP.setPassword(this, surePassBase64);
				showToast(R.string.personal_change_ok);
			} else {
				showToast(R.string.personal_change_false);
			}
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			// The screen closes after both success and refusal; on a reply that is not valid JSON
			// the dialog is hidden but the screen stays open for another try.
			finish();
		} catch (JSONException e) {
			e.printStackTrace();
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	}

	@Override
	public void onTaskError(int taskType, String message) {

	}

	@Override
	public void onTaskCanceled(int taskType) {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ChangePasswordActivity.this.finish();
	}
}
