/*
 * Binds a list of MissionPatriarch rows and lets the parent open a mission or sign it. getView
 * fills each recycled row and opens the detail screen for a result when the row is clicked. A sign
 * click shows the shared progress dialog, starts a MISSION_SIGN WebTask with this adapter as
 * listener, and installs a fresh handler. The WebTask callbacks dismiss the dialog and post a code
 * to that handler, which updates the database and the in-memory mission and redraws the list. The
 * handler field is set only by a sign click, so the callbacks rely on one having happened first.
 */
package com.syrenor.stpmessenger.adapter.mission;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.syrenor.stpmessenger.R;
import com.syrenor.stpmessenger.STPMApplication;
import com.syrenor.stpmessenger.activity.mission.MissionPatriarchDetailActivity;
import com.syrenor.stpmessenger.bean.mission.MissionPatriarch;
import com.syrenor.stpmessenger.constant.AccountRole;
import com.syrenor.stpmessenger.constant.Cons;
import com.syrenor.stpmessenger.db.DBConnecter;
import com.syrenor.stpmessenger.fragment.MissionPatriarchFragment;
import com.syrenor.stpmessenger.network.NetWorkRequestType;
import com.syrenor.stpmessenger.service.WebTask;
import com.syrenor.stpmessenger.service.WebTaskListener;
import com.syrenor.stpmessenger.util.AccountInfoSP;
import com.syrenor.stpmessenger.util.ConvertDate;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * List adapter for the parent's missions. The sign button sends MISSION_SIGN. The task callbacks
 * pass the result on as message codes to the handler made in the last sign click: 291 success, 290
 * refused by the server, 289 error or timeout.
 */
public class MissionPatriarchAdapter extends BaseAdapter implements WebTaskListener {
	/**
	 * Backing list, shared with the caller. Rows, counts and the detail intent all read it by
	 * position, and sign results change its items in place.
	 */
	private List<MissionPatriarch> list;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Holds only the holder of the row being bound; it is reset on each getView call, so it keeps
	 * no state between calls.
	 */
	private ViewHolder holder;
	/**
	 * Set only by the three-argument constructor. When it is non-null, it starts the detail screen
	 * instead of the context doing so.
	 */
	private MissionPatriarchFragment fragment;
	/**
	 * Created lazily in getView and shown by a sign click; each task callback dismisses it if it
	 * is showing.
	 */
	private ProgressDialog sDialog;
	/**
	 * Replaced on every sign-button click; the task callbacks post result codes to whichever
	 * handler was made last.
	 */
	private Handler handler;

	/**
	 * With this constructor the context must be an Activity, because a row click casts it to one
	 * to start the detail screen.
	 */
	public MissionPatriarchAdapter(Context context, List<MissionPatriarch> list) {
		this.context = context;
		this.list = list;
		this.inflater = LayoutInflater.from(context);
	}

	public MissionPatriarchAdapter(Context context, List<MissionPatriarch> list, MissionPatriarchFragment fragment) {
		this.context = context;
		this.list = list;
		this.inflater = LayoutInflater.from(context);
		this.fragment = fragment;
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
		// The id is just the position, so it shifts when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated with a null parent, so the root layout params from the XML are not resolved
			// against the list.
			convertView = inflater.inflate(R.layout.item_mission_patriarch, null);
			holder.subject = (TextView) convertView.findViewById(R.id.tv_subject);
			holder.week = (TextView) convertView.findViewById(R.id.tv_week);
			holder.time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.isNew = (ImageView) convertView.findViewById(R.id.iv_new);
			holder.title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.describe = (TextView) convertView.findViewById(R.id.tv_describe);
			holder.signed = (Button) convertView.findViewById(R.id.btn_signed);
			holder.isCompleted = (ImageView) convertView.findViewById(R.id.iv_mission_curve);
			convertView.setTag(holder);
		} else {
			// A recycled row reuses the views found when it was first inflated, which skips the
			// findViewById lookups.
			holder = (ViewHolder) convertView.getTag();
		}

