/*
 * Shows charts for one task, one class at a time. The intent's "item" is parsed into a class list,
 * and requestChart sends a network request for the current class. Results come back through the
 * WebTaskListener callbacks: onTaskComplete parses the reply into the shared chartPB field, and
 * each path signals the handler with 291 on success or 290 on failure. The handler fills the pie
 * percentages and bar values and toggles the spinners, charts and error texts. The pre and next
 * buttons move the shared classIndex around the list and request again, and tapping a chart opens
 * a zoomed view of its arrays.
 */
package com.syrenor.stpmessenger.activity.mission;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syrenor.stpmessenger.R;
import com.syrenor.stpmessenger.bean.mission.ChartPB;
import com.syrenor.stpmessenger.bean.mission.Classes;
import com.syrenor.stpmessenger.bean.mission.MissionTeacher;
import com.syrenor.stpmessenger.network.NetWorkRequestType;
import com.syrenor.stpmessenger.service.WebTask;
import com.syrenor.stpmessenger.service.WebTaskListener;
import com.syrenor.stpmessenger.view.ChartBarView;
import com.syrenor.stpmessenger.view.ChartPieView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MissionTeacherDetailGraphActivity extends Activity implements
		WebTaskListener {

	private ImageButton actionbar_back, pre, next;
	private TextView tv_back, current_cla, error, error2, tv_fsd;

	private ProgressBar pb1, pb2;
	private ChartPieView pieChartView;
	private ChartBarView barChartView;
	private FrameLayout fl_fsd;

	private Handler handler;
	private ChartPB chartPB;
	/**
	 * Position in claList of the class being shown; it starts at the first class and wraps at both
	 * ends.
	 */
	private int classIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_mission_teacher_detail_graph);

		actionbar_back = (ImageButton) findViewById(R.id.btn_back);
		tv_back = (TextView) findViewById(R.id.tv_back_title);
		tv_back.setText(R.string.mission_detial_graph);

		actionbar_back.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				MissionTeacherDetailGraphActivity.this.finish();
			}
		});

		tv_back.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				MissionTeacherDetailGraphActivity.this.finish();
			}
		});

		final MissionTeacher item = (MissionTeacher) this.getIntent()
				.getSerializableExtra("item");

		// 解析班级字符串，构造班级列表
		final List<Classes> claList = new ArrayList<Classes>();
		// Same parsing as the detail screen: a closing bracket past index 2 is required, otherwise
		// a single placeholder class with empty strings keeps claList non-empty for the get calls
		// below.
		if (item.getClasses().indexOf("]") > 2) {
			String str1 = item.getClasses().substring(1,
					item.getClasses().indexOf("]"));
			String[] claNum = str1.split(",");
			for (int i = 0; i < claNum.length; i++) {
				String[] oneCla = claNum[i].split("-");
				claList.add(new Classes(oneCla[0].trim(), oneCla[1].trim()));
			}
			Log.e("MissionTeacherDetail 1.CC", item.getClasses());
		} else {
			claList.add(new Classes("", ""));
		}

		tv_fsd = (TextView) findViewById(R.id.tv_fsd);
		fl_fsd = (FrameLayout) findViewById(R.id.fl_fsd);
		// The part behind tv_fsd and fl_fsd shows only when the item's question value is 1.
		if (item.getQuestion() == 1) {
			tv_fsd.setVisibility(View.VISIBLE);
			fl_fsd.setVisibility(View.VISIBLE);
		} else {
			tv_fsd.setVisibility(View.GONE);
			fl_fsd.setVisibility(View.GONE);
		}

		pre = (ImageButton) findViewById(R.id.pre);
		next = (ImageButton) findViewById(R.id.next);
		error = (TextView) findViewById(R.id.error);
		error2 = (TextView) findViewById(R.id.error2);
		current_cla = (TextView) findViewById(R.id.current_cla);
		pieChartView = (ChartPieView) findViewById(R.id.pie);
		barChartView = (ChartBarView) findViewById(R.id.bar);
		pb1 = (ProgressBar) findViewById(R.id.pb1);
		pb2 = (ProgressBar) findViewById(R.id.pb2);

		current_cla.setText(claList.get(classIndex).getClassesName());

		// With a single class, wrapping in either direction always lands back on index 0, so both
		// arrows are hidden.
		if (claList.size() < 2) {
			pre.setVisibility(View.INVISIBLE);
			next.setVisibility(View.INVISIBLE);
		}

		// Loads the chart for the first class as soon as the views are bound.
		this.requestChart(String.valueOf(item.getId()), claList.get(classIndex)
				.getClassesId());

		pre.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				// Wraps backward, e.g. with three classes index 0 becomes 2.
				classIndex--;
				if (classIndex < 0) {
					classIndex = claList.size() - 1;
				}
				requestChart(String.valueOf(item.getId()), claList.get(classIndex)
						.getClassesId());
				current_cla.setText(claList.get(classIndex).getClassesName());
			}
		});

		next.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				// Wraps forward, e.g. with three classes index 2 becomes 0.
				classIndex++;
				if (classIndex > claList.size() - 1) {
					classIndex = 0;
				}
				requestChart(String.valueOf(item.getId()), claList.get(classIndex)
						.getClassesId());
				current_cla.setText(claList.get(classIndex).getClassesName());
			}
		});

		// Created on the main thread in onCreate, so messages sent from the listener callbacks run
		// their view updates on that thread. A 291 means chartPB holds a parsed reply, and a 290
		// means the request or the parsing failed.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 291) {
					pb1.setVisibility(View.INVISIBLE);
					pb2.setVisibility(View.INVISIBLE);
					error.setVisibility(View.INVISIBLE);
					error2.setVisibility(View.INVISIBLE);
					current_cla.setVisibility(View.VISIBLE);
					pieChartView.setVisibility(View.VISIBLE);

					// When unpay and all are both 0 (0f/0 is NaN) the class has no shares, so all
					// three are 0 rather than the previous class's percentages.
					if (!Double.isNaN((float) chartPB.getUnpay()
							/ chartPB.getAll())) {
						// The float cast keeps the division from being integer division; the share
						// is scaled by 100 and rounded half-up to one decimal, e.g. unpay 3 of all
						// 8 gives 37.5.
						pieChartView.arrPer[0] = new BigDecimal(
								(float) chartPB.getUnpay() / chartPB.getAll()
										* 100).setScale(1,
								BigDecimal.ROUND_HALF_UP).floatValue();
						// Same rounding for repay, e.g. repay 2 of all 8 gives 25.0.
						pieChartView.arrPer[2] = new BigDecimal(
								(float) chartPB.getRepay() / chartPB.getAll() * 100)
								.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
						// The middle share is taken as the remainder of the other two rather than
						// computed from pay, so the three values add to 100 after rounding; with
						// the numbers above it is 37.5.
						pieChartView.arrPer[1] = new BigDecimal(
								100 - pieChartView.arrPer[0]
										- pieChartView.arrPer[2]).setScale(1,
								BigDecimal.ROUND_HALF_UP).floatValue();
					} else {
						pieChartView.arrPer = new float[3];
					}

					Log.e("MissionTeacherDetail JK", "mission tjsj detail handler:"
							+ pieChartView.arrPer[0] + ","
							+ pieChartView.arrPer[1] + ","
							+ pieChartView.arrPer[2]);
					// The listener is set again on each success and reads arrPer only when tapped,
					// so the zoom view gets the values current at that moment.
					pieChartView.setOnClickListener(new OnClickListener() {
						public void onClick(View arg0) {
							Intent intent = new Intent();
							intent.setClass(
									MissionTeacherDetailGraphActivity.this,
									ZoomPieActivity.class);
							intent.putExtra("arrPer", pieChartView.arrPer);
							MissionTeacherDetailGraphActivity.this
									.startActivity(intent);
						}
					});
					barChartView.setVisibility(View.VISIBLE);
					// The five score counts fill the bar slots in order from A to E.
					barChartView.arrNum[0] = chartPB.getScoreA();
					barChartView.arrNum[1] = chartPB.getScoreB();
					barChartView.arrNum[2] = chartPB.getScoreC();
					barChartView.arrNum[3] = chartPB.getScoreD();
					barChartView.arrNum[4] = chartPB.getScoreE();
					// Integer division sets the middle axis label, e.g. all 7 gives "3"; the top
					// label comes from all2.
					barChartView.yDescribe[1] = chartPB.getAll() / 2 + "";
					barChartView.yDescribe[2] = chartPB.getAll2() + "";
					barChartView.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.setClass(
									MissionTeacherDetailGraphActivity.this,
									ZoomBarActivity.class);
							intent.putExtra("arrNum", barChartView.arrNum);
							intent.putExtra("yDescribe", barChartView.yDescribe);
							MissionTeacherDetailGraphActivity.this
									.startActivity(intent);
						}
					});

				} else if (msg.what == 290) {
					// On failure the charts and class label are hidden and both error texts are
					// shown.
					pieChartView.setVisibility(View.INVISIBLE);
					barChartView.setVisibility(View.INVISIBLE);
					current_cla.setVisibility(View.INVISIBLE);
					pb1.setVisibility(View.INVISIBLE);
					pb2.setVisibility(View.INVISIBLE);
					error.setVisibility(View.VISIBLE);
					error2.setVisibility(View.VISIBLE);
				}
			}
		};
	}

	public void onTaskComplete(int flags, Object obj) {
		Log.e("MissionTeacherDetail 3.JK", "" + obj);
		// A fresh object is created for each reply, so values from a previous class never carry
		// over; the handler reads it after the 291 message.
		chartPB = new ChartPB();

		JSONObject json;
		try {
			// A parse failure sends 290, so the error text shows instead of partial charts.
			json = new JSONObject(obj + "");
			JSONObject result = json.getJSONObject("result");
			// f1, f2 and f3 map to pay, repay and unpay; any missing key or non-int value throws
			// and takes the 290 path.
			chartPB.setPay(result.getInt("f1"));
			chartPB.setRepay(result.getInt("f2"));
			chartPB.setUnpay(result.getInt("f3"));
			chartPB.setAll(result.getInt("all"));
			chartPB.setAll2(result.getInt("all2"));
			chartPB.setScoreA(result.getInt("s1"));
			chartPB.setScoreB(result.getInt("s2"));
			chartPB.setScoreC(result.getInt("s3"));
			chartPB.setScoreD(result.getInt("s4"));
			chartPB.setScoreE(result.getInt("s5"));
		} catch (JSONException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(290);
			return;
		}
		handler.sendEmptyMessage(291);
	}

	/**
	 * Error, timeout and cancel all end in the same 290 error view.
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
	 * Shows both spinners and hides the charts and errors until the handler reports back. Request
	 * type MISSION_DETAIL takes taskId and classId.
	 */
	public void requestChart(String taskId, String classId) {
		pb1.setVisibility(View.VISIBLE);
		pb2.setVisibility(View.VISIBLE);
		pieChartView.setVisibility(View.INVISIBLE);
		barChartView.setVisibility(View.INVISIBLE);
		error.setVisibility(View.INVISIBLE);
		error2.setVisibility(View.INVISIBLE);
		HashMap<String, String> param = new HashMap<String, String>();
		Log.e("MissionTeacherDetail 2.requestJK", taskId + "," + classId);
		param.put("taskId", taskId);
		param.put("classId", classId);
		// This activity is the listener, so the reply arrives in onTaskComplete or in one of the
		// failure callbacks.
		WebTask.newTask(NetWorkRequestType.MISSION_DETAIL, this).execute(param);
	}

}
