/*
 * The check states live in a static map keyed by row index, replaced by each new adapter and
 * reached through getIsSelected. getView only reads the map, so a change made there shows once the
 * list is redrawn.
 */
package com.syrenor.stpmessenger.adapter.mission;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.syrenor.stpmessenger.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 发布作业时的发送对象（班级）列表，每行一个勾选框。勾选状态按行号存在静态表里，发布界面读写它。
 */
public class TaskTeacherPublishAdapter extends BaseAdapter {
	/**
	 * Shared by all instances; the rows of the most recently built adapter define its keys.
	 */
	private static HashMap<Integer, Boolean> isSelected;
	private ArrayList<String> list;
	private LayoutInflater inflater;

	public TaskTeacherPublishAdapter(ArrayList<String> list, Context context) {
		this.list = list;
		inflater = LayoutInflater.from(context);
		// Every row is put in as false, so the map starts with one unchecked entry per row.
		isSelected = new HashMap<Integer, Boolean>();
		for (int i = 0; i < list.size(); i++) {
			isSelected.put(i, false);
		}
	}

	/**
	 * Returns the live map, not a copy, so writes to it change what the next getView draws.
	 */
	public static HashMap<Integer, Boolean> getIsSelected() {
		return isSelected;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.task_teacher_listview_item, null);
			holder.name = (TextView) convertView.findViewById(R.id.item_act_publish_class);
			holder.cb = (CheckBox) convertView.findViewById(R.id.listcb);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(list.get(position));
		// A missing or null entry draws as unchecked rather than failing on unboxing.
		holder.cb.setChecked(Boolean.TRUE.equals(isSelected.get(position)));
		return convertView;
	}

	public static class ViewHolder {
		/** 班级名称 */
		public TextView name;
		/** 是否发送给该班 */
		public CheckBox cb;
	}
}
