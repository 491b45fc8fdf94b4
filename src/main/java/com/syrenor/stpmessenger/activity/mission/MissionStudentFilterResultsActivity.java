/*
 * Shows a student's missions filtered by course, completion status and day, and pages through them
 * in a pull-to-refresh list. Each filter choice goes through select(), which resets paging, clears
 * the shared list and fills it from the local database, or asks the server when the database has
 * no rows for the filters. Server replies arrive in onTaskComplete, where the isLoad and isRefresh
 * flags decide whether a reply replaces the list, adds to its top or extends its bottom. Pull
 * gestures reach onRefresh and onLoadMore two seconds later, and the mission reply and error
 * handlers call onLoad to stop the list's spinners.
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
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syrenor.stpmessenger.R;
import com.syrenor.stpmessenger.STPMApplication;
import com.syrenor.stpmessenger.activity.MainActivity;
import com.syrenor.stpmessenger.adapter.mission.MissionStudentAdapter;
import com.syrenor.stpmessenger.bean.mission.MissionStudent;
import com.syrenor.stpmessenger.bean.mission.Subject;
import com.syrenor.stpmessenger.constant.AccountRole;
import com.syrenor.stpmessenger.db.DBConnecter;
import com.syrenor.stpmessenger.network.NetWorkRequestType;
import com.syrenor.stpmessenger.service.WebTask;
import com.syrenor.stpmessenger.service.WebTaskListener;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MissionStudentFilterResultsActivity extends Activity implements WebTaskListener, IXListViewListener{	
	private String Tag = "MissionFilterResults";
	private ImageButton select_calendar,actionbar_back,choose_clear;
	private LinearLayout select_course,select_state,show_choose;
	private TextView course_name,state_name,choose_calendar,tv_back;
	private PopMenuMission popCourse = null,popState = null;
	private XListView duty;
	/**
	 * Static, so loaded missions outlive this activity instance; the adapter wraps this same
	 * object, so in-place changes appear after notifyDataSetChanged, while reassigning the field
	 * needs a new adapter.
	 */
	private static LinkedList<MissionStudent> list = new LinkedList<MissionStudent>();
	private MissionStudentAdapter adapter;
	/**
	 * Course choices for the popup, with index 0 being "全部" with id 0; it stays null until a
	 * course reply arrives, and the course click handler tests that null to decide whether to
	 * request.
	 */
	private ArrayList<Subject> subjects;
	private Handler mHandler;
	/**
	 * False while a course request is in flight, so repeated taps on the course selector send only
	 * one request; the success and error handlers set it back to true.
	 */
	private boolean popCourseisDone = true;
	/**
	 * lastloadID holds the id of the list's first (newest) item and is sent as endTime on refresh.
	 * firstloadID holds the id of the last (oldest) item and is sent as startTime on load more.
	 * "0" means no bound; a refresh or load more while lastloadID is "0" loads as select() does.
	 */
	private String lastloadID = "0";
	private String firstloadID = "0";
	/**
	 * Current filters, sent as courseId, finalType and time; "0" in each means no filter, for
	 * example clearing the date sets cur_pdate back to "0".
	 */
	private String cur_type = "0",cur_pdate = "0",cur_status = "0";
	
	/**
	 * Together these pick the MISSION_GET branch in onTaskComplete: both false is a fresh load,
	 * isRefresh alone adds newer items at the top, and isLoad alone appends older ones.
	 */
	private boolean isRefresh = false;
	private boolean isLoad = false;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mission_filter_results);
        
        actionbar_back = (ImageButton) findViewById(R.id.btn_back);
        tv_back = (TextView) findViewById(R.id.tv_back_title);
        tv_back.setText(R.string.mission_filter);
        actionbar_back.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View arg0) {
				// The back arrow and its title both start MainActivity and close this screen, as
				// the back key does in onKeyDown.
				Intent intent = new Intent(MissionStudentFilterResultsActivity.this, MainActivity.class);
				startActivity(intent);
				finish();
			}
		});
        tv_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(MissionStudentFilterResultsActivity.this, MainActivity.class);
				startActivity(intent);
				finish();
			}
		});
        
        //加载科目
        course_name = (TextView) findViewById(R.id.course_name);
		popCourse = new PopMenuMission(this);
		popCourse.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				//选择科目 刷新列表
				select(String.valueOf(subjects.get(position).getSubjectId()),cur_status,cur_pdate);
				
				popCourse.dismiss();
				if (position == 0) {
					course_name.setText("科目");
				} else {
					course_name.setText(subjects.get(position).getSubjectName());
				}
			}
		});
		select_course = (LinearLayout) findViewById(R.id.select_course);
		select_course.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View viewC) {
				// With subjects loaded, only the popup's loading and error markers are hidden;
				// otherwise the courses are requested, unless a request is already pending.
				if (subjects != null) {				
					popCourse.loading.setVisibility(View.INVISIBLE);
					popCourse.error.setVisibility(View.INVISIBLE);
				}else if (popCourseisDone) {
					popCourseisDone = false;
					popCourse.loading.setVisibility(View.VISIBLE);
					popCourse.error.setVisibility(View.INVISIBLE);
					// 加载科目
					HashMap<String, String> param = new HashMap<String, String>();
					param.put("course", STPMApplication.pInfo.getUserNo());
					WebTask.newTask(NetWorkRequestType.STUDENTCOURSE, MissionStudentFilterResultsActivity.this).execute(param);
				}
				// The popup opens in every case, showing its loading marker while the courses are
				// fetched.
				popCourse.showAsDropDown(viewC);
			}
		});
		
		//加载完成状态
		state_name = (TextView) findViewById(R.id.state_name);
		final String[] states = { "全部", "已完成", "未完成" };
		popState = new PopMenuMission(this);
		popState.addItems(states);
		popState.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				//选择状态 刷新列表
				select(cur_type,String.valueOf(position),cur_pdate);
				
				popState.dismiss();
				if (position == 0) {
					state_name.setText("完成情况");
				} else  {
					state_name.setText(states[position]);
				}
			}
		});
		select_state = (LinearLayout) findViewById(R.id.select_state);
		select_state.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View viewS) {
				popState.showAsDropDown(viewS);
			}
		});
		
		//加载日期筛选
		select_calendar = (ImageButton)findViewById(R.id.select_calendar);
		show_choose = (LinearLayout) findViewById(R.id.show_choose);
		choose_calendar = (TextView) findViewById(R.id.choose_calendar);
		choose_clear = (ImageButton) findViewById(R.id.choose_clear);
		 
		
		select_calendar.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(MissionStudentFilterResultsActivity.this);
				View mView = View.inflate(MissionStudentFilterResultsActivity.this, R.layout.actionbar_mission_calendar_date, null);
				final DatePicker datePicker = (DatePicker) mView.findViewById(R.id.select_date_picker);
				builder.setView(mView);
				final Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(System.currentTimeMillis());
		        int mYear = cal.get(Calendar.YEAR);
		        int mMonth = cal.get(Calendar.MONTH);
		        int mDay = cal.get(Calendar.DAY_OF_MONTH);
		        
		        //合法性校验
		        datePicker.init(mYear,mMonth,mDay, new DatePicker.OnDateChangedListener() {
					
					@Override
					public void onDateChanged(DatePicker dateview, int arg1, int arg2,
							int arg3) {
						if (isDateAfter(dateview)) {
				            dateview.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), this);
				        }
					}
				});
		        
		        builder.setTitle("选择查询日期");
				
				builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
					@Override
					@SuppressLint("NewApi")
					public void onClick(DialogInterface dialog, int which) {
						datePicker.setMaxDate(System.currentTimeMillis());
						// Only the day fields change, so cal keeps the current time of day; the
						// day is formatted as yyyy-MM-dd, the form sent as the time filter, and
						// the label shows the weekday before it.
						cal.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
						String date = sdf.format(cal.getTime());
						show_choose.setVisibility(View.VISIBLE);
						choose_calendar.setText(ConvertDate.millisToWeek(cal.getTimeInMillis())+" "+date);
						select(cur_type,cur_status,date);
						dialog.cancel();
					}
				});
				
				AlertDialog dialog = builder.create();
				dialog.show();
			}
		});
		
		choose_clear.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Hiding the date chip and sending "0" drops the day filter while keeping course
				// and status.
				show_choose.setVisibility(View.GONE);
				select(cur_type,cur_status,"0");
			}
		});
		
		//加载ListView
		duty = (XListView) findViewById(R.id.mission_filter);
		
		// With pull-load enabled, the list calls this activity's onRefresh and onLoadMore.
		duty.setPullLoadEnable(true);
        duty.setXListViewListener(this);
 		
 		// Created on the main thread, so the delayed refresh and load-more work runs there too.
 		mHandler = new Handler();

    }
    
  
	@Override
	public void onTaskComplete(int flags, Object obj) {
		if (flags == NetWorkRequestType.STUDENTCOURSE) {
			// The list exists before parsing starts, so a malformed reply still leaves the "全部"
			// entry, and because subjects is then non-null, later taps do not request again.
			subjects = new ArrayList<Subject>();
			subjects.add(new Subject(0, "全部"));
			try {
				JSONObject jsonSubject = new JSONObject(obj + "");
				JSONArray result = jsonSubject.getJSONArray("result");				
				for (int i = 0; i < result.length(); i++) {
					Subject subject = new Subject();
					subject.setSubjectId(result.getJSONObject(i).getInt("classesId"));
					subject.setSubjectName(result.getJSONObject(i).getString("classesName"));
					subjects.add(subject);
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			popInit(subjects);
			popCourseisDone = true;
		}else if (flags == NetWorkRequestType.MISSION_GET) {
			// A JSON error stops parsing at that point; the items parsed before it are still used
			// below.
			LinkedList<MissionStudent> missions = new LinkedList<MissionStudent>();
			List<Integer> discussIds = new ArrayList<Integer>();
			List<Integer> refreshDeletes = new ArrayList<Integer>();
			int i;
			try {
				JSONObject jsonObject = new JSONObject(obj+"");
				JSONObject resultJson = jsonObject.getJSONObject("result");
				JSONArray itemC = resultJson.getJSONArray("item");
				
	            for(i = 0;i < itemC.length();i++){
	            	MissionStudent missionTC = new MissionStudent();
	            	missionTC.setId(itemC.getJSONObject(i).getInt("content_id"));
	            	missionTC.setDescribe(itemC.getJSONObject(i).getString("content"));
	            	// A true question marks the mission done (1), and a true flag marks it new
	            	// (1); false stores 0 in each case.
	            	if (itemC.getJSONObject(i).getBoolean("question")) {
	            		missionTC.setDone(1);
	            	}else {
	            		missionTC.setDone(0);
	            	}
	            	missionTC.setSubject(itemC.getJSONObject(i).getString("type"));
	            	missionTC.setSubjectId(itemC.getJSONObject(i).getInt("courseId"));
	            	long strtime = ConvertDate.stringToMillis(itemC.getJSONObject(i).getString("strtime"));
	            	missionTC.setPublishTime(strtime);
	            	missionTC.setTitle(itemC.getJSONObject(i).getString("title"));
	            	String week = ConvertDate.millisToWeek(strtime);
	            	missionTC.setWeek(week);
	            	if (itemC.getJSONObject(i).getBoolean("flag")) {
	            		missionTC.setIsNew(1);
	            	}else {
	            		missionTC.setIsNew(0);
	            	}

	            	missions.add(missionTC);
	            }
	            
	            // refreshDo holds ids of missions now done, and refreshDelete holds ids removed on
	            // the server; both are applied to the local table only in the refresh branch.
	            JSONArray refreshDo = resultJson.getJSONArray("refreshDo");
	            for (i = 0;i < refreshDo.length(); i++) {
	            	discussIds.add(refreshDo.getJSONObject(i).getInt("discussId"));
	            }
	            
	            JSONArray refreshDelete = resultJson.getJSONArray("refreshDelete");
	            for (i = 0;i < refreshDelete.length(); i++) {
	            	refreshDeletes.add(refreshDelete.getInt(i));
				}
	            
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// First load: the reply replaces the list, so a new adapter is set. With ids 30, 29
			// and 25 in reply order, lastloadID becomes "30" and firstloadID "25", the bounds for
			// later refreshes and loads.
			if (!isLoad && !isRefresh) {
				Log.e(Tag, "============== km onTaskComplete first"+obj+"");
				list = missions;
				adapter = new MissionStudentAdapter(this, list);
				duty.setAdapter(adapter);
				if (missions.size() > 0) {
					lastloadID = String.valueOf(list.getFirst().getId());
					firstloadID = String.valueOf(list.getLast().getId());
				}
				isRefresh = false;
				isLoad = false;
			}
			// Refresh: local rows are marked done or deleted, the current filters are run again
			// through select(), and the newer items go to the top of the list, with lastloadID
			// moved to the first of them.
			if (!isLoad && isRefresh) {
				//更新存在的那些作业(已做)
				for (i = 0; i < discussIds.size(); i++) {
					updateMissionStudent(discussIds.get(i));
				}
				//删除被删除的那些作业(teacher delete)
				for (i = 0; i < refreshDeletes.size(); i++) {
					deleteMission(refreshDeletes.get(i), "studentMission");
				}
				select(cur_type, cur_status, cur_pdate);
				if (missions.size() > 0) {
					lastloadID = String.valueOf(missions.getFirst().getId());
					list.addAll(0, missions);
				}
				adapter.notifyDataSetChanged();
			}
			// Load more: older items are appended at the end and firstloadID moves to the last of
			// them; an empty reply leaves the bound unchanged.
			if (isLoad && !isRefresh) {
				Log.e(Tag, "============== km onTaskComplete load"+obj+"");
				if (missions.size() > 0) {
					firstloadID = String.valueOf(missions.getLast().getId());
				}
				list.addAll(list.size(), missions);
				adapter.notifyDataSetChanged();
			}
			// Runs after any of the three branches, so the pull spinners stop even when the reply
			// held no items.
			onLoad();
		}
	}
	@Override
	public void onTaskError(int flags, String msg) {
		switch (flags) {
		case NetWorkRequestType.STUDENTCOURSE:
			// A failed course request shows the popup's error marker and clears the pending guard,
			// so while subjects is null the next tap sends the request again.
			popCourse.loading.setVisibility(View.INVISIBLE);
			popCourse.error.setVisibility(View.VISIBLE);
			popCourseisDone = true;
			break;
		default:
			Log.e(Tag, "============== onTaskError"+flags);
			onLoad();
			Toast.makeText(this, R.string.mission_net_exception, Toast.LENGTH_SHORT).show();
			break;
		}
	}
	@Override
	public void onTaskTimeUp(int flags) {
		// A timeout ends the pull animations and shows the same network message as a failed
		// mission request.
		onLoad();
		Toast.makeText(this, R.string.mission_net_exception, Toast.LENGTH_SHORT).show();
	}
	@Override
	public void onTaskCanceled(int flags) {
		onLoad();
	}
	@Override
	public void taskRequst(int requestCode, Object requestStr) {
		// This callback only stops the pull animations.
		onLoad();
	}


	//select from db or web 
	public void select(String type, String status, String pdate) {
		// Each call starts paging over: both bounds go to "0", the flags are cleared and the list
		// is emptied. A database hit with cursor "0" fills the list at once and sets both bounds
		// from its first and last items; otherwise the server is asked with zero bounds and taskId
		// "0", and onTaskComplete handles the reply as a first load.
		firstloadID = "0";
		lastloadID = "0";
		cur_type = type;
		cur_status = status;
		cur_pdate = pdate;
		isLoad = false;
		isRefresh = false;
		list.clear();
		Log.e("CAN SHU",cur_type+","+cur_status+","+cur_pdate);
		if (query(firstloadID,cur_type,cur_status,cur_pdate).size() > 0) {
			Log.e(Tag, "============== from db");
			// query runs again here, so the database is read a second time for the rows that are
			// added.
			list.addAll(query(firstloadID,cur_type,cur_status,cur_pdate));
			lastloadID = String.valueOf(list.getFirst().getId());
			firstloadID = String.valueOf(list.getLast().getId());
			adapter = new MissionStudentAdapter(this, list);
			duty.setAdapter(adapter);
		}else {
			Log.e(Tag, "============== from web");
			HashMap<String, String> c = new HashMap<String, String>();
			c.put("userNo", STPMApplication.pInfo.getUserNo());
			c.put("startTime", "0");
			c.put("endTime", "0");
			c.put("taskId", "0");
			c.put("courseId", cur_type);
			c.put("finalType", cur_status);
			c.put("time", cur_pdate);
			WebTask.newTask(NetWorkRequestType.MISSION_GET, MissionStudentFilterResultsActivity.this).execute(c);
		}
	}
	public void popInit(ArrayList<Subject> subList) {
		// Names keep the order of subList, so a popup position maps straight back to
		// subjects.get(position).
		String[] arr = new String[subList.size()];
		for (int k = 0; k < subList.size(); k++) {
			arr[k] = subList.get(k).getSubjectName();
		}
		popCourse.addItems(arr);
		popCourse.pAdapter.notifyDataSetChanged();
		popCourse.loading.setVisibility(View.INVISIBLE);
		popCourse.error.setVisibility(View.INVISIBLE);
	}
	/**
	 * 判断所选日期是否在当前日期之后，true表示晚于当前时间（不合法）
	 */
	private boolean isDateAfter(DatePicker tempView) {
        // The picked day at 00:00:00 is compared with now: today's midnight is earlier than now,
        // so today passes, while tomorrow's midnight is later than now and is rejected.
        Calendar mCalendar = Calendar.getInstance();
        
        Calendar tempCalendar = Calendar.getInstance();
       
        tempCalendar.set(tempView.getYear(), 
                tempView.getMonth(), 
                tempView.getDayOfMonth(), 
                0, 0, 0);
        return tempCalendar.after(mCalendar);
    }
	public LinkedList<MissionStudent> query(String firstloadID,String type,String status,String pdate) {
		// Returns local rows for this student and the given filters, using firstloadID as the
		// paging cursor; select() passes "0" for the first page.
		return DBConnecter.selectMissionStudent(this,STPMApplication.pInfo.getUserNo(), AccountRole.student,firstloadID,type,status,pdate);
		
	}
	public void updateMissionStudent(int pid) {
		DBConnecter.updateMissionStudent(this, STPMApplication.pInfo.getUserNo(), AccountRole.student, pid);
	}
	public void deleteMission(int pid,String tableName) {
		DBConnecter.deleteMission(this, STPMApplication.pInfo.getUserNo(), AccountRole.student, pid,tableName);
	}


	@Override
	public void onRefresh() {
		// The body runs on the main thread 2000 ms after the pull, through mHandler.
		mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
            	Log.e(Tag, "============== refresh");
            	// Nothing loaded yet: the refresh is the first load, as select() does it.
            	if ("0".equals(lastloadID)) {
            		select(cur_type, cur_status, cur_pdate);
            		onLoad();
            		return;
            	}
				HashMap<String, String> paramR = new HashMap<String, String>();
				paramR.put("userNo", STPMApplication.pInfo.getUserNo());
				// Only items newer than the list's first id are requested; taskId comes from
				// DBConnecter.refreshMission for the studentMission table, and the reply's
				// refreshDo and refreshDelete lists are applied in the refresh branch.
				paramR.put("endTime", lastloadID);
				paramR.put("startTime","0");
				paramR.put("taskId", DBConnecter.refreshMission(MissionStudentFilterResultsActivity.this,STPMApplication.pInfo.getUserNo(), AccountRole.student, "studentMission"));
				paramR.put("courseId", cur_type);
				paramR.put("finalType", cur_status);
				paramR.put("time", cur_pdate);
				WebTask.newTask(NetWorkRequestType.MISSION_GET, MissionStudentFilterResultsActivity.this).execute(paramR);
				
				// These flags send the reply to the refresh branch of onTaskComplete.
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
            	Log.e(Tag, "============== load");
            	// Nothing loaded yet: the load is the first load, as select() does it.
            	if ("0".equals(lastloadID)) {
            		select(cur_type, cur_status, cur_pdate);
            		onLoad();
            		return;
            	}
            	// Older local rows after firstloadID are used first, and the server is asked only
            	// when the database has none. Each of the three query calls reads the database
            	// again with the old cursor, because the argument on the bound line is read before
            	// the assignment.
            	if (query(firstloadID,cur_type,cur_status,cur_pdate).size() > 0) {
            		list.addAll(query(firstloadID,cur_type,cur_status,cur_pdate));
            		firstloadID = String.valueOf(query(firstloadID,cur_type,cur_status,cur_pdate).getLast().getId());
            		adapter.notifyDataSetChanged();
            		// No reply follows on the database path, so the spinners are stopped here.
            		onLoad();
            	}else {
					HashMap<String, String> paramL = new HashMap<String, String>();
					paramL.put("userNo", STPMApplication.pInfo.getUserNo());
					paramL.put("endTime", "0");
					// startTime carries the oldest loaded id as the lower bound of the page.
					paramL.put("startTime", firstloadID);
					paramL.put("taskId", "0");
					paramL.put("courseId", cur_type);
					paramL.put("finalType", cur_status);
					paramL.put("time", cur_pdate);
					WebTask.newTask(NetWorkRequestType.MISSION_GET, MissionStudentFilterResultsActivity.this).execute(paramL);
				}
				isRefresh = false;
				// isLoad stays set until the next select() or refresh, so a server reply to this
				// request is appended at the end.
				isLoad = true;
            }
        }, 2000);
	}
	private void onLoad() {
		// Both animations are ended, whichever one was active, and the header's refresh time reads
		// "just now".
		duty.stopRefresh();//REFRESH
		duty.stopLoadMore();//LOAD
        duty.setRefreshTime("刚刚");
    }
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
		// The back key also starts MainActivity and closes this screen before passing the event to
		// the superclass.
		if(keyCode == KeyEvent.KEYCODE_BACK){ 
			Intent intent = new Intent(MissionStudentFilterResultsActivity.this, MainActivity.class);
    		startActivity(intent);
    		finish();
		}
		return super.onKeyDown(keyCode, event);  
	}  
}
