/*
 * Shows a teacher's missions for one chosen day, or for no day when the date is "0", in a
 * pull-to-refresh list. It reads from the local database first and asks the server only when the
 * database has no rows. select() starts each query by resetting the paging ids and flags, while
 * onRefresh and onLoadMore ask for newer or older rows after a 2-second delay. onTaskComplete
 * parses every server reply and uses the isRefresh and isLoad flags to replace, prepend to or
 * append to the shared list. Each path ends in onLoad, which stops the list's spinners.
 */
package com.syrenor.stpmessenger.activity.mission;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syrenor.stpmessenger.R;
import com.syrenor.stpmessenger.STPMApplication;
import com.syrenor.stpmessenger.activity.MainActivity;
import com.syrenor.stpmessenger.adapter.mission.MissionTeacherAdapter;
import com.syrenor.stpmessenger.bean.mission.Classes;
import com.syrenor.stpmessenger.bean.mission.MissionTeacher;
import com.syrenor.stpmessenger.constant.AccountRole;
import com.syrenor.stpmessenger.db.DBConnecter;
import com.syrenor.stpmessenger.network.NetWorkRequestType;
import com.syrenor.stpmessenger.service.WebTask;
import com.syrenor.stpmessenger.service.WebTaskListener;
import com.syrenor.stpmessenger.util.AccountInfoSP;
import com.syrenor.stpmessenger.util.ConvertDate;
import com.syrenor.stpmessenger.view.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MissionTeacherFilterResultsActivity extends Activity implements WebTaskListener,
		XListView.IXListViewListener{

	private ImageButton select_calendar,actionbar_back, choose_clear;
	private LinearLayout show_choose,select_course,select_state;
	private TextView choose_calendar,tv_back;
	private String Tag="MissionTeacherFilterResultsActivity";

	private XListView duty;
	/**
	 * Static, so it is shared by every instance of this activity. The adapter holds this same
	 * object, so in-place changes show after notifyDataSetChanged, while assigning a new list
	 * needs a new adapter, as onTaskComplete and select do.
	 */
	private static LinkedList<MissionTeacher> list = new LinkedList<MissionTeacher>();
	private MissionTeacherAdapter adapter;
	/**
	 * lastloadID holds the id of the list's first row and firstloadID that of its last. "0" means
	 * nothing is loaded yet, which onRefresh and onLoadMore test for.
	 */
	private String lastloadID = "0";
	private String firstloadID = "0";
	/**
	 * Either a yyyy-MM-dd date from the picker or "0" for no date filter; it is sent as "time" and
	 * passed to query().
	 */
	private String cur_pdate = "0";

	private Handler mHandler;
	/**
	 * Both false means a fresh select() reply that replaces the list. Only isRefresh means the
	 * reply is prepended; only isLoad means it is appended.
	 */
	private boolean isRefresh = false;
	private boolean isLoad = false;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mission_filter_results);

		actionbar_back=(ImageButton) findViewById(R.id.btn_back);
		tv_back=(TextView) findViewById(R.id.tv_back_title);
		tv_back.setText(R.string.mission_filter);
		actionbar_back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MissionTeacherFilterResultsActivity.this, MainActivity.class);
				startActivity(intent);
				finish();
			}
		});
		tv_back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MissionTeacherFilterResultsActivity.this, MainActivity.class);
				startActivity(intent);
				finish();
			}
		});
		select_course=(LinearLayout)findViewById(R.id.select_course);
		// INVISIBLE hides the course and state filters but keeps their layout space.
		select_course.setVisibility(View.INVISIBLE);

		select_state=(LinearLayout)findViewById(R.id.select_state);
		select_state.setVisibility(View.INVISIBLE);

		select_calendar=(ImageButton) findViewById(R.id.select_calendar);

		show_choose=(LinearLayout) findViewById(R.id.show_choose);
		choose_calendar=(TextView) findViewById(R.id.choose_calendar);
		choose_clear=(ImageButton) findViewById(R.id.choose_clear);
		select_calendar.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(MissionTeacherFilterResultsActivity.this);
				View viewContent = View.inflate(MissionTeacherFilterResultsActivity.this,
						R.layout.actionbar_mission_calendar_date,null);
				final DatePicker datePicker=(DatePicker)viewContent.findViewById(R.id.select_date_picker);
				builder.setView(viewContent);
				// Holds today as of the dialog opening; it seeds the picker, is the reset target
				// for future picks, and is overwritten on confirm.
				final Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(System.currentTimeMillis());  
				datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
						cal.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {
					@Override
							public void onDateChanged(DatePicker dateview, int year, int month,
									int dayOfMonth) {
						// future dates are not allowed; reset to today
						if(isDateAfter(dateview)){
							// Passing this re-registers the same listener, so later changes are
							// still checked.
							dateview.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), 
									cal.get(Calendar.DAY_OF_MONTH), this);
						}

					}
				});
				builder.setTitle("选择查询日期");
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@SuppressLint("NewApi") 
					@Override
					public void onClick(DialogInterface dialog, int which) {
						datePicker.setMaxDate(System.currentTimeMillis());  
						// Sets year, zero-based month and day but keeps the current time of day,
						// which the yyyy-MM-dd format drops.
						cal.set(datePicker.getYear(),datePicker.getMonth(),datePicker.getDayOfMonth());
						SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
						String date = sdf.format(cal.getTime());
						show_choose.setVisibility(View.VISIBLE);
						// The label is the weekday text from ConvertDate followed by the formatted
						// date.
						choose_calendar.setText(ConvertDate.millisToWeek(cal.getTimeInMillis()) + " " + date);
						select(date);
						dialog.cancel();
					}
				});
				builder.create().show();
			}
		});
		choose_clear.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				show_choose.setVisibility(View.GONE);
				// Using "0" as the time clears the date filter and reloads the list.
				select("0");			
			}
		});

		duty=(XListView)findViewById(R.id.mission_filter);
		// Enables pull-up loading; this activity receives onRefresh and onLoadMore.
		duty.setPullLoadEnable(true);
		duty.setXListViewListener(this);
		// Created on the UI thread, so the delayed runnables in onRefresh and onLoadMore run there
		// and can touch the list and adapter.
		mHandler = new Handler();

	}
	@Override
	public void onTaskComplete(int requestCode, Object serverContent) {
		Log.e(Tag, "============== jx"+serverContent);
		LinkedList<MissionTeacher> missions=new LinkedList<MissionTeacher>();
		List<Map<String, Integer>> refreshs=new ArrayList<Map<String, Integer>>();
		List<Integer> refreshDeletes=new ArrayList<Integer>();

		JSONObject jsonObjectPeriod;
		try{
			// Concatenating with "" turns a null reply into the text "null", which is not a JSON
			// object and so lands in the catch.
			jsonObjectPeriod = new JSONObject(serverContent + "");
			JSONObject resultJson = jsonObjectPeriod.getJSONObject("result");
			JSONArray item = resultJson.getJSONArray("item");
			for(int i=0;i<item.length();i++){
				MissionTeacher missionT=new MissionTeacher();
				missionT.setId(item.getJSONObject(i).getInt("content_id"));
				missionT.setDescribe(item.getJSONObject(i).getString("content"));
				// The noSign object carries both the noSign count, stored as done, and the alls
				// total.
				missionT.setDone(item.getJSONObject(i).getJSONObject("noSign").getInt("noSign"));
				missionT.setAll(item.getJSONObject(i).getJSONObject("noSign").getInt("alls"));
				// The subject comes from stored account info, not from the reply.
				missionT.setSubject(AccountInfoSP.getSubjectType(this));
				if(item.getJSONObject(i).getBoolean("question")){
					missionT.setQuestion(1);
				}else{
					missionT.setQuestion(0);
				}
				long strtime=ConvertDate.stringToMillis(item.getJSONObject(i).getString("strtime"));
				missionT.setPublishTime(strtime);
				List<Classes> classes=new ArrayList<Classes>();
				JSONArray classVo = item.getJSONObject(i).getJSONArray("classVo");
				for(int j=0;j<classVo.length();j++){
					Classes classe=new Classes();
					classe.setClassesId(classVo.getJSONObject(j).getInt("classesId")+"");
					classe.setClassesName(classVo.getJSONObject(j).getString("classesName"));
					classes.add(classe);
				}
				// The classes are stored as the list's string form, not as objects.
				missionT.setClasses(classes.toString());
				missionT.setTitle(item.getJSONObject(i).getString("title"));
				String week=ConvertDate.millisToWeek(strtime);
				missionT.setWeek(week);
				missions.add(missionT);
			}
			JSONArray refreshSign = resultJson.getJSONArray("refreshSign");
			for(int i=0;i<refreshSign.length();i++){
				Map<String, Integer> refresh=new HashMap<String, Integer>();
				refresh.put("discussId", refreshSign.getJSONObject(i).getInt("discussId"));
				refresh.put("count", refreshSign.getJSONObject(i).getInt("count"));
				refresh.put("alls", refreshSign.getJSONObject(i).getInt("alls"));
				refreshs.add(refresh);
			}
			JSONArray refreshDelete=resultJson.getJSONArray("refreshDelete");
			for(int i=0;i<refreshDelete.length();i++){
				refreshDeletes.add(refreshDelete.getInt(i));
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
			// A reply that fails to parse is reported as a failed request; the list stays.
			onTaskError(requestCode, e1.getMessage());
			return;
		}


		// Reply to a select() web query. An empty reply leaves both ids at the "0" that select()
		// set.
		if(!isLoad && !isRefresh){
			list=missions;
			adapter = new MissionTeacherAdapter(this, list);
			duty.setAdapter(adapter);
			if(missions.size()>0){
				lastloadID=String.valueOf(list.getFirst().getId());
				firstloadID=String.valueOf(list.getLast().getId());
			}
			isRefresh = false;
			isLoad = false;
		}

		if(!isLoad && isRefresh){
			for(int i=0;i<refreshs.size();i++){
				// Unsigned count is alls minus count; for example alls 30 and count 25 stores 5
				// for that discussId.
				int unsign=refreshs.get(i).get("alls")-refreshs.get(i).get("count");
				updateUnsign(unsign, refreshs.get(i).get("discussId"));
			}
			for(int i=0;i<refreshDeletes.size();i++){
				deleteMission(refreshDeletes.get(i), "teacherMission");
			}
			// select() clears the list, resets both ids and flags, and reloads from the database,
			// or sends a new web request if it is empty. The rows below are then prepended to that
			// reload.
			select(cur_pdate);
			if(missions.size()>0){
				lastloadID=String.valueOf(missions.getFirst().getId());
				list.addAll(0,missions);	
			}
			adapter.notifyDataSetChanged();
		}

		// Appends to the end; firstloadID moves to the reply's last row, so the next load
		// continues past it.
		if(isLoad && !isRefresh){
			if(missions.size()>0){
				firstloadID=String.valueOf(missions.getLast().getId());
			}
			list.addAll(list.size(),missions);	
			adapter.notifyDataSetChanged();
		}
		// Every parsed reply ends here and a failed parse in onTaskError, so the list's refresh and
		// load indicators never stay spinning.
		onLoad();
	}
	@Override
	public void onTaskError(int requestCode, String errorMsg) {
		Log.e(Tag, "============== onTaskError"+requestCode);
		onLoad();
		Toast.makeText(this, R.string.mission_net_exception, Toast.LENGTH_SHORT).show();
	}
	@Override
	public void onTaskTimeUp(int requestCode) {
		onLoad();
		Toast.makeText(this, R.string.mission_net_exception, Toast.LENGTH_SHORT).show();
	}
	@Override
	public void onTaskCanceled(int requestCode) {
		// A cancel only stops the spinners, with no toast.
		onLoad();
	}
	@Override
	public void taskRequst(int requestCode, Object requestContent) {
		onLoad();
	}
	/**
	 * Resets paging, so the database query with firstloadID "0" fetches the first page. If that
	 * page is empty, it sends a web request with every bound at "0". Because both flags are false,
	 * the reply takes onTaskComplete's replace branch.
	 */
	public void select(String pdate){
		firstloadID="0";
		lastloadID="0";
		cur_pdate=pdate;
		isLoad=false;
		isRefresh=false;

		list.clear();
		if(query(firstloadID,cur_pdate).size()>0){
			Log.e(Tag, "============== click date:"+cur_pdate+",from db");
			// The query runs again here; the rows of this second call are the ones added.
			list.addAll(query(firstloadID,cur_pdate));
			lastloadID=String.valueOf(list.getFirst().getId());
			firstloadID=String.valueOf(list.getLast().getId());
			adapter = new MissionTeacherAdapter(this, list);
			duty.setAdapter(adapter);
		}else{
			Log.e(Tag, "============== click date:"+cur_pdate+",from web");
			HashMap<String, String> c = new HashMap<String, String>();
			c.put("userNo", STPMApplication.pInfo.getUserNo());
			c.put("startTime", "0");
			c.put("endTime", "0");
			c.put("taskId", "0");
			c.put("courseId", "0");
			c.put("finalType", "0");
			c.put("time", cur_pdate);
			// The reply arrives in onTaskComplete or in one of the error, timeout or cancel
			// callbacks.
			WebTask.newTask(NetWorkRequestType.MISSION_GET, MissionTeacherFilterResultsActivity.this).execute(new Map[]{c});

		}
	}

	/**
	 * Compares the picked day at 00:00:00 with now. Today gives false because its midnight is
	 * already past; tomorrow gives true.
	 */
	private boolean isDateAfter(DatePicker tempView){
		Calendar mCalendar = Calendar.getInstance();
		Calendar tempCalendar = Calendar.getInstance();

		tempCalendar.set(tempView.getYear(),tempView.getMonth(),tempView.getDayOfMonth(), 0, 0, 0);

		return tempCalendar.after(mCalendar);
	}
	/**
	 * Reads the current user's teacher missions for time, paged by the firstloadId passed in.
	 */
	public LinkedList<MissionTeacher> query(String firstloadId, String time) {
		return DBConnecter.selectMissionTeacher(MissionTeacherFilterResultsActivity.this,STPMApplication.pInfo.getUserNo(),
				AccountRole.teacher,firstloadId, time);
	}
	/**
	 * Stores unsign as the unsigned count for mission pid.
	 */
	public void updateUnsign(int unsign, int pid){
		DBConnecter.updateMissionTeacher(MissionTeacherFilterResultsActivity.this,STPMApplication.pInfo.getUserNo(),
				AccountRole.teacher,unsign, pid);
	}
	/**
	 * Removes mission pid from the table tableName.
	 */
	public void deleteMission(int pid, String tableName){
		DBConnecter.deleteMission(MissionTeacherFilterResultsActivity.this,STPMApplication.pInfo.getUserNo(),
				AccountRole.teacher,pid,tableName);
	}

	@Override
	public void onRefresh() {
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {

				Log.e(Tag, "============== refresh");
				// Nothing loaded yet: the refresh is the first load, as select() does it.
				if ("0".equals(lastloadID)) {
					select(cur_pdate);
					onLoad();
					return;
				}
				// The newest shown id bounds the request; taskId joins both bounds, for example
				// "12,40" when firstloadID is 12 and lastloadID is 40.
				HashMap<String, String> paramR = new HashMap<String, String>();
				paramR.put("userNo", STPMApplication.pInfo.getUserNo());
				paramR.put("endTime", lastloadID);
				paramR.put("startTime", "0");
				paramR.put("taskId",firstloadID+","+lastloadID);
				paramR.put("courseId", "0");
				paramR.put("finalType", "0");
				paramR.put("time", cur_pdate);
				WebTask.newTask(NetWorkRequestType.MISSION_GET, MissionTeacherFilterResultsActivity.this).execute(new Map[]{paramR});
				// The flags are set after the request starts; onTaskComplete reads them to choose
				// the prepend branch.
				isRefresh = true;
				isLoad = false;
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {

				// Nothing loaded yet: the load is the first load, as select() does it.
				if ("0".equals(lastloadID)) {
					select(cur_pdate);
					onLoad();
					return;
				}
				// The database comes first. If rows exist past firstloadID, they are appended
				// without a web call.
				if(query(firstloadID,cur_pdate).size()>0){
					Log.e(Tag, "============== db load");
					list.addAll(query(firstloadID,cur_pdate));	
					// The query is evaluated with the old firstloadID before the assignment, so it
					// returns the page just appended; its last id becomes the new bound.
					firstloadID=String.valueOf(query(firstloadID,cur_pdate).getLast().getId());
					adapter.notifyDataSetChanged();
					onLoad();
				}else{
					Log.e(Tag, "============== web load");
					HashMap<String, String> paramL = new HashMap<String, String>();
					paramL.put("userNo", String.valueOf(STPMApplication.pInfo.getUserNo()));
					paramL.put("endTime", "0");
					// The oldest shown id bounds the request, so the server returns rows past the
					// end of the list.
					paramL.put("startTime", firstloadID);
					paramL.put("taskId", "0");
					paramL.put("courseId", "0");
					paramL.put("finalType", "0");
					paramL.put("time", cur_pdate);
					WebTask.newTask(NetWorkRequestType.MISSION_GET, MissionTeacherFilterResultsActivity.this).execute(new Map[]{paramL});
				}
				// Set on both paths, so after a database page isLoad is true as well.
				isRefresh = false;
				isLoad = true;
			}
		}, 2000);
	}


	/**
	 * Stops both indicators and sets the last-refresh label to a fixed text.
	 */
	private void onLoad() {
		duty.stopRefresh();
		duty.stopLoadMore();
		duty.setRefreshTime("刚刚");
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			finish();
		}

		return super.onKeyDown(keyCode, event);
	}


}
