/*
 * Splash screen that chooses the next screen. If either saved server address is missing, it opens
 * school selection after 1.5 s. If no account is saved, it opens login after 1.5 s. Otherwise,
 * after 100 ms it clears the user's stored database data and the camera temp files, then logs in
 * again with the saved credentials. TimerTask threads only post message codes; the handler does
 * the navigation and starts the login request. The login reply is parsed per role into AccountInfo
 * and saved before the main screen opens. Network failures also open the main screen, while an
 * account with no classes gets a blocking dialog and stays here.
 */
package com.syrenor.stpmessenger.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.syrenor.stpmessenger.R;
import com.syrenor.stpmessenger.STPMApplication;
import com.syrenor.stpmessenger.bean.AccountInfo;
import com.syrenor.stpmessenger.bean.BaseAccountInfo;
import com.syrenor.stpmessenger.bean.GC;
import com.syrenor.stpmessenger.constant.AccountRole;
import com.syrenor.stpmessenger.db.DBConnecter;
import com.syrenor.stpmessenger.network.NetWorkRequestType;
import com.syrenor.stpmessenger.service.WebTaskCD;
import com.syrenor.stpmessenger.service.WebTaskListener;
import com.syrenor.stpmessenger.util.AccountInfoSP;
import com.syrenor.stpmessenger.util.DiskPath;
import com.syrenor.stpmessenger.view.BanEnterDialogCreater;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeActivity extends Activity implements WebTaskListener {
	/**
	 * Message codes posted by the timer tasks and listener callbacks and dispatched by handler.
	 */
	private static final int WHAT_GO_LOGIN = 1,WHAT_GO_MAIN = 2,WHAT_UPDATE_USERINFO= 3,WHAT_GO_SCHOOL=4;

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * even when the message comes from a Timer thread.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case WHAT_GO_LOGIN:
				Intent login = new Intent(WelcomeActivity.this, LoginActivity.class);
				startActivity(login);
				finish();
				break;
				
			case WHAT_GO_MAIN:
				Intent main = new Intent(WelcomeActivity.this,MainActivity.class);
				// Tells MainActivity this is the first refresh after launch.
				main.putExtra("isFirstRefresh", true);
				startActivity(main);
				finish();
				break;
				
			case WHAT_UPDATE_USERINFO:
				Map<String, String> pre = new HashMap<String, String>();
				// Credentials come from the in-memory account, which onCreate's third branch has
				// already found non-empty.
				pre.put("username", STPMApplication.pInfo.getUserNo());
				pre.put("password", STPMApplication.pInfo.getPassWord());
				// The reply arrives at this activity's WebTaskListener callbacks below.
				WebTaskCD.newCountDownTask(NetWorkRequestType.LOGINFORUPDATE, WelcomeActivity.this).execute(new Map[]{pre});
				break;
			case WHAT_GO_SCHOOL:
				Intent selschool = new Intent(WelcomeActivity.this, SelectSchoolActivity.class);
				startActivity(selschool);
				finish();
				break;
			}
		}
	};

	private Timer timer;
	private TimerTask task;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		String ips[] = AccountInfoSP.getServiceURl(this);
		
		// School selection is checked before the account, so a saved account without saved
		// addresses still goes through school selection first.
		if(ips==null||ips[0].trim().length()==0||ips[1].trim().length()==0){
			timer = new Timer();
			task = new TimerTask() {
				@Override
				public void run() {
					// Cancelling inside run makes each timer one-shot and lets its thread end.
					timer.cancel();
					WelcomeActivity.this.handler.sendEmptyMessage(WHAT_GO_SCHOOL);
				}
			};
			timer.schedule(task, 1500);
		}else if (BaseAccountInfo.isEmpty(STPMApplication.pInfo)) {
			timer = new Timer();
			task = new TimerTask() {
				@Override
				public void run() {
					timer.cancel();
					handler.sendEmptyMessage(WHAT_GO_LOGIN);
				}
			};
			timer.schedule(task, 1500);
		} else {
			timer = new Timer();
			task = new TimerTask() {
				@Override
				public void run() {
					timer.cancel();
					DBConnecter.releaseData(WelcomeActivity.this,
							STPMApplication.pInfo.getUserNo(),
							STPMApplication.pInfo.getRole());// 清除数据库中存储的数据
					// Runs on the Timer thread, so this disk work stays off the main thread.
					File dirFile = new File(DiskPath.CAMERA_TEMP);
					// 目录存在时清空其中的文件
					if (dirFile.exists() && dirFile.isDirectory()) {
						try {
							// listFiles can return null; the loop would then throw, and the catch
							// below absorbs it. Only direct children are deleted, and a non-empty
							// subdirectory is not removed by delete.
							File[] files = dirFile.listFiles();
							for (File file : files) {
								file.delete();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					handler.sendEmptyMessage(WHAT_UPDATE_USERINFO);
				}
			};
			// Shorter delay than the other branches because the re-login request follows.
			timer.schedule(task, 100);
		}

	}

	/**
	 * Maps result codes to roles: "1000" student, "1002" parent, "1001" teacher. Any other code
	 * returns true, so the main screen opens without stored info being updated. Returns false only
	 * when the account has no classes.
	 */
	public boolean loginChecked(JSONObject jsonObject)
			throws JSONException {
		String result = jsonObject.getString("result");
		if (result.equals("1000")) {
			return analysisStudent(jsonObject);
		
		}else if (result.equals("1002")) {
			return analysisPatriarch(jsonObject);
		}else if(result.equals("1001")){
			return analysisTeacher(jsonObject);			
		}
		return true;
	}

	/**
	 * Parent reply: besides the common fields it reads email, userId, childrenNo and childrenName,
	 * and takes type from "type".
	 */
	private boolean analysisPatriarch(JSONObject jsonObject)
			throws JSONException {
		AccountInfo info = new AccountInfo();
		JSONObject ob = (JSONObject) jsonObject
				.get("information");
		info.setUserNo(STPMApplication.pInfo.getUserNo());// 用户名
		info.setPassword(STPMApplication.pInfo.getPassWord());// 密码
		info.setRole(AccountRole.parent); // 身份
		info.setSchoolNo(ob.getString("schoolNo"));
		info.setPhone(ob.getString("phone"));
		info.setPerNO(ob.getInt("perNo"));
		info.setPerName(ob.getString("perName"));
		info.setType(ob.getInt("type"));
		info.setId(ob.getInt("uid"));
		info.setHeadUrl(ob.getString("head_path"));

		info.setName(ob.getString("name"));
		info.setSexuality(ob.getString("sexuality"));
		info.setEmail(ob.getString("email"));// 邮箱
		info.setStuId(ob.getString("userId"));// 学生自己的Id
		info.setStuNo(ob.getString("childrenNo")); // 学生的学号
		info.setChildrenName(ob.getString("childrenName"));

		// Every class entry must hold classesName and classesId, or the JSONException reaches
		// onTaskComplete.
		JSONArray classArray = ob.getJSONArray("classes");
		int gcLength = classArray.length();
		GC[] gcs = new GC[gcLength];
		for (int i = 0; i < gcLength; i++) {
			gcs[i] = new GC(classArray.getJSONObject(i)
					.getString("classesName"), classArray.getJSONObject(i)
					.getInt("classesId"));
		}
		info.setGcs(gcs);
		// gcs is never null here; an empty classes array shows the ban dialog, returns false, and
		// saves nothing.
		if (gcs == null || gcs.length == 0) { 
			// 无班级直接禁止登录	
			BanEnterDialogCreater dc = new BanEnterDialogCreater(this);	
			dc.show();
			return false;
		} 
		// Saved only after the class check passes; then only the head URL and id of the in-memory
		// account are refreshed.
		AccountInfoSP.update(this, info);// 更新登录信息到用户信息SharedPreference
		// 更新登录ID和头像
		STPMApplication.pInfo.setHeadUrl(info.getHeadUrl());
		STPMApplication.pInfo.setId(info.getId());
		return true;
	}

	/**
	 * Student reply: the same common fields as the parent, without the email and child fields.
	 */
	private boolean analysisStudent(JSONObject jsonObject)
			throws JSONException {
		AccountInfo info = new AccountInfo();
		JSONObject ob = (JSONObject) jsonObject.get("information");
		info.setUserNo(STPMApplication.pInfo.getUserNo());// 用户名
		info.setPassword(STPMApplication.pInfo.getPassWord());// 密码
		info.setRole(AccountRole.student); // 身份
		info.setSchoolNo(ob.getString("schoolNo"));
		info.setPhone(ob.getString("phone"));
		info.setPerNO(ob.getInt("perNo"));
		info.setPerName(ob.getString("perName"));
		info.setType(ob.getInt("type"));
		info.setId(ob.getInt("uid"));
		info.setHeadUrl(ob.getString("head_path"));
		info.setName(ob.getString("name"));
		info.setSexuality(ob.getString("sexuality"));
		JSONArray classArray = ob.getJSONArray("classes");
		int gcLength = classArray.length();
		GC[] gcs = new GC[gcLength];
		for (int i = 0; i < gcLength; i++) {
			gcs[i] = new GC(classArray.getJSONObject(i)
					.getString("classesName"), classArray.getJSONObject(i)
					.getInt("classesId"));
		}
		info.setGcs(gcs);
		if (gcs == null || gcs.length == 0) { 
			// 无班级直接禁止登录	
			BanEnterDialogCreater dc = new BanEnterDialogCreater(this);			
			dc.show();
			return false;
		} 
		AccountInfoSP.update(this, info);// 更新登录信息到用户信息SharedPreference
		
		Log.e("WelcomeActivity", info.toString());
		// 更新登录ID和头像
		STPMApplication.pInfo.setHeadUrl(info.getHeadUrl());
		STPMApplication.pInfo.setId(info.getId());
		return true;
	}

	/**
	 * Teacher reply: additionally reads subject, and takes type from "courseid" instead of "type".
	 */
	private boolean analysisTeacher(JSONObject jsonObject)
			throws JSONException {
		AccountInfo info = new AccountInfo();
		JSONObject ob = (JSONObject) jsonObject.get("information");
		info.setUserNo(STPMApplication.pInfo.getUserNo());// 用户名
		info.setPassword(STPMApplication.pInfo.getPassWord());// 密码
		info.setRole(AccountRole.teacher); // 身份
		info.setSchoolNo(ob.getString("schoolNo"));
		info.setSubject(ob.getString("subject"));// 科目
		info.setPhone(ob.getString("phone"));
		info.setPerNO(ob.getInt("perNo"));
		info.setPerName(ob.getString("perName"));
		info.setType(ob.getInt("courseid"));
		info.setId(ob.getInt("uid"));
		info.setHeadUrl(ob.getString("head_path"));
		info.setName(ob.getString("name"));
		info.setSexuality(ob.getString("sexuality"));
		JSONArray classArray = ob.getJSONArray("classes");
		int gcLength = classArray.length();
		GC[] gcs = new GC[gcLength];
		for (int i = 0; i < gcLength; i++) {
			gcs[i] = new GC(classArray.getJSONObject(i)
					.getString("classesName"), classArray.getJSONObject(i)
					.getInt("classesId"));
		}
		info.setGcs(gcs);
		if (gcs == null || gcs.length == 0) { 
			// 无班级直接禁止登录	
			BanEnterDialogCreater dc = new BanEnterDialogCreater(this);			
			dc.show();	
			return false;
		} 
		AccountInfoSP.update(this, info);// 更新登录信息到用户信息SharedPreference
		// 更新登录ID和头像
		STPMApplication.pInfo.setHeadUrl(info.getHeadUrl());
		STPMApplication.pInfo.setId(info.getId());
		return true;
	}
	
	@Override
	public void onTaskComplete(int flags, Object obj) {
		Log.e("WelcomeActivity", obj.toString());
		// Defaults to true, so an unparsable reply still reaches the main screen through finally.
		// For example, result "1000" with an empty classes array makes analysisStudent return
		// false, hadClasses becomes false, and the early return leaves the user on this screen
		// with the dialog.
		boolean hadClasses = true;
		try {
			JSONObject jsonObject = new JSONObject(obj.toString());
			if(!loginChecked(jsonObject)) {
				// 禁止登录时停留在当前界面
				hadClasses = false;
				return;
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}finally{
			if (hadClasses) {
				handler.sendEmptyMessage(WHAT_GO_MAIN);
			}
		}
		
	}

	@Override
	public void onTaskError(int flags, String msg) {
		// Error, timeout, cancel and taskRequst all proceed to the main screen with the previously
		// saved account info.
		handler.sendEmptyMessage(WHAT_GO_MAIN);
	}

	@Override
	public void onTaskTimeUp(int flags) {
		handler.sendEmptyMessage(WHAT_GO_MAIN);
	}

	@Override
	public void onTaskCanceled(int flags) {
		handler.sendEmptyMessage(WHAT_GO_MAIN);
	}

	@Override	
	public void taskRequst(int requestCode, Object requestStr) {
		handler.sendEmptyMessage(WHAT_GO_MAIN);
	}
}
