/*
 * Login screen that pre-fills the saved user number, checks the typed credentials and network
 * state, then sends a LOGIN WebTask with this activity as listener while a spinner is shown. The
 * reply arrives in onTaskComplete, where loginChecked branches on the "result" code to one of
 * three role parsers that build an AccountInfo from the "information" object. A parser saves the
 * account through AccountInfoSP and moves on to MainActivity only when the account has at least
 * one class; otherwise it shows a BanEnterDialogCreater dialog. Touches outside a focused EditText
 * hide the soft keyboard.
 */
package com.syrenor.stpmessenger.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.syrenor.stpmessenger.R;
import com.syrenor.stpmessenger.STPMApplication;
import com.syrenor.stpmessenger.bean.AccountInfo;
import com.syrenor.stpmessenger.bean.GC;
import com.syrenor.stpmessenger.constant.AccountRole;
import com.syrenor.stpmessenger.network.NetWorkChecker;
import com.syrenor.stpmessenger.network.NetWorkRequestType;
import com.syrenor.stpmessenger.service.WebTask;
import com.syrenor.stpmessenger.service.WebTaskListener;
import com.syrenor.stpmessenger.util.AccountInfoSP;
import com.syrenor.stpmessenger.util.Utils;
import com.syrenor.stpmessenger.view.BanEnterDialogCreater;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***********
 *
 * 登录
 *
 ************/
@SuppressLint("WorldReadableFiles")
public class LoginActivity extends Activity implements WebTaskListener {

	private final static String TAG = "LoginActivity";

	/**
	 * Static, so the last result code outlives any one LoginActivity instance; it is written only
	 * in loginChecked.
	 */
	private static String result;

	private Button bt_login,btn_back_school;
	private EditText et_name, et_pass;
	/**
	 * Holds the typed text until the login click replaces it with its Utils.Base64 form, which is
	 * the value the role parsers store in AccountInfo.
	 */
	private String passWord;
	private String userNo;
	private ProgressDialog dialog;

	@SuppressLint("WorldReadableFiles")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		this.bt_login = (Button) findViewById(R.id.btn_login);
		btn_back_school = (Button) findViewById(R.id.btn_back_school);
		this.et_name = (EditText) findViewById(R.id.et_login_name);
		this.et_pass = (EditText) findViewById(R.id.et_login_pass);
		// 进度条
		dialog = new ProgressDialog(this);
		// Not cancelable, so the spinner goes away only when a task callback dismisses it.
		dialog.setCancelable(false);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setMessage("登录中...");

