/*
 * Shows the logged-in student's missions in a pull-to-refresh XListView, backed by a static
 * in-memory list and a local database cache scoped to the user. When the view is created, the
 * first cached page is loaded, and the ids of its first and last rows are kept in lastloadID and
 * firstloadID. A pull-down refresh asks the server for items past the head id. Load-more first
 * pages through the cache from the tail id and asks the server only when the cache has nothing
 * further. Replies arrive in onTaskComplete, where the isRefresh and isLoad flags set by the
 * delayed request runnables decide how new items, new-markers and deletions are merged into both
 * list and cache.
 */
package com.syrenor.stpmessenger.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.syrenor.stpmessenger.R;
import com.syrenor.stpmessenger.STPMApplication;
import com.syrenor.stpmessenger.activity.MainActivity;
import com.syrenor.stpmessenger.adapter.mission.MissionStudentAdapter;
import com.syrenor.stpmessenger.bean.mission.MissionStudent;
import com.syrenor.stpmessenger.constant.AccountRole;
import com.syrenor.stpmessenger.db.DBConnecter;
import com.syrenor.stpmessenger.network.NetWorkRequestType;
import com.syrenor.stpmessenger.service.WebTask;
import com.syrenor.stpmessenger.service.WebTaskListener;
import com.syrenor.stpmessenger.util.ConvertDate;
import com.syrenor.stpmessenger.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 学生查看任务
 */
