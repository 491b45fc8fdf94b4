/*
 * Shows one teacher task passed in the intent under "item". It fills in the title, publish time,
 * week, description and class names. From here the user can open the chart screen with the same
 * item, or the unsigned-list screen with the task id and the comma-joined class ids. The bracketed
 * class string from the item is parsed once into claList, which both click handlers and the two
 * static joiners share. The back button and the back title both just finish the activity.
 */
package com.syrenor.stpmessenger.activity.mission;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrenor.stpmessenger.R;
import com.syrenor.stpmessenger.bean.mission.Classes;
import com.syrenor.stpmessenger.bean.mission.MissionTeacher;
import com.syrenor.stpmessenger.util.ConvertDate;

import java.util.ArrayList;
import java.util.List;

public class MissionTeacherDetailActivity extends Activity {

	private ImageButton actionbar_back;
	private TextView tv_back;

	private LinearLayout graph, nosign;
	private TextView title, time, week, describe, classes;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_mission_teacher_detail);

		actionbar_back = (ImageButton) findViewById(R.id.btn_back);
		tv_back = (TextView) findViewById(R.id.tv_back_title);
		tv_back.setText(R.string.mission_detial);

		actionbar_back.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				MissionTeacherDetailActivity.this.finish();
			}
		});

		tv_back.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				MissionTeacherDetailActivity.this.finish();
			}
		});

		final MissionTeacher item = (MissionTeacher) this.getIntent()
				.getSerializableExtra("item");

		// 解析班级字符串，构造班级列表
		final List<Classes> claList = new ArrayList<Classes>();
		// The list needs a closing bracket past index 2; otherwise one placeholder class built
		// from two empty strings is used, so the joiners and later screens always get at least one
		// entry.
		if (item.getClasses().indexOf("]") > 2) {
			// Drops the first character and everything from the closing bracket on, e.g.
			// "[1-A,2-B]" becomes "1-A,2-B", which then splits into "1-A" and "2-B".
			String str1 = item.getClasses().substring(1,
					item.getClasses().indexOf("]"));
			String[] claNum = str1.split(",");
			for (int i = 0; i < claNum.length; i++) {
				String[] oneCla = claNum[i].split("-");
				// Each entry is split on "-"; the trimmed first part goes to the first constructor
				// argument and the trimmed second part to the second.
				claList.add(new Classes(oneCla[0].trim(), oneCla[1].trim()));
			}
			Log.e("MissionTeacherDetail 1.CC", item.getClasses());
		} else {
			claList.add(new Classes("", ""));
		}

		title = (TextView) findViewById(R.id.tv_title);
		time = (TextView) findViewById(R.id.tv_time);
		week = (TextView) findViewById(R.id.tv_week);
		describe = (TextView) findViewById(R.id.tv_describe);
		classes = (TextView) findViewById(R.id.tv_classes);

		graph = (LinearLayout) findViewById(R.id.ll_graph);
		nosign = (LinearLayout) findViewById(R.id.ll_nosign);

		title.setText(item.getTitle().toString());
		time.setText(ConvertDate.millisToString(item.getPublishTime()));
		week.setText(item.getWeek().toString());
		describe.setText(item.getDescribe().toString());
		classes.setText(listToStringName(claList));
		
		graph.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(MissionTeacherDetailActivity.this,
						MissionTeacherDetailGraphActivity.class);
				intent.putExtra("item", item);
				MissionTeacherDetailActivity.this.startActivity(intent);
			}
		});

		nosign.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(MissionTeacherDetailActivity.this,
						MissionTeacherDetailNosignActivity.class);
				// The unsigned screen reads both extras as strings, so the numeric id is converted
				// here.
				intent.putExtra("taskId", String.valueOf(item.getId()));
				intent.putExtra("classesId", listToStringId(claList));
			    MissionTeacherDetailActivity.this.startActivity(intent);
			}
		});

	}

	/**
	 * Joins class names with "、" and puts six spaces after the last one, e.g. names A and B give
	 * "A、B      "; a null or empty list gives "".
	 */
	public static String listToStringName(List<Classes> c) {
		StringBuilder sb = new StringBuilder();
		if (c != null && c.size() > 0) {
			for (int i = 0; i < c.size(); i++) {
				if (i < c.size() - 1) {
					sb.append(c.get(i).getClassesName() + "、");
				} else {
					sb.append(c.get(i).getClassesName() + "      ");
				}
			}
		}
		return sb.toString();
	}

	/**
	 * Joins class ids with commas and no trailing separator, e.g. ids 1 and 2 give "1,2"; a null
	 * or empty list gives "".
	 */
	public static String listToStringId(List<Classes> c) {
		StringBuilder sb = new StringBuilder();
		if (c != null && c.size() > 0) {
			for (int i = 0; i < c.size(); i++) {
				if (i < c.size() - 1) {
					sb.append(c.get(i).getClassesId() + ",");
				} else {
					sb.append(c.get(i).getClassesId());
				}
			}
		}
		return sb.toString();
	}

}
