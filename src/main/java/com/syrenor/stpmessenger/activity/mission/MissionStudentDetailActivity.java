/*
 * Shows one student assignment passed in the launching Intent, then asks the server for score
 * curves for that student and subject. The WebTask reports back through the WebTaskListener
 * callbacks. A parsed reply fills the three fixed arrays. The handler then gets message 291 and
 * shows the chart; any failure sends 290, which shows the error text instead. The progress bar set
 * by requestScores stays visible until one of those messages arrives.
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syrenor.stpmessenger.R;
import com.syrenor.stpmessenger.STPMApplication;
import com.syrenor.stpmessenger.bean.mission.MissionStudent;
import com.syrenor.stpmessenger.constant.Cons;
import com.syrenor.stpmessenger.network.NetWorkRequestType;
import com.syrenor.stpmessenger.service.WebTask;
import com.syrenor.stpmessenger.service.WebTaskListener;
import com.syrenor.stpmessenger.util.ConvertDate;
import com.syrenor.stpmessenger.view.ChartCurveView;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 助教作业详情
 */

public class MissionStudentDetailActivity extends Activity implements
		WebTaskListener {

	// actionbar
	private ImageButton actionbar_back;
	private TextView tv_back;

	/**
	 * Filled once in onCreate from the MissionStudent extra and not changed afterwards.
	 */
	private TextView subject, title, time, week, describe;
	private ImageView mission_curve;
	private LinearLayout ll_curve;// 曲线布局
	private ProgressBar pb;// 进度条
	private TextView error;// 错误提示

	/**
	 * Receives the activity's own ave, per and tit arrays by reference on success, so it reads
	 * whatever values onTaskComplete last wrote.
	 */
	private ChartCurveView curveChartView;// 曲线的控件
	/**
	 * Fixed at 10 points. Entries of a server array past the tenth are not read; a shorter one
	 * leaves the later entries unchanged.
	 */
	private int[] ave = new int[10];// 平均曲线
	private int[] per = new int[10];// 个人曲线
	/**
	 * Titles the reply does not supply stay as empty strings.
	 */
	private String[] tit = { "", "", "", "", "", "", "", "", "", "" };// 曲线各点的标题

	private Handler handler;

	private String Tag = "MissionStudentDetailActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 隐藏标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_mission_student_detail);
		actionbar_back = (ImageButton) findViewById(R.id.btn_back);
		tv_back = (TextView) findViewById(R.id.tv_back_title);
		tv_back.setText(R.string.mission_detial);
		actionbar_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		tv_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		subject = (TextView) findViewById(R.id.tv_subject);
		title = (TextView) findViewById(R.id.tv_title);
		time = (TextView) findViewById(R.id.tv_time);
		week = (TextView) findViewById(R.id.tv_week);
		describe = (TextView) findViewById(R.id.tv_describe);
		mission_curve = (ImageView) findViewById(R.id.iv_mission_curve);
		ll_curve = (LinearLayout) findViewById(R.id.ll_curve);
		pb = (ProgressBar) findViewById(R.id.pb);
		error = (TextView) findViewById(R.id.error);
		curveChartView = (ChartCurveView) findViewById(R.id.curve);

		// Every detail shown below comes from this Serializable extra stored under the key "item".
		MissionStudent item = (MissionStudent) getIntent()
				.getSerializableExtra("item");
		subject.setText(item.getSubject().toString());
		// Backgrounds cycle every 25 subjects, the length of SUBJECTBG, e.g. id 27 uses index 2. A
		// negative id gives a negative index.
		subject.setBackgroundResource(Cons.SUBJECTBG[item.getSubjectId() % Cons.SUBJECTBG.length]);
		title.setText(item.getTitle().toString());
		time.setText(ConvertDate.millisToString(item.getPublishTime()));
		week.setText(item.getWeek().toString());
		describe.setText(item.getDescribe().toString());
		// A done value of 0 hides the curve icon and removes the curve layout from the layout. The
		// score request below is still sent.
		if (item.getDone() == 0) {
			mission_curve.setVisibility(View.INVISIBLE);
			ll_curve.setVisibility(View.GONE);
		} else {
			mission_curve.setVisibility(View.VISIBLE);
			mission_curve.setBackgroundResource(R.drawable.curve_icon);
		}
		// The student id comes from the application-wide pInfo, and the subject id is sent as the
		// course id.
		requestScores(String.valueOf(STPMApplication.pInfo.getId()),
				String.valueOf(item.getSubjectId()));

		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// What 291 means on success and what 290 means on failure are set by the
				// sendEmptyMessage calls in the listener callbacks below.
				if (msg.what == 291) {
					// 进度条设置失效
					pb.setVisibility(View.INVISIBLE);
					error.setVisibility(View.INVISIBLE);
					curveChartView.setVisibility(View.VISIBLE);
					curveChartView.pointsAverage = ave;
					curveChartView.pointsPersonal = per;
					curveChartView.pointsTitle = tit;
				} else if (msg.what == 290) {
					curveChartView.setVisibility(View.INVISIBLE);
					pb.setVisibility(View.INVISIBLE);
					error.setVisibility(View.VISIBLE);
				}
			};
		};
	}

	/**
	 * 发出请求(与服务器交互)
	 */
	public void requestScores(String studentid, String courseId) {
		// Only the progress bar is visible until a callback's message switches to the chart or to
		// the error text.
		pb.setVisibility(View.VISIBLE);
		curveChartView.setVisibility(View.INVISIBLE);
		error.setVisibility(View.INVISIBLE);
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("userId", studentid);
		param.put("courseId", courseId);
		WebTask.newTask(NetWorkRequestType.FINDSCORELIST, this).execute(param);
	}

	@Override
	public void onTaskComplete(int requestCode, Object requestStr) {
		Log.e(Tag, "onTaskComplete:" + requestStr);

		try {
			// Appending "" turns the reply into a String; a null reply becomes "null", which fails
			// to parse and goes to the catch.
			JSONObject result = new JSONObject(requestStr + "");
			// A missing "result", "level2", "level" or "taskname" key, or a non-integer score,
			// throws JSONException. Any arrays already filled keep their new values.
			JSONObject response = result.getJSONObject("result");
			JSONArray aveArray = response.getJSONArray("level2");
			// "level2" holds the average curve. With 12 entries only the first 10 are copied,
			// since the loop stops at ave.length.
			for (int i = 0; i < aveArray.length() && i < ave.length; i++) {
				ave[i] = aveArray.getInt(i);
			}
			// "level" holds this student's own curve.
			JSONArray perArray = response.getJSONArray("level");
			for (int i = 0; i < perArray.length() && i < per.length; i++) {
				per[i] = perArray.getInt(i);
			}
			// "taskname" holds the label for each point.
			JSONArray titArray = response.getJSONArray("taskname");
			for (int i = 0; i < titArray.length() && i < tit.length; i++) {
				tit[i] = titArray.getString(i);
			}

		} catch (JSONException e) {
			e.printStackTrace();
			// A reply that fails to parse shows the error text, as a failed request does.
			handler.sendEmptyMessage(290);
			return;
		}
		// Reached only when all three arrays parsed without an exception.
		handler.sendEmptyMessage(291);
	}

	@Override
	public void taskRequst(int requestCode, Object requestStr) {
	}

	@Override
	public void onTaskError(int requestCode, String errorString) {
		// 进度条设置失效
		Log.e(Tag, "onTaskError");
		// A request error shows the error text and hides the progress bar.
		handler.sendEmptyMessage(290);
	}

	@Override
	public void onTaskTimeUp(int requestCode) {
		// 进度条设置失效
		Log.e(Tag, "onTaskTimeUp");
		// A timeout is shown the same way as an error.
		handler.sendEmptyMessage(290);

	}

	@Override
	public void onTaskCanceled(int requestCode) {
		// 进度条设置失效
		handler.sendEmptyMessage(290);

	}
}