		final MissionPatriarch mission = list.get(position);
		holder.subject.setText(mission.getSubject());
		// The subject id picks a background by remainder, so ids past the end of the array wrap
		// around; with six backgrounds, id 8 uses entry 2.
		holder.subject.setBackgroundResource(Cons.SUBJECTBG[mission.getSubjectId() % Cons.SUBJECTBG.length]);
		holder.week.setText(mission.getWeek());
		holder.time.setText(ConvertDate.millisToString(mission.getPublishTime()));
		// isNew 0 marks an unread mission and shows the badge; any other value hides it.
		if (mission.getIsNew() == 0) {
			holder.isNew.setVisibility(View.VISIBLE);
		} else {
			holder.isNew.setVisibility(View.INVISIBLE);
		}
		holder.title.setText(mission.getTitle());
		holder.describe.setText(mission.getDescribe());
		// Any non-zero done value shows the completion mark; 0 hides it.
		if (mission.getDone() == 0) {
			holder.isCompleted.setVisibility(View.INVISIBLE);
		} else {
			holder.isCompleted.setVisibility(View.VISIBLE);
		}
		// These three checks run in order and the last match wins. A signed mission ("1") shows
		// the signed label on gray even when complete is 0. Complete 1 with isSign "0" shows the
		// active sign button. Complete 0 and unsigned shows a gray sign button.
		if(mission.getComplete()==0){
			holder.signed.setText("签   字");
			holder.signed.setBackgroundResource(R.drawable.btn_gray_roundrect_normal);
		}
		if("0".equals(mission.getIsSign())&&1==mission.getComplete()){
			holder.signed.setText("签   字");
			holder.signed.setBackgroundResource(R.drawable.btn_mission_unsign);
		}
		if("1".equals(mission.getIsSign())){
			holder.signed.setText("已签字");
			holder.signed.setBackgroundResource(R.drawable.btn_gray_roundrect_normal);
		}

		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mission.getIsNew() == 0) {
					DBConnecter.updateMissionPatriarch(context, STPMApplication.pInfo.getUserNo(),
							AccountRole.parent, 1, mission.getId(), 0);
					// Only the in-memory flag changes here, with no redraw, so the badge goes away
					// when the row is next bound.
					mission.setIsNew(1);
				}
				Intent intent = new Intent(context, MissionPatriarchDetailActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// The item is taken from the list again at click time, so it is whatever object
				// now sits at this position; it must be Serializable or Parcelable for putExtra.
				intent.putExtra("item", list.get(position));
				intent.putExtra("position", position);
				// Request code 0 is used either way; the result goes to the fragment's or the
				// activity's onActivityResult.
				if (fragment == null) {
					((Activity) context).startActivityForResult(intent, 0);
				} else {
					fragment.startActivityForResult(intent, 0);
				}

			}
		});

		// One dialog per adapter, so a row bound during a sign request keeps the shown one.
		if (sDialog == null) {
			sDialog = new ProgressDialog(context);
		}
		sDialog.setMessage(context.getResources().getString(R.string.dialog_signing));
		// Not cancelable, so the dialog stays until a task callback dismisses it.
		sDialog.setCancelable(false);
		holder.signed.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Only a completed, not yet signed mission can be signed
				if(1==mission.getComplete() && "0".equals(mission.getIsSign())){
					if (sDialog != null && !sDialog.isShowing()) {
						sDialog.show();
					}
					HashMap<String, String> param = new HashMap<String, String>();
					param.put("userId", AccountInfoSP.getStuId(context));
					param.put("taskId",String.valueOf(mission.getId()));
					WebTask.newTask(NetWorkRequestType.MISSION_SIGN, MissionPatriarchAdapter.this)
							.execute(param);
				}
				// Built even when the click sends no request. It is created on the UI thread, so
				// handleMessage runs there and may touch views and show toasts.
				handler = new Handler() {

					@Override
					public void handleMessage(Message msg) {
						if (msg.what == 291) {
							// On success the mission is marked read and signed, in the database
							// and in memory, before the redraw, so the row rebinds with the signed
							// label.
							DBConnecter.updateMissionPatriarch(context, STPMApplication.pInfo.getUserNo(),
									AccountRole.parent, 1, mission.getId(), 0);
							DBConnecter.updateMissionSign(context, STPMApplication.pInfo.getUserNo(), AccountRole.parent, "1",
									String.valueOf(mission.getId()), "0");
							mission.setIsNew(1);
							mission.setIsSign("1");

							notifyDataSetChanged();
						} else if (msg.what == 290) {
							Toast.makeText(context, "签字失败", Toast.LENGTH_SHORT).show();
						} else if (msg.what == 289) {
							Toast.makeText(context, "网络不稳定，稍后请重新签字", Toast.LENGTH_SHORT).show();
						}
						super.handleMessage(msg);
					}

				};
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
		/** 签字 */
		public Button signed;
		public ImageView isCompleted;
	}

	

	@Override
	public void onTaskComplete(int taskId, Object result) {
		Log.e("onTaskComplete", result + "");
		if (sDialog.isShowing()) {
			sDialog.dismiss();
		}
		JSONObject json;
		try {
			// The result's string form is parsed as JSON. A missing or non-boolean "result" key
			// throws JSONException, which is only printed, so no message is sent: the row stays
			// unsigned and the dialog is already gone.
			json = new JSONObject(result + "");
			// getBoolean also accepts the strings "true" and "false".
			Boolean resultsuccess = json.getBoolean("result");
			Log.e("onTaskComplete", resultsuccess + "");
			if (resultsuccess) {
				handler.sendEmptyMessage(291);
			} else {
				handler.sendEmptyMessage(290);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onTaskError(int taskId, String errorMsg) {
		Log.e("onTaskComplete", errorMsg + "");
		if (sDialog != null) {
			if (sDialog.isShowing()) {
				sDialog.dismiss();
			}
		}
		// Errors and timeouts share code 289 and the same retry toast.
		handler.sendEmptyMessage(289);
	}

	@Override
	public void onTaskTimeUp(int taskId) {
		Log.e("onTaskComplete", taskId + "");
		if (sDialog != null) {
			if (sDialog.isShowing()) {
				sDialog.dismiss();
			}
		}
		handler.sendEmptyMessage(289);
	}

	@Override
	public void onTaskCanceled(int taskId) {
	}

	@Override
	public void taskRequst(int taskId, Object message) {

	}

}
