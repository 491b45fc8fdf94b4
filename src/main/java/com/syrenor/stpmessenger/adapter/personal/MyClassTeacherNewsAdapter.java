/*
 * Reuses the student adapter's binding with the teacher's layout and view ids; nothing else
 * differs.
 */
package com.syrenor.stpmessenger.adapter.personal;

import android.content.Context;

import com.syrenor.stpmessenger.R;

import java.util.List;
import java.util.Map;

/**
 * The teacher's class news: the same rows as the student's, in the teacher's row layout.
 */
public class MyClassTeacherNewsAdapter extends MyClassStudentNewsAdapter {

	public MyClassTeacherNewsAdapter(Context context, List<Map<String, Object>> data) {
		super(context, data, R.layout.item_myclass_teacher_news, R.id.Myclass_Teacher_head, R.id.Myclass_Teacher_name,
				R.id.Myclass_Teacher_time, R.id.Myclass_Teacher_content, R.id.Myclass_Teacher_zan);
	}
}
