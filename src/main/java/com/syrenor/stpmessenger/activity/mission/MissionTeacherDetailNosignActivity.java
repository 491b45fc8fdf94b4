/*
 * Lists the people reported as not signed for a task, grouped by grade. onCreate reads the task id
 * and the comma-joined class ids from the intent and sends a request, and the reply arrives
 * through the WebTaskListener callbacks. onTaskComplete turns the reply into parallel group and
 * child lists, sets the adapter, then signals the handler with 291. Any failure signals 290
 * instead, so the handler hides the spinner and shows the error text.
 */
package com.syrenor.stpmessenger.activity.mission;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syrenor.stpmessenger.R;
import com.syrenor.stpmessenger.adapter.mission.MissionTeacherNosignAdapter;
import com.syrenor.stpmessenger.network.NetWorkRequestType;
import com.syrenor.stpmessenger.service.WebTask;
import com.syrenor.stpmessenger.service.WebTaskListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MissionTeacherDetailNosignActivity extends Activity implements
		WebTaskListener {

	private ImageButton actionbar_back;
	private TextView tv_back, error3;
	private ExpandableListView list_unsign;
	private ProgressBar pb3;
	private Handler handler;
	private MissionTeacherNosignAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_mission_teacher_detail_nosign);

		actionbar_back = (ImageButton) findViewById(R.id.btn_back);
		tv_back = (TextView) findViewById(R.id.tv_back_title);
		tv_back.setText(R.string.mission_detail_patriarch_unsign_name);

		actionbar_back.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				MissionTeacherDetailNosignActivity.this.finish();
			}
		});

		tv_back.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				MissionTeacherDetailNosignActivity.this.finish();
			}
		});

		error3 = (TextView) findViewById(R.id.error3);
		list_unsign = (ExpandableListView) findViewById(R.id.list_unsign_parent);
		pb3 = (ProgressBar) findViewById(R.id.pb3);

		Log.e("MissionTeacherDetailNosign 1.CC", this.getIntent()
				.getStringExtra("taskId")
				+ ","
				+ this.getIntent().getStringExtra("classesId"));

		// classesId holds every class id joined by commas, so one request covers all classes of
		// the task.
		requestUnsigned(this.getIntent().getStringExtra("taskId"), this.getIntent()
				.getStringExtra("classesId"));

		// Built on the main thread in onCreate; a 291 only hides the spinner and the error because
		// the list has already been filled in onTaskComplete.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 291) {
					pb3.setVisibility(View.INVISIBLE);
					error3.setVisibility(View.INVISIBLE);
				} else if (msg.what == 290) {
					pb3.setVisibility(View.INVISIBLE);
					error3.setVisibility(View.VISIBLE);
				}
			}
		};
	}

	public void onTaskComplete(int flags, Object obj) {
		Log.e("MissionTeacherDetail 3.JK", "" + obj);
		// group holds one grade per entry and child holds that grade's names at the same index,
		// the shape the adapter takes.
		List<String> group = new ArrayList<String>();
		List<List<String>> child = new ArrayList<List<String>>();
		JSONObject json;

		try {
			// A parse failure sends 290, so the error text shows instead of a partial list.
			json = new JSONObject(obj + "");
			JSONObject result = json.getJSONObject("result");
			JSONArray noSignPeople = result.getJSONArray("noSignPeople");
			for (int i = 0; i < noSignPeople.length(); i++) {
				// Entries with an empty grade are skipped along with their names, which keeps
				// group and child aligned, e.g. grades "" and "G1" give group ["G1"] and one child
				// list.
				if (!"".equals(noSignPeople.getJSONObject(i).getString("grade"))) {
					group.add(noSignPeople.getJSONObject(i).getString("grade")
							+ "");
					JSONArray username = noSignPeople.getJSONObject(i)
							.getJSONArray("username");
					List<String> item = new ArrayList<String>();
					for (int j = 0; j < username.length(); j++) {
						// Each name becomes one child row under its grade.
						item.add(username.getString(j) + "");
					}
					child.add(item);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(290);
			return;
		}
		// The adapter is set only after the whole reply has parsed; an empty noSignPeople array
		// gives an empty list and no error.
		adapter = new MissionTeacherNosignAdapter(this, group, child);
		list_unsign.setAdapter(adapter);
		handler.sendEmptyMessage(291);
	}

	/**
	 * Error, timeout and cancel all take the 290 path and show error3.
	 */
	public void onTaskError(int flags, String msg) {
		Log.e("MissionTeacherDetail 3.JK", "onTaskError");
		handler.sendEmptyMessage(290);
	}

	public void onTaskTimeUp(int flags) {
		Log.e("MissionTeacherDetail 3.JK", "onTaskTimeUp");
		handler.sendEmptyMessage(290);
	}

	public void onTaskCanceled(int flags) {
		Log.e("MissionTeacherDetail 3.JK", "onTaskCanceled");
		handler.sendEmptyMessage(290);
	}

	/**
	 * Only logs; nothing in this screen depends on it.
	 */
	public void taskRequst(int requestCode, Object requestStr) {
		Log.e("MissionTeacherDetail 3.JK", "taskRequst");
	}

	/**
	 * Shows the spinner and hides the error until the handler reports back. This is request type
	 * SIGNINFOR.
	 */
	public void requestUnsigned(String taskId, String classId) {
		pb3.setVisibility(View.VISIBLE);
		error3.setVisibility(View.INVISIBLE);
		HashMap<String, String> param = new HashMap<String, String>();
		Log.e("MissionTeacherDetail 2.requestJK", taskId + "," + classId);
		param.put("taskId", taskId);
		param.put("classId", classId);
		// This activity is the listener, so the reply comes back through onTaskComplete or one of
		// the failure callbacks.
		WebTask.newTask(NetWorkRequestType.SIGNINFOR, this).execute(param);
	}

}