		// 自动填用户名
		userNo = AccountInfoSP.getUserNo(this);
		// userNo starts as the stored value, but the login click always re-reads it from this
		// field.
		et_name.setText(userNo);
	}

	// 登录请求处理
	public void onTaskComplete(int flags, Object obj) {
		Log.e(TAG, "login " + obj.toString());
		try {
			// Any JSONException, whether from this parse or from a missing key inside the role
			// parsers, falls to the catch below and shows login_exception.
			JSONObject jsonObject = new JSONObject(obj.toString());
			loginChecked(jsonObject);
			// 关闭进度条
			if (dialog.isShowing())
				dialog.dismiss();
		} catch (JSONException e) {
			e.printStackTrace();
			// 关闭进度条
			if (dialog.isShowing())
				dialog.dismiss();
			showToast(R.string.login_exception);
		}
	}

	public void onTaskError(int flags, String exception) {
		// 关闭进度条
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
		showToast(R.string.login_exception);

	}

	public void onTaskTimeUp(int flags) {

	}

	public void onTaskCanceled(int flags) {

	}

	public void taskRequst(int flags, Object obj) {

	}

	// 跳转到主页
	public void differentTo(AccountInfo ai) {
		// Publishes the account's base info app-wide before MainActivity starts, so the next
		// screen can read it.
		STPMApplication.pInfo = ai.baseAccountInfo();

		Intent it = new Intent(this, MainActivity.class);
		it.putExtra("isFirstRefresh", true);
		startActivity(it);
		// onDestroy here runs super.onDestroy and then finish, which closes the login screen after
		// navigation.
		this.onDestroy();
	}

	// 检查请求信息
	public void loginChecked(JSONObject jsonObject) throws JSONException {

		result = jsonObject.getString("result");

		// 1000, 1001 and 1002 pick the student, teacher and parent parser; 1003 and 1004 show a
		// username or password error, and any other code shows nothing.
		if (result.equals("1000")) {
			// 学生
			analysisStudent(jsonObject);
		} else if (result.equals("1001")) {
			// 教师
			analysisTeacher(jsonObject);
		} else if (result.equals("1002")) {
			// 家长
			analysisPatriarch(jsonObject);
		} else if (result.equals("1003"))
			showToast(R.string.login_error_username);
		else if (result.equals("1004"))
			showToast(R.string.login_error_password);
	}

	// 解析家长的json
	private void analysisPatriarch(JSONObject jsonObject) throws JSONException {

		AccountInfo ob_patriarch = new AccountInfo();
		// getString and getInt throw JSONException when a key is missing, so one absent field
		// aborts the whole login into the error toast.
		JSONObject contentObject = (JSONObject) jsonObject.get("information");

		ob_patriarch.setUserNo(userNo);
		ob_patriarch.setPassword(passWord);

		ob_patriarch.setRole(AccountRole.parent);
		ob_patriarch.setSchoolNo(contentObject.getString("schoolNo"));
		ob_patriarch.setPhone(contentObject.getString("phone"));
		ob_patriarch.setPerNO(contentObject.getInt("perNo"));
		ob_patriarch.setPerName(contentObject.getString("perName"));
		ob_patriarch.setType(contentObject.getInt("type"));
		ob_patriarch.setId(contentObject.getInt("uid"));
		ob_patriarch.setHeadUrl(contentObject.getString("head_path"));
		ob_patriarch.setName(contentObject.getString("name"));
		ob_patriarch.setSexuality(contentObject.getString("sexuality"));
		ob_patriarch.setEmail(contentObject.getString("email"));
		// Only the parent record carries email and the child's id, number and name.
		ob_patriarch.setStuId(contentObject.getString("userId"));
		ob_patriarch.setStuNo(contentObject.getString("childrenNo"));
		ob_patriarch.setChildrenName(contentObject.getString("childrenName"));

		JSONArray classArray = contentObject.getJSONArray("classes");
		int length = classArray.length();
		GC[] gcs = new GC[length];
		for (int i = 0; i < length; i++) {
			gcs[i] = new GC(classArray.getJSONObject(i).getString("classesName"), classArray
					.getJSONObject(i).getInt("classesId"));
		}
		ob_patriarch.setGcs(gcs);
		// An empty "classes" array means the account is neither saved nor let in; the dialog is
		// shown instead.
		if(gcs==null ||gcs.length==0){
			new BanEnterDialogCreater(LoginActivity.this).show();
		} else{
			// Saved before navigation so the next launch pre-fills this user number.
			AccountInfoSP.update(this, ob_patriarch);

			differentTo(ob_patriarch);
		}

	}

	// 解析学生的json
	private void analysisStudent(JSONObject jsonObject) throws JSONException {

		AccountInfo ob_student = new AccountInfo();
		JSONObject contentObject = (JSONObject) jsonObject.get("information");

		ob_student.setUserNo(userNo);
		ob_student.setPassword(passWord);

		ob_student.setRole(AccountRole.student);
		ob_student.setSchoolNo(contentObject.getString("schoolNo"));
		ob_student.setPhone(contentObject.getString("phone"));
		ob_student.setPerNO(contentObject.getInt("perNo"));
		ob_student.setPerName(contentObject.getString("perName"));
		ob_student.setType(contentObject.getInt("type"));
		ob_student.setId(contentObject.getInt("uid"));
		ob_student.setHeadUrl(contentObject.getString("head_path"));
		ob_student.setName(contentObject.getString("name"));
		ob_student.setSexuality(contentObject.getString("sexuality"));

		JSONArray classArray = contentObject.getJSONArray("classes");
		int length = classArray.length();
		GC[] gcs = new GC[length];
		for (int i = 0; i < length; i++) {
			gcs[i] = new GC(classArray.getJSONObject(i).getString("classesName"), classArray
					.getJSONObject(i).getInt("classesId"));
		}
		ob_student.setGcs(gcs);
		if(gcs==null ||gcs.length==0)
		{
			new BanEnterDialogCreater(LoginActivity.this).show();
		} else{
			AccountInfoSP.update(this, ob_student);

			differentTo(ob_student);
		}
	}

	// 解析教师的json
	private void analysisTeacher(JSONObject jsonObject) throws JSONException {

		AccountInfo ob_teacher = new AccountInfo();
		JSONObject contentObject = (JSONObject) jsonObject.get("information");

		ob_teacher.setUserNo(userNo);
		ob_teacher.setPassword(passWord);
		ob_teacher.setRole(AccountRole.teacher);
		ob_teacher.setSchoolNo(contentObject.getString("schoolNo"));

		String sub = contentObject.getString("subject");
		// The isEmpty check keeps substring from being called with index -1; one trailing space is
		// dropped, e.g. "Math " becomes "Math", while "Math  " becomes "Math ".
		if (!TextUtils.isEmpty(sub)) {
			if (sub.substring(sub.length() - 1, sub.length()).equals(" ")) {
				sub = sub.substring(0, sub.length() - 1);
			}
		}

		ob_teacher.setSubject(sub);

		ob_teacher.setPhone(contentObject.getString("phone"));
		ob_teacher.setPerNO(contentObject.getInt("perNo"));
		ob_teacher.setPerName(contentObject.getString("perName"));
		// Teachers take their type from "courseid", while students and parents read "type".
		ob_teacher.setType(contentObject.getInt("courseid"));
		ob_teacher.setId(contentObject.getInt("uid"));
		ob_teacher.setHeadUrl(contentObject.getString("head_path"));
		ob_teacher.setName(contentObject.getString("name"));
		ob_teacher.setSexuality(contentObject.getString("sexuality"));

		JSONArray classArray = contentObject.getJSONArray("classes");
		int length = classArray.length();
		GC[] gcs = new GC[length];
		for (int i = 0; i < length; i++) {
			gcs[i] = new GC(classArray.getJSONObject(i).getString("classesName"), classArray
					.getJSONObject(i).getInt("classesId"));
		}
		ob_teacher.setGcs(gcs);
		if(gcs==null ||gcs.length==0)
		{
			new BanEnterDialogCreater(LoginActivity.this).show();
		} else{
			AccountInfoSP.update(this, ob_teacher);

			differentTo(ob_teacher);
		}

	}


	@Override
	protected void onStart() {
		super.onStart();

		// Listeners are set in onStart, so each start of the activity attaches them again,
		// replacing the previous ones.
		this.bt_login.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				passWord = et_pass.getText().toString();
				// The user number is trimmed, but the password is sent exactly as typed.
				userNo = et_name.getText().toString().trim();

				if (TextUtils.isEmpty(userNo))
					showToast(R.string.login_blank_username);
				else if (TextUtils.isEmpty(passWord))
					showToast(R.string.login_blank_password);
				else {
					boolean netOk = NetWorkChecker
							.isNetworkConnected(LoginActivity.this);

					if (!netOk)
						showToast(R.string.action_settings);

					else {
						dialog.show();

						// Encoding overwrites passWord, so the field keeps the encoded value from
						// here on.
						passWord = Utils.Base64(passWord);

						HashMap<String, String> params = new HashMap<String, String>();

						params.put(
								"username", userNo);
						params.put(
								"password", passWord);


						// The outcome comes back through this activity's WebTaskListener methods,
						// mainly onTaskComplete or onTaskError.
						WebTask.newTask(NetWorkRequestType.LOGIN,
								LoginActivity.this).execute(params);

					}
				}
			}
		});


		btn_back_school.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this,SelectSchoolActivity.class);
				// The flag tells SelectSchoolActivity it was opened from login.
				intent.putExtra(SelectSchoolActivity.KEY_FROM_LOGIN,true);
				startActivity(intent);
				overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.fade_out);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.finish();
	}

	/**
	 * 自定义吐司
	 */
	private void showToast(int id) {
		Toast toast = Toast.makeText(this, id, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * 点击输入框外使输入法消失
	 */

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Keyboard hiding is decided only on ACTION_DOWN, and the event is then dispatched
		// normally.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			return super.dispatchTouchEvent(ev);
		}
		// 必不可少，否则所有的组件都不会有TouchEvent了
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return onTouchEvent(ev);
	}

	public boolean isShouldHideInput(View v, MotionEvent event) {

		if (v != null && (v instanceof EditText)) {

			int[] leftTop = { 0, 0 };
			//获取输入框当前的location位置
			v.getLocationInWindow(leftTop);

			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();

			// The comparisons are strict, so a field at left 100 with width 200 has right 300, and
			// a touch at x 300 counts as outside and hides the keyboard.
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				// 点击的是输入框区域，保留点击EditText的事件
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

}
