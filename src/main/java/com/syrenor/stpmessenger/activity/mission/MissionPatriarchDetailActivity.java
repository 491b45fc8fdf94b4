/*
 * Shows one parent-side task passed in the launching intent, lets the parent sign it, and charts
 * the student's scores for the task's subject. onCreate fills the views from the intent item and
 * starts a score request. The listener callbacks turn each reply, error or timeout into a message
 * code for one of two handlers, which were created on the main thread and update the chart or the
 * sign button there. A confirmed sign is recorded in the local database and sets a flag that
 * close() reports back to the caller together with the launching position.
 */
package com.syrenor.stpmessenger.activity.mission;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.syrenor.stpmessenger.R;
import com.syrenor.stpmessenger.STPMApplication;
import com.syrenor.stpmessenger.bean.mission.MissionPatriarch;
import com.syrenor.stpmessenger.constant.AccountRole;
import com.syrenor.stpmessenger.constant.Cons;
import com.syrenor.stpmessenger.db.DBConnecter;
import com.syrenor.stpmessenger.network.NetWorkRequestType;
import com.syrenor.stpmessenger.service.WebTask;
import com.syrenor.stpmessenger.service.WebTaskListener;
import com.syrenor.stpmessenger.util.AccountInfoSP;
import com.syrenor.stpmessenger.util.ConvertDate;
import com.syrenor.stpmessenger.view.ChartCurveView;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MissionPatriarchDetailActivity extends Activity implements WebTaskListener {

	private TextView subject, title, time, week, describe;
	private TextView tv_back, error;
	private Button signed;
	private ImageButton actionbar_back;
	private LinearLayout ll_curve;
	private ProgressBar pb;
	private ChartCurveView curveChartView;
	private Handler handler, handlerChart;
	private ProgressDialog sDialog;
	/**
	 * Set only after the server confirms a sign; close() turns it into result code 0, otherwise 1.
	 */
	private boolean change = false;
	/**
	 * Fixed at ten slots, which the chart reads directly. Entries past the tenth are not read, and
	 * slots past the returned array length keep earlier values (zero or "" at start).
	 */
	private int[] ave = new int[10], per = new int[10];
	private String[] tit = { "", "", "", "", "", "", "", "", "", "" };
	private String Tag = "MissionPatriarchDetailActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_mission_patriarch_detail);

		actionbar_back = (ImageButton) findViewById(R.id.btn_back);
		tv_back = (TextView) findViewById(R.id.tv_back_title);
		tv_back.setText(R.string.mission_detial);
		actionbar_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				close();
			}
		});
		tv_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				close();
			}
		});

		subject = (TextView) findViewById(R.id.tv_subject);
		title = (TextView) findViewById(R.id.tv_title);
		time = (TextView) findViewById(R.id.tv_time);
		week = (TextView) findViewById(R.id.tv_week);
		describe = (TextView) findViewById(R.id.tv_describe);
		signed = (Button) findViewById(R.id.btn_signed);
		ll_curve = (LinearLayout) findViewById(R.id.ll_curve);
		pb = (ProgressBar) findViewById(R.id.pb);
		error = (TextView) findViewById(R.id.error);
		curveChartView = (ChartCurveView) findViewById(R.id.curve);

		// The activity needs an "item" extra holding a MissionPatriarch; without it the getters
		// below throw a NullPointerException.
		MissionPatriarch item = (MissionPatriarch) getIntent().getSerializableExtra("item");
		subject.setText(item.getSubject().toString());
		// The subject id modulo the table length picks a background, so with five backgrounds an
		// id of 7 picks index 2.
		subject.setBackgroundResource(Cons.SUBJECTBG[item.getSubjectId() % Cons.SUBJECTBG.length]);
		title.setText(item.getTitle().toString());
		time.setText(ConvertDate.millisToString(item.getPublishTime()));
		week.setText(item.getWeek().toString());
		describe.setText(item.getDescribe().toString());
		// The three checks run in order and later ones overwrite earlier ones: a complete but
		// unsigned task gets the active sign style, and isSign "1" overrides both.
		if (item.getComplete() == 0) {
			// 未完成
			signed.setText("签   字");
			signed.setBackgroundResource(R.drawable.btn_gray_roundrect_normal);
		}
		if ("0".equals(item.getIsSign()) && 1 == item.getComplete()) {
			// 未签字
			signed.setText("签   字");
			signed.setBackgroundResource(R.drawable.btn_mission_unsign);
		}
		if ("1".equals(item.getIsSign())) {
			// 已签字
			signed.setText("已签字");
			signed.setBackgroundResource(R.drawable.btn_gray_roundrect_normal);
		}

		// A done value of 0 only hides the chart area; the score request below still runs.
		if (item.getDone() == 0) {
			ll_curve.setVisibility(View.GONE);
		}
		requestScores(String.valueOf(AccountInfoSP.getStuId(this)),String.valueOf(item.getSubjectId()));

		// Both codes hide the progress bar. 0x133 hands the filled arrays to the chart by
		// reference, and 0x132 shows the error text instead.
		handlerChart = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 0x133) {
					pb.setVisibility(View.INVISIBLE);
					error.setVisibility(View.INVISIBLE);
					curveChartView.setVisibility(View.VISIBLE);
					curveChartView.pointsAverage = ave;
					curveChartView.pointsPersonal = per;
					curveChartView.pointsTitle = tit;
				} else if (msg.what == 0x132) {
					curveChartView.setVisibility(View.INVISIBLE);
					pb.setVisibility(View.INVISIBLE);
					error.setVisibility(View.VISIBLE);
				}
			}
		};

		sDialog = new ProgressDialog(this);
		sDialog.setMessage(getResources().getString(R.string.dialog_signing));
		sDialog.setCancelable(false);
		signed.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// A request is sent only for a complete, unsigned task; in any other state the
				// click just replaces the handler below.
				if ("0".equals(item.getIsSign()) && 1 == item.getComplete()) {
					if (sDialog != null && !sDialog.isShowing()) {
						sDialog.show();
					}

					HashMap<String, String> param = new HashMap<String, String>();
					param.put("userId", AccountInfoSP.getStuId(MissionPatriarchDetailActivity.this));
					param.put("taskId", String.valueOf(item.getId()));
					WebTask.newTask(NetWorkRequestType.MISSION_SIGN, MissionPatriarchDetailActivity.this).execute(param);
				}
				// A new handler is built on every click, even when no request goes out. The
				// MISSION_SIGN callbacks post to it, so it exists only after the first click.
				handler = new Handler() {

					@Override
					public void handleMessage(Message msg) {
						// 0x123 means the server confirmed the sign: it is stored locally as "1",
						// the button turns grey and the result flag is set. 0x122 means the server
						// answered false, and 0x121 covers unparsable replies, errors and
						// timeouts.
						if (msg.what == 0x123) {
							// 签字成功
							DBConnecter.updateMissionSign(MissionPatriarchDetailActivity.this, STPMApplication.pInfo.getUserNo(),
									AccountRole.parent, "1", String.valueOf(item.getId()), "0");
							signed.setText("已签字");
							signed.setBackgroundResource(R.drawable.btn_gray_roundrect_normal);
							change = true;
						} else if (msg.what == 0x122) {
							Toast.makeText(MissionPatriarchDetailActivity.this, "学生没有做完作业，签字失败", Toast.LENGTH_SHORT).show();
						} else if (msg.what == 0x121) {
							Toast.makeText(MissionPatriarchDetailActivity.this, "网络不稳定，稍后请重新签字", Toast.LENGTH_SHORT).show();
						}
						super.handleMessage(msg);
					}
				};
			}
		});
	}

	/**
	 * The progress bar is shown and the chart and error text are hidden until the FINDSCORELIST
	 * reply reaches onTaskComplete, which switches them through handlerChart.
	 */
	public void requestScores(String studentid, String courseId) {
		pb.setVisibility(View.VISIBLE);
		curveChartView.setVisibility(View.INVISIBLE);
		error.setVisibility(View.INVISIBLE);
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("userId", studentid);
		param.put("courseId", courseId);
		WebTask.newTask(NetWorkRequestType.FINDSCORELIST, this).execute(param);
	}

	@Override
	public void taskRequst(int requestCode, Object requestStr) {
	}

	@Override
	public void onTaskComplete(int requestCode, Object result) {
		// Only the two request types this screen sends are handled; any other code falls through
		// silently.
		switch (requestCode) {
		case NetWorkRequestType.MISSION_SIGN:
			if (sDialog.isShowing()) {
				sDialog.dismiss();
			}
			try {
				// Concatenating with "" turns a null result into the text "null", which fails to
				// parse. The catch then shows the retry message, as an error does.
				JSONObject jObject = new JSONObject("" + result);
				// getBoolean throws if "result" is missing or is not a boolean, which sends the
				// retry message from the catch.
				Boolean success = jObject.getBoolean("result");
				Log.e("onTaskComplete", success + "");
				if (success) {
					handler.sendEmptyMessage(0x123);
				} else {
					handler.sendEmptyMessage(0x122);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(0x121);
			}
			break;
		case NetWorkRequestType.FINDSCORELIST:
			Log.e(Tag, "onTaskComplete:" + result);
			try {
				JSONObject jObject = new JSONObject("" + result);
				JSONObject scores = jObject.getJSONObject("result");
				JSONArray averages = scores.getJSONArray("level2");
				// At most ten values are copied. A 12-entry "level2" fills ave[0..9] and drops the
				// last two, while a 3-entry one fills ave[0..2].
				for (int i = 0; i < averages.length() && i < ave.length; i++) {
					ave[i] = averages.getInt(i);
				}
				// "level" feeds the personal curve and "level2" feeds the average curve.
				JSONArray personals = scores.getJSONArray("level");
				for (int i = 0; i < personals.length() && i < per.length; i++) {
					per[i] = personals.getInt(i);
				}
				JSONArray tasknames = scores.getJSONArray("taskname");
				for (int i = 0; i < tasknames.length() && i < tit.length; i++) {
					tit[i] = tasknames.getString(i);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// A reply that fails to parse shows the error text, as a failed request does.
				handlerChart.sendEmptyMessage(0x132);
				break;
			}
			// Reached only when all three arrays parsed. A failure partway leaves the slots
			// already written in place but shows the error.
			handlerChart.sendEmptyMessage(0x133);
			break;
		}

	}

	@Override
	public void onTaskError(int type, String msg) {
		// Errors and timeouts close the sign dialog and give the same retry message as an
		// unparsable reply; for scores they show the error text.
		switch (type) {
		case NetWorkRequestType.MISSION_SIGN:
			if (sDialog != null && sDialog.isShowing()) {
				sDialog.dismiss();
			}
			handler.sendEmptyMessage(0x121);
			break;
		case NetWorkRequestType.FINDSCORELIST:
			handlerChart.sendEmptyMessage(0x132);
			break;
		}
	}

	@Override
	public void onTaskTimeUp(int type) {
		// Handled exactly like onTaskError.
		switch (type) {
		case NetWorkRequestType.MISSION_SIGN:
			if (sDialog != null && sDialog.isShowing()) {
				sDialog.dismiss();
			}
			handler.sendEmptyMessage(0x121);
			break;
		case NetWorkRequestType.FINDSCORELIST:
			handlerChart.sendEmptyMessage(0x132);
			break;
		}
	}

	@Override
	public void onTaskCanceled(int requestCode) {
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is routed through close() so the result is set before finishing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			close();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Returns the caller's "position" extra (0 if absent) as "returnPosition", with result 0 after
	 * a sign succeeded here and 1 otherwise, then finishes.
	 */
	public void close() {
		Intent data = new Intent();
		data.putExtra("returnPosition", getIntent().getIntExtra("position", 0));
		if (change) {
			setResult(0, data);
		} else {
			setResult(1, data);
		}
		finish();
	}
}
