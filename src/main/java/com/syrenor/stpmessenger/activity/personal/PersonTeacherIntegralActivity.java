/*
 * Shows a ranked list of users' points. onCreate shows a progress dialog and sends one request
 * chosen by role: a whole-school ranking for teachers, or a class ranking for students. WebTask
 * answers through the WebTaskListener callbacks. onTaskComplete parses the JSON into queryList,
 * sorts it and binds a fresh adapter. Teachers can switch between same-subject and whole-school
 * rankings from the popup menu; each switch clears queryList before sending the new request,
 * because onTaskComplete only appends.
 */
package com.syrenor.stpmessenger.activity.personal;

import android.app.Activity;
import android.app.ProgressDialog;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.syrenor.stpmessenger.R;
import com.syrenor.stpmessenger.STPMApplication;
import com.syrenor.stpmessenger.adapter.personal.PersonTeacherIntegralAdapter;
import com.syrenor.stpmessenger.bean.BaseAccountInfo;
import com.syrenor.stpmessenger.bean.GC;
import com.syrenor.stpmessenger.bean.IntegralBean;
import com.syrenor.stpmessenger.constant.AccountRole;
import com.syrenor.stpmessenger.network.NetWorkRequestType;
import com.syrenor.stpmessenger.service.WebTask;
import com.syrenor.stpmessenger.service.WebTaskListener;
import com.syrenor.stpmessenger.util.AccountInfoSP;
import com.syrenor.stpmessenger.view.PopMenuPersonCNews;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 个人中心积分界面
 */
