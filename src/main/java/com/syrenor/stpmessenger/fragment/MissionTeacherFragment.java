/*
 * Shows the teacher's published missions using the same pull-to-refresh scheme as the student
 * view: a static list shared across instances, a local cache scoped to the user, and head and tail
 * ids that drive refresh and load-more requests. It adds a publish button that opens
 * TaskTeacherPublishActivity and refreshes when that screen returns. Each item carries its class
 * list and its signed-out count. onTaskComplete turns refreshSign entries into new unsigned counts
 * and refreshDelete ids into removals. A reply that fails to parse is routed to onTaskError rather
 * than merged.
 */
package com.syrenor.stpmessenger.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.syrenor.stpmessenger.R;
import com.syrenor.stpmessenger.STPMApplication;
import com.syrenor.stpmessenger.activity.MainActivity;
import com.syrenor.stpmessenger.activity.mission.TaskTeacherPublishActivity;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 老师查看任务
 */
public class MissionTeacherFragment extends
				BaseFragment<MainActivity> implements WebTaskListener,XListView.IXListViewListener{

	private LinearLayout ll_add;
	private  Button send_mission;
	/**
	 * Static, so it is shared by all instances and outlives the views. Each change is followed by
	 * notifyDataSetChanged on the adapter that was given this list.
	 */
	private static LinkedList<MissionTeacher> list = new LinkedList<MissionTeacher>();

	private XListView duty;
	private Handler mHandler;

	private MissionTeacherAdapter adapter;

	/**
	 * Id of the first row (sent as endTime on refresh) and of the last row (where load-more
	 * resumes). "0" in both means nothing is loaded yet.
	 */
	private String lastloadID = "0";
	private String firstloadID = "0";
	/**
	 * Set by the request runnables so that onTaskComplete knows whether a reply answers a refresh
	 * or a load-more.
	 */
	private boolean isRefresh = false;
	private boolean isLoad = false;
	String Tag = "MissionTeacherFragment";
	public MissionTeacherFragment(){
	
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
		// Unlike the student view, the add bar is shown here so the publish button is reachable.
		ll_add.setVisibility(View.VISIBLE);
		send_mission = (Button) view.findViewById(R.id.btn_send_mission);
		
		send_mission.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(activity,
								TaskTeacherPublishActivity.class);
				// Request code 0; onActivityResult refreshes the list when the result code is 0.
				startActivityForResult(intent, 0);
			}
		});
		
		duty = (XListView) view.findViewById(R.id.mission);
		duty.setPullLoadEnable(true);
		duty.setXListViewListener(this);

		adapter = new MissionTeacherAdapter(activity, list);
		duty.setAdapter(adapter);
		mHandler = new Handler();
		// With a non-empty cache, the first page replaces the static list. getFirst and getLast
		// rely on that page having at least one row whenever the cached list is non-empty.
		if(isCache()){
			list.clear();
			list.addAll(queryPage("0"));
			lastloadID = String.valueOf(list.getFirst().getId()) ;
			firstloadID = String.valueOf(list.getLast().getId()) ;
			adapter.notifyDataSetChanged();
		}
		// Starts the automatic pull-down refresh once when MainActivity's flag is set.
		if(((MainActivity) activity).isFirstRefresh == true){
			duty.firstRefresh(160);
		 }
		return view;
	}
	
	@Override
	public void onViewStateRestored(Bundle savedInstanceState){
		super.onViewStateRestored(savedInstanceState);
	}
	@Override
	public void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);
		
	}
	@Override
	public void onDestroyView(){
		super.onDestroyView();
	}
	@Override
	public void onTaskComplete(int msg, Object obj) {
		Log.e(Tag, "============== jx" + obj);
		LinkedList<MissionTeacher> missionsT = new LinkedList<MissionTeacher>();
		List<Map<String,Integer>> refreshs = new ArrayList<Map<String,Integer>>();
		List<Integer> refreshDeletes = new ArrayList<Integer>();
		
		int i = 0;
		// Any JSONException abandons the whole reply, so nothing from a partly parsed reply is
		// merged.
		try {
			JSONObject jsonObject = new JSONObject(obj+"");
			JSONObject result = jsonObject.getJSONObject("result");
			JSONArray item = result.getJSONArray("item");
			for(i=0;i<item.length();i++){
				MissionTeacher missionT = new MissionTeacher();
				missionT.setId(item.getJSONObject(i).getInt("content_id"));
				missionT.setDescribe(item.getJSONObject(i).getString("content"));
				// noSign is a nested object: its noSign field becomes done (the unsigned count)
				// and its alls field becomes the total.
				missionT.setDone(item.getJSONObject(i).getJSONObject("noSign").getInt("noSign"));
				missionT.setAll(item.getJSONObject(i).getJSONObject("noSign").getInt("alls"));
				// The subject comes from saved account settings, not from the item.
				missionT.setSubject(AccountInfoSP.getSubjectType(activity));
				if(item.getJSONObject(i).getBoolean("question")){
					missionT.setQuestion(1);
				}else{
					missionT.setQuestion(0);
				}
				long strtime = ConvertDate.stringToMillis(item.getJSONObject(i).getString("strtime"));
				missionT.setPublishTime(strtime);
				List<Classes> classes = new ArrayList<Classes>();
				JSONArray classVo = item.getJSONObject(i).getJSONArray("classVo");
				for(int j = 0;j < classVo.length();j++){
					Classes classe = new Classes();
					classe.setClassesId(String.valueOf(classVo.getJSONObject(j).getInt("classesId")));
					classe.setClassesName(classVo.getJSONObject(j).getString("classesName"));
					classes.add(classe);
				}
				// The parsed classes are kept only as the list's toString() text, so the bean
				// holds one string rather than Classes objects.
				missionT.setClasses(classes.toString());
				missionT.setTitle(item.getJSONObject(i).getString("title"));
				String week = ConvertDate.millisToWeek(strtime);
				missionT.setWeek(week);
				missionsT.add(missionT);
			}
			// Each refreshSign entry keeps its discussId, count and alls values for the merge
			// below.
			JSONArray refreshSign = result.getJSONArray("refreshSign");
			for(i = 0;i<refreshSign.length();i++){
				Map<String,Integer> refresh = new HashMap<String,Integer>();
				refresh.put("discussId", refreshSign.getJSONObject(i).getInt("discussId"));
				refresh.put("count", refreshSign.getJSONObject(i).getInt("count"));
				refresh.put("alls", refreshSign.getJSONObject(i).getInt("alls"));
				refreshs.add(refresh);
			}
			JSONArray refreshDelete = result.getJSONArray("refreshDelete");
			for(i=0;i<refreshDelete.length();i++){
				refreshDeletes.add(refreshDelete.getInt(i));
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
			// A reply that fails to parse is reported as a failed request; list and cache stay.
			onTaskError(msg, e1.getMessage());
			return;
		}

		// Refresh with an existing cache: new items are cached and prepended, and the head id
		// moves to the first new item. Unsigned counts and deletions are then applied to both the
		// database and the list. The !isCache() branch below is skipped because this branch
		// requires the cache to be non-empty already.
		if (lastloadID != null && lastloadID != "" && isRefresh && !isLoad && isCache()) {
			if(missionsT.size()>0){
				lastloadID = String.valueOf(missionsT.getFirst().getId()) ;
				insert(missionsT);
				list.addAll(0,missionsT);
			}
			for(i=0;i < refreshs.size();i++){
				// The unsigned count is alls minus count; e.g. alls 30 and count 12 store 18 in
				// the cache and on the matching row.
				int unsign = refreshs.get(i).get("alls") - refreshs.get(i).get("count");
				updateUnsign(unsign, refreshs.get(i).get("discussId"));
				for(int j = 0; j < list.size(); j++){
					if(refreshs.get(i).get("discussId") == list.get(j).getId()){
						if(list.get(j).getDone() != unsign)
							list.get(j).setDone(unsign);
					}
				}
			}
			for(i = 0;i < refreshDeletes.size(); i++){
				// Deletions are applied to the teacherMission table.
				deleteMission(refreshDeletes.get(i), "teacherMission");
				for(int j = 0; j < list.size(); j++){
					if(refreshDeletes.get(i) == list.get(j).getId()){
						list.remove(j);
					}
				}
			}
			adapter.notifyDataSetChanged();	
		}

		// First refresh with an empty cache: the reply becomes the whole list and sets both ids.
		// The flags are cleared afterwards.
		if(!isCache()&&isRefresh&&!isLoad){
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
		

		// Load-more reply: items are cached and appended at the end, and firstloadID moves to the
		// last new item.
		if (firstloadID != null && firstloadID != "" && isLoad) {
			if(missionsT.size()>0){
				firstloadID = String.valueOf(missionsT.getLast().getId()) ;
			}
			insert(missionsT);
			list.addAll(list.size(),missionsT);
			adapter.notifyDataSetChanged();
		}

		// Both spinners are stopped after every successfully parsed reply.
		onLoad();
	}

	/**
	 * Error, timeout and parse failure all stop the spinners and show one network-error toast.
	 */
	@Override
	public void onTaskError(int flags, String msg) {
		onLoad();
		Log.e("onTaskError", "onTaskError");
		Toast.makeText(getActivity(), R.string.mission_net_exception, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onTaskTimeUp(int flags) {
		onLoad();
		Log.e("onTaskTimeUp", "onTaskTimeUp");
		Toast.makeText(getActivity(), R.string.mission_net_exception, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Cancellation is only logged; the spinners are left as they are.
	 */
	@Override
	public void onTaskCanceled(int flags) {
		Log.e("onTaskCanceled", "onTaskCanceled");
	}

	@Override
	public void taskRequst(int req, Object strReq) {
		
	}	
	
	/**
	 * Cache writes and the queries below are scoped by the user's number and the teacher role.
	 */
	public void insert(List<MissionTeacher> list) {
		DBConnecter.insertMissionTeacher(activity, STPMApplication.pInfo.getUserNo(),
						AccountRole.teacher, list);
	}
	public int getRowCount(){
		// The row count is the size of the full cached list for this user and role.
		return DBConnecter.queryMissionTeacher(activity, STPMApplication.pInfo.getUserNo(), AccountRole.teacher).size();
	}
	
	public LinkedList<MissionTeacher> queryPage(String pid){
		return DBConnecter.queryMissionTeacherPage(activity, STPMApplication.pInfo.getUserNo(), AccountRole.teacher, pid);
	}
	/**
	 * Stores the new unsigned count for mission pid in the cache.
	 */
	public void updateUnsign(int noSign, int pid){
		DBConnecter.updateMissionTeacher(activity, STPMApplication.pInfo.getUserNo(), AccountRole.teacher, noSign, pid);
	}
	public void deleteMission(int pid, String tableName){
		DBConnecter.deleteMission(activity, STPMApplication.pInfo.getUserNo(), AccountRole.teacher, pid, tableName);
	}
	private void onLoad() {
		duty.stopRefresh();
		duty.stopLoadMore();
		duty.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {
		// The request is sent 2000 ms after the gesture. taskId is "0" before anything is loaded,
		// and otherwise "tail,head", e.g. "31,40".
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				
				Map<String,String> params = new HashMap<String,String>();
				params.put("userNo",STPMApplication.pInfo.getUserNo());
				params.put("startTime","0");
				params.put("endTime",lastloadID);
				if("0".equals(firstloadID)&&"0".equals(lastloadID)){
					params.put("taskId", "0");
				}else{
					params.put("taskId", firstloadID+","+lastloadID);//begin,end，项目id
				}
				params.put("courseId","0");
				params.put("finalType", "0");
				params.put("time", "0");
				
				WebTask.newTask(NetWorkRequestType.MISSION_GET, MissionTeacherFragment.this).execute(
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

				// Cache first: the same firstloadID is queried up to three times, and the last
				// query still sees the old id, so firstloadID ends at the last id of the appended
				// page. An empty page leads to a server request starting at the tail.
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
					
					WebTask.newTask(
									NetWorkRequestType.MISSION_GET, MissionTeacherFragment.this)
									.execute(params);
					// The flags switch to load-more only when a server request is made; a cache
					// hit leaves them unchanged.
					isRefresh = false;
					isLoad= true;
				}
			}
		}, 2000);
	}
	/**
	 * A row count of 0 or -1 both mean no cache.
	 */
	private boolean isCache(){
		int count = getRowCount();
		if(count == 0||count == -1){
			return false;
		}else
			return true;
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 0 from the publish screen triggers the same automatic refresh used on
		// first display.
		if(resultCode == 0){
			duty.firstRefresh(160);
		}
	}
}
