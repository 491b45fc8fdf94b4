/*
 * Binds IntegralBean rows in list order, so ranks follow whatever order the caller sorted the list
 * into.
 */
package com.syrenor.stpmessenger.adapter.personal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syrenor.stpmessenger.R;
import com.syrenor.stpmessenger.bean.IntegralBean;

import java.util.List;

/**
 * The integral ranking: the rank (the row in the sorted list, from 1), the name and the integral.
 */
public class PersonTeacherIntegralAdapter extends BaseAdapter {
	private List<IntegralBean> datas;
	private Context context;

	public PersonTeacherIntegralAdapter(List<IntegralBean> datas, Context context) {
		this.datas = datas;
		this.context = context;
	}

	@Override
	public int getCount() {
		// Counts every entry of datas; the list is kept as given, so changes to it show after a
		// redraw.
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Row 0 shows rank 1. Equal integrals still get consecutive ranks, since the rank is only
		// the position plus one.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.avtivity_personal_teacher_integral_list, null);
		}
		((TextView) convertView.findViewById(R.id.teacher_integral_code)).setText(String.valueOf(position + 1));
		((TextView) convertView.findViewById(R.id.teacher_integral_name)).setText(datas.get(position).getName());
		((TextView) convertView.findViewById(R.id.teacher_integral_number_one)).setText(datas.get(position).getIntegral());
		return convertView;
	}
}