public class PersonTeacherIntegralActivity extends Activity implements
		WebTaskListener {

	/**
	 * Drop-down offering the same-subject (position 0) and whole-school (position 1) rankings;
	 * students never see its button.
	 */
	private PopMenuPersonCNews popMenu = null;
	private String userName;
	private ProgressDialog dialog;
	private ListView list;
	public PersonTeacherIntegralAdapter adapter;
	/**
	 * Set only in the teacher branch of onCreate and reused by both popup choices. The student
	 * branch uses its own local map, which is safe here only because students cannot open the
	 * popup.
	 */
	private HashMap<String, String> queryParams;
	private RelativeLayout personal_teacher_integral;
	private RelativeLayout teacher_integral_no_content;
	/**
	 * Holds the rows from all responses so far; each popup choice clears it first so rankings
	 * don't mix.
	 */
	private List<IntegralBean> queryList = new ArrayList<IntegralBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.avtivity_personal_teacher_integral);
		// Shown before any request is sent and closed by onTaskComplete or onTaskError.
		dialog = new ProgressDialog(this);
		dialog.setMessage("正在加载......");
		dialog.show();
		// 取人员信息
		userName = AccountInfoSP.getName(this);

		// 返回
		ImageButton actionbar_left_button = (ImageButton) findViewById(R.id.actionbar_left_button);
		actionbar_left_button
				.setBackgroundResource(R.drawable.integral_btn_select);
		actionbar_left_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 弹出框
		final ImageView actionbar_right_button = (ImageView) findViewById(R.id.actionbar_right_button);
		actionbar_right_button
				.setBackgroundResource(R.drawable.right_btn_selected);
		popMenu = new PopMenuPersonCNews(this);
		popMenu.addItems(new String[] { "同科", "全校" });
		popMenu.setOnItemClickListener(popmenuItemClickListener);
		actionbar_right_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popMenu.showAsDropDown(v);
			}
		});
		list = (ListView) findViewById(R.id.personal_teacher_integral_list);
		// 老师界面
		if (STPMApplication.pInfo.getRole() == AccountRole.teacher) {
			queryParams = new HashMap<String, String>();
			queryParams.put("courseid",
					String.valueOf(AccountInfoSP.getSubjectType(this)));// 课程

			WebTask.newTask(NetWorkRequestType.INTEGRAL_ALL, this).execute(new Map[] { queryParams });
		} else if (STPMApplication.pInfo.getRole() == AccountRole.student) {
			// Students get only their class ranking, so the popup trigger is hidden.
			actionbar_right_button.setVisibility(View.GONE);
			BaseAccountInfo info = new BaseAccountInfo();
			info.setUserNo(AccountInfoSP.getUserNo(this));
			GC[] gc = AccountInfoSP.getGC(this, info);
			HashMap<String, String> queryParams = new HashMap<String, String>();
			// Uses the first grade/class entry's id as the class for the query.
			queryParams.put("classId", String.valueOf(gc[0].getId()));
			Log.e("TAG", String.valueOf(gc[0].getId()) + "学生id");
			WebTask.newTask(NetWorkRequestType.INTEGRAL_CLASSES, this).execute(new Map[] { queryParams });
		}

		personal_teacher_integral = (RelativeLayout) findViewById(R.id.personal_teacher_integral);
		teacher_integral_no_content = (RelativeLayout) findViewById(R.id.teacher_integral_no_content);

		// Runs after the request has already been sent and only switches between the list and the
		// no-content layout.
		if (!checkNetwork()) {
			personal_teacher_integral.setVisibility(View.GONE);
			teacher_integral_no_content.setVisibility(View.VISIBLE);
		} else {
			personal_teacher_integral.setVisibility(View.VISIBLE);
			teacher_integral_no_content.setVisibility(View.GONE);
		}
	}

	@Override
	public void taskRequst(int task, Object obj) {

	}

	@Override
	public void onTaskComplete(int task, Object obj) {
		Log.e("star", "activity----" + obj.toString());
		try {
			// Turns the response into text first, so any object whose string form is JSON can be
			// parsed.
			JSONObject jsonObject = new JSONObject("" + obj);
			// Only "1000" adds rows. Any other code still re-sorts and rebinds whatever queryList
			// already holds, which is empty after a popup switch.
			if (jsonObject.getString("result").equals("1000")) {
				JSONArray stuArray = jsonObject.getJSONArray("integral_all");
				for (int i = 0; i < stuArray.length(); i++) {
					String name = stuArray.getJSONObject(i).getString("name");
					String integral = stuArray.getJSONObject(i).getString(
							"integral");
					IntegralBean integral_all = new IntegralBean();
					integral_all.setIntegral(integral);
					integral_all.setName(name);
					queryList.add(integral_all);
				}
			}
			// IntegralBean also acts as the Comparator, so the ranking order is whatever its
			// compare method defines.
			IntegralBean comp = new IntegralBean();
			Collections.sort(queryList, comp);// 排序
			adapter = new PersonTeacherIntegralAdapter(queryList, this);
			list.setAdapter(adapter);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// A JSON error is printed and then skipped, so the dialog still closes.
		if (dialog.isShowing()) {
			dialog.cancel();
		}

	}

	@Override
	public void onTaskError(int task, String errorMsg) {
		// A failed request only removes the dialog; the list keeps its previous contents.
		dialog.dismiss();
	}

	@Override
	public void onTaskTimeUp(int task) {

	}

	@Override
	public void onTaskCanceled(int task) {

	}

	AdapterView.OnItemClickListener popmenuItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			switch (position) {
			// Position 0 clears the current rows and requests the same-subject ranking for the
			// stored subject type.
			case 0:// 同科
				// 获取列表条数
				queryList.clear();
				// Same-subject ranking (INTEGRAL_SAME) sends the subject under "courseid".
				queryParams.put("courseid",
						AccountInfoSP
								.getSubjectType(PersonTeacherIntegralActivity.this));// 课程
				WebTask.newTask(NetWorkRequestType.INTEGRAL_SAME,
						PersonTeacherIntegralActivity.this).execute(new Map[] { queryParams });// 同科
				break;
			// Position 1 clears the rows and resends the whole-school request with the same
			// parameters.
			case 1:// 全校
				queryList.clear();
				WebTask.newTask(NetWorkRequestType.INTEGRAL_ALL,
						PersonTeacherIntegralActivity.this).execute(new Map[] { queryParams });// 全校
				break;

			}
			// Closes the menu after either choice, including a position matching neither case.
			popMenu.dismiss();
		}
	};

	/**
	 * Counts the device as online only if there is an active network and it reports itself
	 * connected.
	 */
	private boolean checkNetwork() {
		ConnectivityManager conn = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo net = conn.getActiveNetworkInfo();
		if (net != null && net.isConnected()) {
			return true;
		} else {
			return false;
		}
	}
}