public class MissionStudentFragment extends
				BaseFragment<MainActivity> implements WebTaskListener,XListView.IXListViewListener{

	private LinearLayout ll_add;
	/**
	 * Static, so the rows are shared by every instance of this fragment and outlive its views. The
	 * list is handed to the adapter, and each change to it here is followed by
	 * notifyDataSetChanged.
	 */
	private static LinkedList<MissionStudent> list = new LinkedList<MissionStudent>();

	private XListView duty;
	private Handler mHandler;

	private MissionStudentAdapter adapter;
	
	/**
	 * Id of the list's first row, sent as endTime on refresh. firstloadID holds the id of the last
	 * row, where load-more resumes. Both start as "0", which onRefresh reads as nothing loaded
	 * yet.
	 */
	private String lastloadID = "0";
	private String firstloadID = "0";
	/**
	 * Set in the same runnable that sends a request; onTaskComplete reads them to tell a refresh
	 * reply from a load-more reply.
	 */
	private boolean isRefresh = false;
	private boolean isLoad = false;
	String Tag = "MisssionStudentFragment";
	public MissionStudentFragment(){
	
	}
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
					Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_mission, container, false);
		ll_add = (LinearLayout) view.findViewById(R.id.ll_mission_add);
		ll_add.setVisibility(View.GONE);
		duty = (XListView) view.findViewById(R.id.mission);
		duty.setPullLoadEnable(true);
		duty.setXListViewListener(this);

		adapter = new MissionStudentAdapter(activity, list);
		duty.setAdapter(adapter);
		mHandler = new Handler();
		// With a non-empty cache, the first page replaces whatever the static list held. getFirst
		// and getLast here rely on queryPage("0") returning at least one row whenever the row
		// count is non-zero.
		if(isCache()){
			list.clear();
			list.addAll(queryPage("0"));
			lastloadID = String.valueOf(list.getFirst().getId()) ;
			firstloadID = String.valueOf(list.getLast().getId()) ;
			adapter.notifyDataSetChanged();
		}
		
		// Starts the pull-down refresh once automatically when MainActivity's flag asks for it;
		// the argument is passed straight to XListView.
		if(((MainActivity) activity).isFirstRefresh == true){
			duty.firstRefresh(190);
		 }
		
		return view;
	}
	
	@Override
	public void onTaskComplete(int flags, Object obj) {
		Log.e(Tag, "============== jx" + obj);
		LinkedList<MissionStudent> missionsT = new LinkedList<MissionStudent>();
		List<Integer> discussIds = new ArrayList<Integer>();
		List<Integer> refreshDeletes = new ArrayList<Integer>();
		int i = 0;
		// A JSONException stops parsing at that point and is only printed, so any items built
		// before it still go through the merge below.
		try {
			JSONObject jsonObject = new JSONObject(obj + "");
			JSONObject result = jsonObject.getJSONObject("result");
			JSONArray item = result.getJSONArray("item");
			for(i=0;i<item.length();i++){
				MissionStudent missionT = new MissionStudent();
				missionT.setId(item.getJSONObject(i).getInt("content_id"));
				missionT.setDescribe(item.getJSONObject(i).getString("content"));
				// The boolean fields question and flag are stored as 1 or 0 in done and isNew.
				if(item.getJSONObject(i).getBoolean("question")){
					missionT.setDone(1);
				}else{
					missionT.setDone(0);
				}
				missionT.setSubject(item.getJSONObject(i).getString("type"));
				missionT.setSubjectId(item.getJSONObject(i).getInt("courseId"));
				long strtime = ConvertDate.stringToMillis(item.getJSONObject(i).getString("strtime"));
				missionT.setPublishTime(strtime);
				missionT.setTitle(item.getJSONObject(i).getString("title"));
				String week = ConvertDate.millisToWeek(strtime);
				missionT.setWeek(week);
				if(item.getJSONObject(i).getBoolean("flag")){
					missionT.setIsNew(1);
				}else{
					missionT.setIsNew(0);
				}
				missionsT.add(missionT);
			}
			// refreshDo lists ids whose isNew marker must be set; refreshDelete is a plain array
			// of ids to drop from cache and list.
			JSONArray refreshDo = result.getJSONArray("refreshDo");
			for(i = 0;i<refreshDo.length();i++){
				discussIds.add(refreshDo.getJSONObject(i).getInt("discussId"));
			}
			JSONArray refreshDelete = result.getJSONArray("refreshDelete");
			for(i=0;i<refreshDelete.length();i++){
				refreshDeletes.add(refreshDelete.getInt(i));
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		if(missionsT!=null)
		Log.e(Tag,"============== from web,web jx'num" + missionsT.size());
		
		// Refresh with an existing cache: new items are prepended and cached, the head id moves to
		// the first new item, and marker and delete updates are applied to both the database and
		// the list. Because this branch only runs when the cache is already non-empty, the
		// following !isCache() branch cannot also run for the same reply.
		if (lastloadID != null && lastloadID != "" && isRefresh&&!isLoad&& isCache()) {
			if(missionsT.size()>0){
				lastloadID = String.valueOf(missionsT.getFirst().getId()) ;
				list.addAll(0,missionsT);
				insert(missionsT);
			}
			for(i=0;i<discussIds.size();i++){
				updateMissionStudent(discussIds.get(i));
				for(int j = 0; j < list.size(); j++){
					if(discussIds.get(i) == list.get(j).getId()&&list.get(j).getIsNew()==0){
						list.get(j).setIsNew(1);
					}
				}
			}
			for(i = 0;i < refreshDeletes.size(); i++){
				deleteMission(refreshDeletes.get(i), "studentMission");
				for(int j = 0; j < list.size(); j++){
					if(refreshDeletes.get(i) == list.get(j).getId()){
						list.remove(j);
					}
				}
			}
			adapter.notifyDataSetChanged();
		}
		
		// First refresh with an empty cache: the reply replaces the list outright and both ids
		// come from it. For example, items with id 40 first and 31 last give lastloadID "40" and
		// firstloadID "31".
		if(!isCache()&&isRefresh&&!isLoad) {
			insert(missionsT);
			list.clear();
			list.addAll(missionsT);
			adapter.notifyDataSetChanged();
			if(missionsT.size()>0){
				lastloadID = String.valueOf(missionsT.getFirst().getId()) ;
				firstloadID = String.valueOf(missionsT.getLast().getId()) ;
			}
			isRefresh = false;
			isLoad= false;
		}
		
		// Load-more reply: items are cached and appended after the current last row, and
		// firstloadID moves to the last new item so the next load-more continues from there.
		if (firstloadID != null && firstloadID != "" && isLoad) {
			if(missionsT.size()>0){
				firstloadID = String.valueOf(missionsT.getLast().getId()) ;
			}
			insert(missionsT);
			list.addAll(list.size(),missionsT);
			adapter.notifyDataSetChanged();
		}

		// Every reply ends by stopping both list spinners, even when nothing changed.
		onLoad();
	}

	@Override
	public void onTaskError(int flags, String msg) {
		onLoad();
		Toast.makeText(getActivity(), R.string.mission_net_exception, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onTaskTimeUp(int flags) {
		onLoad();
		Toast.makeText(getActivity(), R.string.mission_net_exception, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onTaskCanceled(int flags) {
		onLoad();
	}

	@Override
	public void taskRequst(int req, Object strReq) {
		onLoad();
	}	
	
	/**
	 * Cache writes and every query below are scoped by the logged-in user's number and the student
	 * role.
	 */
	public void insert(List<MissionStudent> list) {
		
		DBConnecter.insertMissionStudent(activity, STPMApplication.pInfo.getUserNo(),
						AccountRole.student, list);
	}
	public int getRowCount(){
		return DBConnecter.queryMissionStudent(activity, STPMApplication.pInfo.getUserNo(), AccountRole.student);
	}
	
	/**
	 * Returns the cached page selected by pid. It is called with "0" for the first page and with
	 * the tail id for the next one.
	 */
	public LinkedList<MissionStudent> queryPage(String pid){
		return DBConnecter.queryMissionStudentPage(activity, STPMApplication.pInfo.getUserNo(), AccountRole.student, pid);
	}
	public void updateMissionStudent(int pid){
		DBConnecter.updateMissionStudent(activity, STPMApplication.pInfo.getUserNo(), AccountRole.student, pid);
	}
	public void deleteMission(int pid, String tableName){
		DBConnecter.deleteMission(activity, STPMApplication.pInfo.getUserNo(), AccountRole.student, pid, tableName);
	}
	/**
	 * Stops both the refresh and load-more indicators and sets the refresh-time label to a fixed
	 * "just now" text.
	 */
	private void onLoad() {
		duty.stopRefresh();
		duty.stopLoadMore();
		duty.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {
		// The request is sent 2000 ms after the gesture, through a Handler created on the thread
		// that ran onCreateView.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				
				Map<String,String> params = new HashMap<String,String>();
				params.put("userNo", STPMApplication.pInfo.getUserNo());
				params.put("endTime", lastloadID);
				params.put("startTime", "0");
				// Before anything is loaded, taskId is "0". Otherwise it carries the tail and head
				// ids joined by a comma, e.g. "31,40".
				if("0".equals(firstloadID)&&"0".equals(lastloadID)){
					params.put("taskId", "0");
				}else{
					params.put("taskId", firstloadID + "," + lastloadID);//begin,end，项目id
				}
				params.put("courseId", "0");
				params.put("finalType", "0");
				params.put("time", "0");
				
				WebTask.newTask(NetWorkRequestType.MISSION_GET, MissionStudentFragment.this).execute(
								params);
				isRefresh = true;
				isLoad= false;

			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {

				// Cache first: the same firstloadID is queried up to three times. The third query
				// still sees the old id, so firstloadID ends at the last id of the page just
				// appended. Only an empty page falls through to a server request starting at the
				// tail.
				if (queryPage(firstloadID).size()>0) {
					
					list.addAll(queryPage(firstloadID));
					firstloadID = String.valueOf(queryPage(firstloadID).getLast().getId()) ;
					adapter.notifyDataSetChanged();
					onLoad();	
					
				}else{
					Map<String,String> params = new HashMap<String,String>();
					params.put("userNo", STPMApplication.pInfo.getUserNo());
					params.put("startTime", firstloadID);
					params.put("endTime", "0");
					params.put("taskId", "0");
					params.put("courseId", "0");
					params.put("finalType", "0");
					params.put("time", "0");
					WebTask.newTask(NetWorkRequestType.MISSION_GET, MissionStudentFragment.this).execute(
									params);
				}
				// isLoad is set in both branches, so the next reply is handled as load-more.
				isRefresh = false;
				isLoad= true;

			}
		}, 2000);

	}
	/**
	 * A row count of 0 or -1 both mean no cache; any other count means cached rows exist.
	 */
	private boolean isCache(){
		int count = getRowCount();
		if(count == 0||count == -1){
			return false;
		}else
			return true;
	}
	/**
	 * Redraws the rows from the shared static list on resume, and again on pause.
	 */
	@Override
	public void onResume(){
		super.onResume();
		if(adapter != null){
			adapter.notifyDataSetChanged();
		}
	}
	@Override
	public void onDestroyView(){
		super.onDestroyView();
	}
	@Override
	public void onPause(){
		if(adapter != null){
			adapter.notifyDataSetChanged();
		}
		super.onPause();
		
	}



}
