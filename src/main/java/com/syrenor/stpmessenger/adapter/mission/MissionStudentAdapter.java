/*
 * Binds a list of MissionStudent rows for the student view; a row click marks an unread mission
 * read and opens its detail screen. For an unread mission, the click writes the read state to the
 * database and to the item, redraws the list, and starts a STUDOTASK WebTask with this adapter as
 * listener. Every click also replaces the handler field. onTaskComplete posts code 291 to that
 * handler when the server answers with a true result; the other callbacks only log or do nothing.
 */
package com.syrenor.stpmessenger.adapter.mission;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrenor.stpmessenger.R;
import com.syrenor.stpmessenger.STPMApplication;
import com.syrenor.stpmessenger.activity.mission.MissionStudentDetailActivity;
import com.syrenor.stpmessenger.bean.mission.MissionStudent;
import com.syrenor.stpmessenger.constant.AccountRole;
import com.syrenor.stpmessenger.constant.Cons;
import com.syrenor.stpmessenger.db.DBConnecter;
import com.syrenor.stpmessenger.network.NetWorkRequestType;
import com.syrenor.stpmessenger.service.WebTask;
import com.syrenor.stpmessenger.service.WebTaskListener;
import com.syrenor.stpmessenger.util.ConvertDate;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 学生 任务适配器
 */
@SuppressLint("HandlerLeak")
public class MissionStudentAdapter extends BaseAdapter  implements WebTaskListener  {
	/**
	 * Backing list, shared with the caller; row clicks change the read flag of its items in place.
	 */
	private List<MissionStudent> list;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Holds only the holder of the row being bound and is reset on every getView call.
	 */
	private ViewHolder holder;
	/**
	 * Set on every row click, before the detail screen starts. onTaskComplete posts to it, so it
	 * depends on a click having happened first.
	 */
	private Handler handler;

	public MissionStudentAdapter(Context context, List<MissionStudent> list) {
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			// Only a newly inflated row gets its views looked up; recycled rows carry the holder
			// in their tag.
			convertView = inflater.inflate(R.layout.item_mission_student, null);
			holder.subject = (TextView) convertView.findViewById(R.id.tv_subject);
			holder.week = (TextView) convertView.findViewById(R.id.tv_week);
			holder.time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.isNew = (ImageView) convertView.findViewById(R.id.iv_new);
			holder.title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.describe = (TextView) convertView.findViewById(R.id.tv_describe);
			holder.isCompleted = (ImageView) convertView.findViewById(R.id.iv_mission_curve);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final MissionStudent mission = list.get(position);
		holder.subject.setText(mission.getSubject());
		// The subject background is picked by remainder; with six backgrounds, subject id 13 uses
		// entry 1.
		holder.subject.setBackgroundResource(Cons.SUBJECTBG[mission.getSubjectId() % Cons.SUBJECTBG.length]);
		holder.week.setText(mission.getWeek());
		holder.time.setText(ConvertDate.millisToString(mission.getPublishTime()));
		// isNew 0 shows the unread badge; any other value hides it.
		if (mission.getIsNew() == 0) {
			holder.isNew.setVisibility(View.VISIBLE);
		} else {
			holder.isNew.setVisibility(View.INVISIBLE);
		}
		holder.title.setText(mission.getTitle());
		holder.describe.setText(mission.getDescribe());

		// A non-zero done value shows the mark and sets its curve_icon background on each bind;
		// done 0 hides it.
		if (mission.getDone() == 0) {
			holder.isCompleted.setVisibility(View.INVISIBLE);
		} else {
			holder.isCompleted.setVisibility(View.VISIBLE);
			holder.isCompleted.setBackgroundResource(R.drawable.curve_icon);
		}

		convertView.setOnClickListener(new View.OnClickListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onClick(View v) {
				// Report a new mission as read, and mark it read in the database and in memory; the
				// list is redrawn, so the badge goes at once.
				if (mission.getIsNew() == 0) {
					DBConnecter.updateMissionStudent(context, STPMApplication.pInfo.getUserNo(),
							AccountRole.student, mission.getId());
					mission.setIsNew(1);
					notifyDataSetChanged();
					HashMap<String, String> param = new HashMap<String, String>();
					// The request's userNo value comes from the profile's getId, while the
					// database call above uses getUserNo.
					param.put("userNo", String.valueOf(STPMApplication.pInfo.getId()));
					param.put("taskId", String.valueOf(mission.getId()));
					// The request is sent only for unread missions, so reopening a read mission
					// makes no network call.
					WebTask.newTask(NetWorkRequestType.STUDOTASK, MissionStudentAdapter.this).execute(param);
				}

				// Made on the UI thread during the click, so messages are handled there. Its
				// switch has only a default branch, so every code goes on to the base handler.
				handler = new Handler() {

					@Override
					public void handleMessage(Message msg) {
						switch (msg.what) {

						default:
							break;
						}
						super.handleMessage(msg);
					}

				};

				Intent intent = new Intent(context, MissionStudentDetailActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// The item is read from the list again at click time and must be Serializable or
				// Parcelable; the screen is started without asking for a result.
				intent.putExtra("item", list.get(position));
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	public final class ViewHolder {
		/** 科目 */
		public TextView subject;
		/** 星期 */
		public TextView week;
		/** 时间 */
		public TextView time;
		/** 是否新 */
		public ImageView isNew;
		/** 标题 */
		public TextView title;
		/** 任务描述 */
		public TextView describe;
		public ImageView isCompleted;
	}

	@Override
	public void onTaskComplete(int taskId, Object result) {
		Log.e("aaaaaaaaaaaaaaaaa", "aaaaa" + result);
		JSONObject json;
		try {
			// The result's string form is parsed as JSON. A missing or non-boolean "result" key
			// throws JSONException, which is only printed.
			json = new JSONObject(result + "");

			Boolean resultsuccess = json.getBoolean("result");
			Log.e("onTaskComplete", resultsuccess + "");
			// Only a true result posts a message; false posts nothing.
			if (resultsuccess) {
				handler.sendEmptyMessage(291);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onTaskError(int taskId, String errorMsg) {
		// Errors are only logged; timeouts and cancellation do nothing.
		Log.e("onTaskError", "onTaskError");
	}

	@Override
	public void onTaskTimeUp(int taskId) {
		  
	}

	@Override
	public void onTaskCanceled(int taskId) {
		 
	}

	@Override
	public void taskRequst(int taskId, Object message) {

	}

}
