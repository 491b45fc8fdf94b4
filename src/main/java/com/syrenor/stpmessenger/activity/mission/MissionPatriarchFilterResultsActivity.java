/*
 * A filter screen for a parent's mission list. It narrows the list by course, completion state and
 * a single past date, showing rows from the local database when any match and otherwise fetching
 * them with a MISSION_GET request. Every filter change goes through select(), which resets the
 * paging ids and the isRefresh/isLoad flags. onTaskComplete() then reads those flags to decide
 * whether a reply replaces the list, goes on top of it as a refresh, or is appended as the next
 * page. Pull-to-refresh and load-more run two seconds after the gesture and use the ids of the
 * list's head and tail as paging cursors.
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
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.DatePicker;
import android.widget.DatePicker.OnDateChangedListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syrenor.stpmessenger.R;
import com.syrenor.stpmessenger.STPMApplication;
import com.syrenor.stpmessenger.activity.MainActivity;
import com.syrenor.stpmessenger.adapter.mission.MissionPatriarchAdapter;
import com.syrenor.stpmessenger.bean.mission.MissionPatriarch;
import com.syrenor.stpmessenger.bean.mission.Subject;
import com.syrenor.stpmessenger.constant.AccountRole;
import com.syrenor.stpmessenger.db.DBConnecter;
import com.syrenor.stpmessenger.network.NetWorkRequestType;
import com.syrenor.stpmessenger.service.WebTask;
import com.syrenor.stpmessenger.service.WebTaskListener;
import com.syrenor.stpmessenger.util.AccountInfoSP;
import com.syrenor.stpmessenger.util.ConvertDate;
import com.syrenor.stpmessenger.view.PopMenuMission;
import com.syrenor.stpmessenger.view.XListView;
import com.syrenor.stpmessenger.view.XListView.IXListViewListener;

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

public class MissionPatriarchFilterResultsActivity extends Activity
                                      implements WebTaskListener, IXListViewListener {
	private String Tag = "MissionPatriarchFilterResultsActivity";
	private TextView tv_back;
	private ImageButton actionbar_back;
	private XListView duty;
	private MissionPatriarchAdapter adapter;
	/**
	 * The list behind the adapter. Being static, it lives on the class, not on one activity
	 * instance; select() clears it and a first MISSION_GET reply replaces it.
	 */
	private static LinkedList<MissionPatriarch> list = new LinkedList<MissionPatriarch>();
	private Handler mHandler;
	
	private PopMenuMission popCourse = null;
	private PopMenuMission popState = null;
	/**
	 * Stays null until the first STUDENTCOURSE reply. Index 0 is always the added "all" entry with
	 * id 0, so menu positions line up with this list.
	 */
	private ArrayList<Subject> subjects;
	private TextView course_name,state_name;
	private LinearLayout select_course,select_state;
	/**
	 * Guards against a second STUDENTCOURSE request while one is pending. It is cleared when the
	 * request starts and set again on completion or error.
	 */
	private boolean popCourseisDone = true;
	
	/**
	 * lastloadID holds the id of the list's head and firstloadID the id of its tail. "0" means
	 * nothing is loaded yet, which makes refresh and load-more fall back to select().
	 */
	private String lastloadID = "0", firstloadID = "0";
	/**
	 * The current course id, completion index and date ("yyyy-MM-dd", or "0" for no date). Each
	 * menu passes along the other two so that only one filter changes at a time.
	 */
	private String cur_type = "0", cur_pdate = "0", cur_status = "0";
	/**
	 * Tells onTaskComplete() what a MISSION_GET reply belongs to: both false means a first load,
	 * isRefresh means pull-to-refresh, and isLoad means load-more.
	 */
	private boolean isRefresh = false;
	private boolean isLoad = false;
	
	private LinearLayout show_choose;
	private TextView choose_calendar;
	private ImageButton select_calendar,choose_clear;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mission_filter_results);
		actionbar_back= (ImageButton) findViewById(R.id.btn_back);
		tv_back = (TextView) findViewById(R.id.tv_back_title);
		tv_back.setText(R.string.mission_filter);
		// The title button and the title text both open MainActivity and close this screen, the
		// same as the hardware back key.
		actionbar_back.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(MissionPatriarchFilterResultsActivity.this, 
						MainActivity.class);
				startActivity(intent);
				MissionPatriarchFilterResultsActivity.this.finish();
			}
		});
		tv_back.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(MissionPatriarchFilterResultsActivity.this, 
						MainActivity.class);
				startActivity(intent);
				MissionPatriarchFilterResultsActivity.this.finish();
			}
		});
		
		course_name = (TextView) findViewById(R.id.course_name);
 		popCourse = new PopMenuMission(MissionPatriarchFilterResultsActivity.this);
		popCourse.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The chosen subject's numeric id becomes the course filter. Position 0 sends id
				// 0, the same value cur_type starts with.
				select(String.valueOf(subjects.get(position).getSubjectId()),cur_status,cur_pdate);
				popCourse.dismiss();
				// Picking the first entry restores the default heading instead of showing that
				// entry's name.
				if(position == 0){
					course_name.setText("科目");
				}else{
					course_name.setText(subjects.get(position).getSubjectName());
				}
			}
		});
		select_course = (LinearLayout) findViewById(R.id.select_course);
		select_course.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View viewC) {
				// When the subjects are already loaded, the menu opens at once. Otherwise one
				// STUDENTCOURSE request is sent and the menu opens showing its loading view.
				if(subjects != null){
					popCourse.loading.setVisibility(View.INVISIBLE);
					popCourse.error.setVisibility(View.INVISIBLE);
				}else{
					if(popCourseisDone){
						popCourseisDone = false;
						popCourse.loading.setVisibility(View.VISIBLE);
						popCourse.error.setVisibility(View.INVISIBLE);
						HashMap<String, String> param = new HashMap<String, String>();
						param.put("course", AccountInfoSP.getStuNo(MissionPatriarchFilterResultsActivity.this));
						WebTask.newTask(NetWorkRequestType.STUDENTCOURSE, MissionPatriarchFilterResultsActivity.this)
						      .execute(new Map[]{param});
					}
				}
			    // The menu opens in every case. Before the subjects arrive it shows the loading or
			    // error view, and popInit() fills it later.
			    popCourse.showAsDropDown(viewC);
			}
		});
		
		state_name = (TextView) findViewById(R.id.state_name);
		// The completion menu's position is sent as the status filter, so the order of this array
		// fixes the codes: 0, 1 and 2.
		final String[] states = new String[]{"全部","已完成","未完成"};
 		popState = new PopMenuMission(MissionPatriarchFilterResultsActivity.this);
		popState.addItems(states);
		popState.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				select(cur_type,String.valueOf(position),cur_pdate);
				popState.dismiss();
				if(position == 0){
					state_name.setText("完成情况");
				}else{
					state_name.setText(states[position]);
				}
			}
		});
		select_state = (LinearLayout) findViewById(R.id.select_state);
		select_state.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View viewS) {
			    popState.showAsDropDown(viewS);
			}
		});
		
		select_calendar = (ImageButton) findViewById(R.id.select_calendar);
		show_choose = (LinearLayout) findViewById(R.id.show_choose);
		choose_calendar = (TextView) findViewById(R.id.choose_calendar);
		choose_clear = (ImageButton) findViewById(R.id.choose_clear);
		select_calendar.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				/* 创建一个Builder对象*/
				AlertDialog.Builder builder = new AlertDialog.Builder(MissionPatriarchFilterResultsActivity.this);
				/* 创建一个View，用于在AlertDialog中显示日期选择*/
				View viewC = View.inflate(MissionPatriarchFilterResultsActivity.this, R.layout.
						actionbar_mission_calendar_date, null);
				/* 连接到我们的新的View*/
				final DatePicker datePicker = (DatePicker) viewC.
						         findViewById(R.id.select_date_picker);
				builder.setView(viewC);
				
				// 初始化为当前日期，不允许选择未来日期
				final Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(System.currentTimeMillis());
				// The listener below snaps the picker back to today whenever isDateAfter() reports
				// a future day, so only today or earlier can stay selected.
				datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), 
						            cal.get(Calendar.DAY_OF_MONTH), new OnDateChangedListener() {
					@Override
					public void onDateChanged(DatePicker dateview, int year,
							int monthOfYear, int dayOfMonth) {
						if(isDateAfter(dateview)){
							// Passing this same listener again keeps the check active after the
							// reset.
							dateview.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), 
									            cal.get(Calendar.DAY_OF_MONTH), this);
						}
					}
				});
				builder.setTitle("选择查询日期");
				
				/* 设置AlertDialog的确定按钮*/
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
				{
					@SuppressLint("NewApi")
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// Caps the picker at the present moment when confirming, before the date
						// is read.
						datePicker.setMaxDate(System.currentTimeMillis());
						// Only the date fields are replaced, so cal keeps the time of day at which
						// the dialog opened. The formatted date below ignores the time.
						cal.set(datePicker.getYear(), 
								datePicker.getMonth(), datePicker.getDayOfMonth());
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		                String date = sdf.format(cal.getTime());
		                show_choose.setVisibility(View.VISIBLE);
		                // The banner shows the weekday from ConvertDate.millisToWeek followed by
		                // the date, e.g. "<weekday> 2024-03-05".
		                choose_calendar.setText(ConvertDate.millisToWeek(cal.getTimeInMillis())+
		                		                " "+date);
		                // The date string becomes the time filter and goes both to the local query
		                // and to the server as "time".
		                select(cur_type,cur_status,date);
			            dialog.cancel();
					}
				});
				/* 创建一个AlertDialog */
				AlertDialog dateDialog = builder.create();
				/* 显示Dialog */
				dateDialog.show();
			}
		});
		
		choose_clear.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) {
				show_choose.setVisibility(View.GONE);
				// "0" is the value meaning no date filter, the same as cur_pdate's starting value.
				select(cur_type,cur_status,"0");
			}
		});
		
		duty = (XListView) findViewById(R.id.mission_filter);
		// Load-more is on from the start. Both gestures call back into onRefresh() and
		// onLoadMore() through this activity.
		duty.setPullLoadEnable(true);
		duty.setXListViewListener(this);
		mHandler = new Handler();
	}

	@Override
	public void onTaskComplete(int reqCode, Object retObj) {
		if(reqCode == NetWorkRequestType.STUDENTCOURSE){
			// A new list is built on every reply, so a reply that fails to parse still leaves the
			// "all" entry in place and the menu usable.
			subjects = new ArrayList<Subject>();
			subjects.add(new Subject(0,"全部"));
			try {
				JSONObject jsonSubject = new JSONObject(""+retObj);
				JSONArray result = jsonSubject.getJSONArray("result");
				for(int i=0; i<result.length(); i++){
					Subject subject = new Subject();
					subject.setSubjectId(result.getJSONObject(i).getInt("classesId"));
					subject.setSubjectName(result.getJSONObject(i).getString("classesName"));
					subjects.add(subject);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Once subjects is non-null, later taps on the course selector open the menu directly
			// with no new request.
			popInit(subjects);
			popCourseisDone = true;
		}else if(reqCode == NetWorkRequestType.MISSION_GET){
			Log.e(Tag,"============== jx"+retObj);
			LinkedList<MissionPatriarch> missions = new LinkedList<MissionPatriarch>();
			List<Integer> refreshSigns = new ArrayList<Integer>();
			List<Integer> discussIds = new ArrayList<Integer>();
			List<Integer> refreshDeletes = new ArrayList<Integer>();
			try {
				// Each item yields one MissionPatriarch. Alongside the items, the reply carries
				// three id arrays used only by the refresh branch.
				JSONObject jsonObject = new JSONObject(""+retObj);
				JSONObject resultJson = jsonObject.getJSONObject("result");
				JSONArray item = resultJson.getJSONArray("item");
				for(int i=0; i<item.length(); i++){
					MissionPatriarch missionT = new MissionPatriarch();
					missionT.setId(item.getJSONObject(i).getInt("content_id"));
					missionT.setDescribe(item.getJSONObject(i).getString("content"));
					// The boolean "question" is stored as done = 1 or 0, "flag" as complete. "issign"
					// sets both the new flag and the read flag.
					if(item.getJSONObject(i).getBoolean("question")){
					    missionT.setDone(1);
					}else{
						missionT.setDone(0);
					}
					if(item.getJSONObject(i).getBoolean("flag")){
						missionT.setComplete(1);
					}else{
						missionT.setComplete(0);
					}
					missionT.setSubject(item.getJSONObject(i).getString("type"));
					missionT.setSubjectId(item.getJSONObject(i).getInt("courseId"));
					long strtime = ConvertDate.stringToMillis(item.getJSONObject(i).getString("strtime"));
					missionT.setPublishTime(strtime);
					missionT.setTitle(item.getJSONObject(i).getString("title"));
					String week = ConvertDate.millisToWeek(strtime);
					missionT.setWeek(week);
					if(item.getJSONObject(i).getBoolean("issign")){
						missionT.setIsNew(1);
						missionT.setIsSign("1");
					}else{
						missionT.setIsNew(0);
						missionT.setIsSign("0");
					}
					missionT.setEndTime(item.getJSONObject(i).getString("endtime"));
					missions.add(missionT);
				}
				// refreshSign holds plain ids and refreshDo holds objects whose "discussId" is
				// taken. refreshDelete holds plain ids of rows to remove from the parentMission
				// table.
				JSONArray refreshSign = resultJson.getJSONArray("refreshSign");
				for(int i=0; i<refreshSign.length(); i++){
					refreshSigns.add(refreshSign.getInt(i));
				}
				JSONArray refreshDo = resultJson.getJSONArray("refreshDo");
				for(int i=0; i<refreshDo.length(); i++){
					discussIds.add(refreshDo.getJSONObject(i).getInt("discussId"));
				}
				JSONArray refreshDelete = resultJson.getJSONArray("refreshDelete");
				for(int i=0; i<refreshDelete.length(); i++){
					refreshDeletes.add(refreshDelete.getInt(i));
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			// First load, reached from the web request in select(): the reply replaces the list,
			// and the head and tail ids become the paging cursors. An empty reply leaves both at
			// "0".
			if(!isLoad && !isRefresh){
				list = missions;
				adapter= new MissionPatriarchAdapter(this, list);
				duty.setAdapter(adapter);
				if(missions.size() > 0){
					lastloadID = String.valueOf(list.getFirst().getId());
					firstloadID = String.valueOf(list.getLast().getId());
				}
				// 设置界面初始状态
				isRefresh =false;
				isLoad = false;
			}
			// This is a pull-to-refresh reply. Read, finished and deleted ids from the server are
			// applied to the local tables first, and select() then reloads the list from them.
			// select() clears the list and resets both flags, and if the tables hold no rows it
			// sends a fresh MISSION_GET request, whose reply takes the branch above.
			if(!isLoad && isRefresh){
				for(int i=0; i<refreshSigns.size(); i++){
					updateSign(refreshSigns.get(i));
				}
				for(int i=0; i<discussIds.size(); i++){
					updateFinish(discussIds.get(i));
				}
				for(int i=0; i<refreshDeletes.size(); i++){
					deleteMission(refreshDeletes.get(i),"parentMission");
				}
				select(cur_type,cur_status,cur_pdate);
				if(missions.size() > 0){
					lastloadID = String.valueOf(missions.getFirst().getId());
					list.addAll(0, missions);
				}
				adapter.notifyDataSetChanged();
			}
			// Load-more reply: the page is appended and the tail id advances to its last item,
			// which the next onLoadMore() sends as startTime.
			if(isLoad && !isRefresh){
				if(missions.size() > 0){
					firstloadID = String.valueOf(missions.getLast().getId());
					list.addAll(list.size(), missions);
				}
				adapter.notifyDataSetChanged();
			}
			// 重置xlistview状态
			onLoad();
		}
	}

	@Override
	public void onTaskError(int reqCode, String msg) {
		// A course request error swaps the loading view for the error view and re-opens the guard,
		// so the next tap on the selector retries.
		switch(reqCode){
		case NetWorkRequestType.STUDENTCOURSE:
			popCourse.loading.setVisibility(View.INVISIBLE);
			popCourse.error.setVisibility(View.VISIBLE);
			popCourseisDone = true;
			break;
		default:
			Log.e(Tag,"============== onTaskError"+reqCode);
			//重置状态
			onLoad();
			Toast.makeText(this, R.string.mission_net_exception, Toast.LENGTH_SHORT).show();
			break;
		}
	}

	@Override
	public void onTaskTimeUp(int reqCode) {
		// Every request code is handled the same way on timeout.
		switch(reqCode){
		default:
			//重置状态
			onLoad();
			Toast.makeText(this,R.string.mission_net_exception, Toast.LENGTH_SHORT).show();
			break;
		}
	}

	/**
	 * A cancelled or requested task just stops the list indicators.
	 */
	@Override
	public void onTaskCanceled(int reqCode) {
		//重置状态
		onLoad();
	}

	@Override
	public void taskRequst(int reqCode, Object obj) {
		//重置状态
		onLoad();
	}
	
	/**
	 * This applies a new filter and restarts paging from id "0". Local rows are shown when there
	 * are any, so no request is sent. Otherwise MISSION_GET asks the server with no range and no
	 * task id. The query runs once for the size check and again to fill the list.
	 */
	public void select(String type,String status,String pdate){
		firstloadID = "0";
		lastloadID = "0";
		cur_type = type;
		cur_status = status;
		cur_pdate = pdate;
		isLoad = false;
		isRefresh = false;
		list.clear();
		// A row count above zero means the filter is served from the database, with firstloadID
		// "0" as the starting cursor.
		if(query(firstloadID,cur_type,cur_status,cur_pdate).size() > 0){
			Log.e(Tag,"============== from db");
			list.addAll(query(firstloadID,cur_type,cur_status,cur_pdate));
			// The head id comes from the first element and the tail id from the last, as in the
			// first-load branch of onTaskComplete().
			lastloadID = String.valueOf(list.getFirst().getId());
			firstloadID = String.valueOf(list.getLast().getId());
			adapter= new MissionPatriarchAdapter(this, list);
			duty.setAdapter(adapter);
		}else{
			Log.e(Tag,"============== from web");
	    	HashMap<String, String> c = new HashMap<String, String>();
			c.put("userNo", AccountInfoSP.getStuNo(this));
			c.put("startTime","0");
			c.put("endTime", "0");
			c.put("taskId","0");
			c.put("courseId",cur_type);
		    c.put("finalType", cur_status);
		    c.put("time",cur_pdate);
			WebTask.newTask(NetWorkRequestType.MISSION_GET, this).execute(new Map[]{c});
		}
	}
	
	/**
	 * Names are copied in the same order as subList, so a menu position maps straight back to an
	 * index in subjects in the click listener.
	 */
	public void popInit(ArrayList<Subject> subList){
		
		String[] arr = new String[subList.size()];
		for(int k=0; k<subList.size(); k++){
			arr[k] = subList.get(k).getSubjectName();
		}
		popCourse.addItems(arr);
		// The adapter is told about the new items because the menu may already be on screen
		// showing its loading view.
		popCourse.pAdapter.notifyDataSetChanged();
		popCourse.loading.setVisibility(View.INVISIBLE);
		popCourse.error.setVisibility(View.INVISIBLE);
	}
	/**
	 * 判断日期是否在系统日期之后（防止出现未来日期）
	 */
	private boolean isDateAfter(DatePicker tempView){
		Calendar mCalendar = Calendar.getInstance();
		Calendar tempCalendar = Calendar.getInstance();
		tempCalendar.set(tempView.getYear(),
				tempView.getMonth(), tempView.getDayOfMonth(), 0, 0, 0);
		// The picked day is set to midnight and compared with the current moment. Today at
		// 00:00:00 is not after now, so today passes; tomorrow at 00:00:00 is after now and is
		// rejected.
		return tempCalendar.after(mCalendar);
	}
	
	/**
	 * Reads the signed-in user's rows for the parent role. The cursor limits the result to rows
	 * past the given id, and "0" starts from the beginning.
	 */
	public LinkedList<MissionPatriarch> query(String firstloadID,
												String type,String status,String pdate){
		return DBConnecter.selectMissionPatriarch(this,STPMApplication.pInfo.getUserNo(),
				AccountRole.parent,firstloadID,type,status,pdate);
	}

    /**
     * Marks the mission with id pid in two places: the new flag is set to 1 in the mission table,
     * and the read sign is set to "1".
     */
    public void updateSign(int pid){
    	   DBConnecter.updateMissionPatriarch(this,STPMApplication.pInfo.getUserNo(),
    			   AccountRole.parent,1,pid,0);
    	   //更新是否已阅读标记
    	   DBConnecter.updateMissionSign(this,STPMApplication.pInfo.getUserNo(),
    			   AccountRole.parent,"1",String.valueOf(pid),"0");
    }
    
    /**
     * Records the mission with id pid as finished in the local table for this user and role.
     */
    public void updateFinish(int pid){
	   	   DBConnecter.updateMissionFinish(this,
	   			   STPMApplication.pInfo.getUserNo(),AccountRole.parent,
	   			   "2015-07-22",String.valueOf(pid),"");
    }
    
    /**
     * Removes the mission with id pid from the named table. The refresh branch passes
     * "parentMission".
     */
    public void deleteMission(int pid,String tableName){
 	   DBConnecter.deleteMission(this,
			   STPMApplication.pInfo.getUserNo(),AccountRole.parent,
			   pid,tableName);
    }
    
	//刷新
		@Override
		public void onRefresh() {
			// Runs after a fixed 2000 ms delay through the Handler created in onCreate().
			mHandler.postDelayed(new Runnable() {
	            @Override
	            public void run() {
	            Log.e(Tag,"============== refresh");
	            // Nothing loaded yet: the refresh is the first load, as select() does it.
	            if ("0".equals(lastloadID)) {
	            	select(cur_type,cur_status,cur_pdate);
	            	onLoad();
	            	return;
	            }
	    		HashMap<String, String> paramR= new HashMap<String, String>();
			    paramR.put("userNo", AccountInfoSP.getStuNo(MissionPatriarchFilterResultsActivity.this));
				// The head id is sent as endTime, so the server can return items newer than what
				// is shown.
				paramR.put("endTime",lastloadID);
				paramR.put("startTime","0");
			    // taskId comes from the local parentMission table through
			    // DBConnecter.refreshMission. The reply's refreshSign, refreshDo and refreshDelete
			    // arrays are then applied to that table.
			    paramR.put("taskId", DBConnecter.refreshMission(
							MissionPatriarchFilterResultsActivity.this,
							STPMApplication.pInfo.getUserNo(),
							AccountRole.parent,"parentMission"));
				paramR.put("courseId", cur_type);
				paramR.put("finalType", cur_status);
				paramR.put("time", cur_pdate);
				WebTask.newTask(NetWorkRequestType.MISSION_GET, MissionPatriarchFilterResultsActivity.this).execute(new Map[]{paramR});
				// The flags are set once the request has been handed to WebTask. onTaskComplete()
				// reads them to pick the refresh branch.
				isRefresh = true;
				isLoad = false;
	            }
	        }, 2000);
		}

		//加载
		@Override
		public void onLoadMore() {
			mHandler.postDelayed(new Runnable() {
	            @Override
	            public void run() {
	            Log.e(Tag,"============== load");
	            // Nothing loaded yet: the load is the first load, as select() does it.
	            if ("0".equals(lastloadID)) {
	            	select(cur_type,cur_status,cur_pdate);
	            	onLoad();
	            	return;
	            }
	        	// Local rows past the tail id are tried first. The query runs up to three times
	        	// here: to check the count, to append, and to read the new tail id.
	        	if(query(firstloadID,cur_type,cur_status,cur_pdate).size() > 0){
    			    list.addAll(query(firstloadID,cur_type,cur_status,cur_pdate));
    			    firstloadID = String.valueOf(query(
    					    	    firstloadID,cur_type,cur_status,cur_pdate).getLast().getId());
    			    adapter.notifyDataSetChanged();
    			    //重置状态
		    		onLoad();
    		    }else{
    		    	// With no local rows left, the server is asked for items after the tail id,
    		    	// sent as startTime, and the reply is appended in onTaskComplete().
    		    	HashMap<String, String> paramL = new HashMap<String, String>();
    			    paramL.put("userNo", AccountInfoSP.getStuNo(MissionPatriarchFilterResultsActivity.this));
    				paramL.put("endTime","0");
    				paramL.put("startTime",firstloadID);
    			    paramL.put("taskId", "0");
    				paramL.put("courseId", cur_type);
    				paramL.put("finalType", cur_status);
    				paramL.put("time", cur_pdate);
    				WebTask.newTask(NetWorkRequestType.MISSION_GET, MissionPatriarchFilterResultsActivity.this).execute(new Map[]{paramL});
    		    }
	        	// isLoad is set on both paths. After a database page, the next MISSION_GET reply
	        	// that arrives while the flags are unchanged is treated as load-more.
	        	isRefresh = false;
	    		isLoad = true;
	            }
	        }, 2000);
		}
		
		@SuppressWarnings("deprecation")
		private void onLoad() {
			duty.stopRefresh();
			duty.stopLoadMore();
			duty.setRefreshTime("刚刚");
		}
		
		@Override
	    public void onActivityResult(int requestCode, 
	    		               int resultCode,Intent data) {
	    	super.onActivityResult(requestCode, resultCode, data);
	    	
	    	switch(resultCode){
	    	case 0:
	    		// A result code of 0 marks the returned row as read. If the extra is absent,
	    		// position 1 is used.
	    		int returnPosition = data.getIntExtra("returnPosition", 1);
	    		list.get(returnPosition).setIsSign("1");
	    		adapter.notifyDataSetChanged();
	    		break;
	    	default:
	    		break;
	    	}
	    } 
	    
		//处理用户切换activity
		@Override
		public void onResume()
		{
			super.onResume();
			// Redraws the rows on return, since read flags may have changed while another screen
			// was on top.
			if(adapter != null)
				adapter.notifyDataSetChanged();
		}
		
		// 此方法是处理物理键盘监听
		@Override
		public boolean onKeyDown(int key, KeyEvent event)
		{
			switch(key)
			{
			case KeyEvent.KEYCODE_BACK:
				// Back always opens MainActivity and finishes this screen. super.onKeyDown() is
				// still called afterwards.
				Intent intent = new Intent(this, MainActivity.class);
				startActivity(intent);
				this.finish();
			}
			return super.onKeyDown(key, event);
		}
}
