/*
 * Binds a list of MissionTeacher rows for the teacher view and opens the detail screen when a row
 * is clicked. Each row shows week, title, description, total and completed counts, and how long
 * ago the mission was published, with no network or database work.
 */
package com.syrenor.stpmessenger.adapter.mission;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrenor.stpmessenger.R;
import com.syrenor.stpmessenger.activity.mission.MissionTeacherDetailActivity;
import com.syrenor.stpmessenger.bean.mission.MissionTeacher;
import com.syrenor.stpmessenger.util.ConvertDate;

import java.util.List;

public class MissionTeacherAdapter extends BaseAdapter {
	/**
	 * Backing list, shared with the caller; counts, rows and clicks read it by position.
	 */
	private List<MissionTeacher> list;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Holds only the holder of the row being bound and is reset on each call.
	 */
	private ViewHolder holder;

	public MissionTeacherAdapter(Context context, List<MissionTeacher> list) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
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
		// The id equals the position, so it changes when the list is reordered.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_mission_teacher, null);
			holder.week = (TextView) convertView.findViewById(R.id.tv_week);
			holder.time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.describe = (TextView) convertView.findViewById(R.id.tv_describe);
			holder.isCompleted = (ImageView) convertView.findViewById(R.id.iv_mission_curve);
			holder.all = (TextView) convertView.findViewById(R.id.tv_total_number);
			holder.done = (TextView) convertView.findViewById(R.id.tv_complete_number);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final MissionTeacher mission = list.get(position);
		holder.week.setText(mission.getWeek());
		// The time from publishing until now is worked out at bind time, so the text updates only
		// when the row is rebound.
		holder.time.setText(ConvertDate.twoDateDistance(mission.getPublishTime(),
				System.currentTimeMillis()));
		holder.title.setText(mission.getTitle());
		holder.describe.setText(mission.getDescribe());
		// The counts are turned into strings first, because setText with an int would be taken as
		// a string resource id.
		holder.all.setText(mission.getAll() + "");
		holder.done.setText(mission.getDone() + "");

		// Only question 1 shows the mark; 0 or any other value hides it.
		if (mission.getQuestion() == 1) {
			holder.isCompleted.setVisibility(View.VISIBLE);
		} else {
			holder.isCompleted.setVisibility(View.INVISIBLE);
		}

		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(context, MissionTeacherDetailActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// The item is read from the list again at click time and must be Serializable or
				// Parcelable for putExtra.
				intent.putExtra("item", list.get(position));
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * The private all and done fields are still set from getView, because an outer class can
	 * access a nested class's private members.
	 */
	public final class ViewHolder {
		/** 星期 */
		public TextView week;
		/** 时间 */
		public TextView time;
		/** 标题 */
		public TextView title;
		/** 任务描述 */
		public TextView describe;
		/** 应完成 */
		private TextView all;
		/** 已完成 */
		private TextView done;
		public ImageView isCompleted;
	}

}
