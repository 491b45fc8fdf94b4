/*
 * Shows the parent account's mission list in a pull-to-refresh list, backed by a local database
 * cache and MISSION_GET network requests. When the view is built, the shared static list is filled
 * from the first cached page if the database has rows. Pull-down and pull-up each post a runnable
 * delayed by two seconds. These either read the next cached page or send a request, and they set
 * the isRefresh/isLoad flags. onTaskComplete parses the reply and uses those flags to replace,
 * append or prepend items in both the database and the list. On a refresh with a cache it also
 * applies the returned sign, finish and delete id lists. lastloadID tracks the id of the list's
 * first item and firstloadID the id of its last item; both bound the next request.
 */
package com.syrenor.stpmessenger.fragment;

import android.content.Intent;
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
import com.syrenor.stpmessenger.adapter.mission.MissionPatriarchAdapter;
import com.syrenor.stpmessenger.bean.mission.MissionPatriarch;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MissionPatriarchFragment extends BaseFragment<MainActivity>implements WebTaskListener, XListView.IXListViewListener {
	private LinearLayout ll_add;
	private XListView duty;
	/**
	 * Static, so the same list outlives view recreation and is shared by every instance of this
	 * fragment; onCreateView clears it only when cached rows exist.
	 */
	private static LinkedList<MissionPatriarch> list = new LinkedList<MissionPatriarch>();
	private MissionPatriarchAdapter adapter;
	private Handler mHandler;
	/**
	 * "0" in both ids means nothing has been loaded yet; onRefresh checks for that pair to send
	 * taskId "0".
	 */
	private String lastloadID ="0";
	private String firstloadID ="0";
	/**
	 * Set inside the delayed runnables and read by onTaskComplete to pick how a reply is merged.
	 */
	private boolean isRefresh = false;
	private boolean isLoad = false;
	String Tag = "MissionPatriarchFragment";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_mission, container, false);
		ll_add = (LinearLayout)view.findViewById(R.id.ll_mission_add);
		ll_add.setVisibility(View.GONE);
		duty = (XListView)view.findViewById(R.id.mission);
		duty.setPullLoadEnable(true);
		duty.setXListViewListener(this);
		// The adapter is handed the shared list itself, so changes to list show after
		// notifyDataSetChanged.
		adapter = new MissionPatriarchAdapter(activity, list, this);
		duty.setAdapter(adapter);
		mHandler = new Handler();
		
		// isCache guarantees a positive row count before getFirst/getLast are used on the first
		// cached page.
		if (isCache()) {
			list.clear();
			list.addAll(queryPage("0"));
			lastloadID = String.valueOf(list.getFirst().getId());
			firstloadID = String.valueOf(list.getLast().getId());
			adapter.notifyDataSetChanged();
		}
		
		if (activity.isFirstRefresh) {
			// Triggers an automatic pull-down refresh when the activity asks for one.
			duty.firstRefresh(190);
		}
		
		return view;
	}
	
	/**
	 * Returns false only for a count of 0 or -1; any other count, including other negatives,
	 * counts as cached.
	 */
	private boolean isCache() {
		int count = getRowCount();
		if ((count == 0) || (count == -1)) {
			return false;
		}
		return true;
	}
	
	@Override
	public void onTaskComplete(int serviceId, Object obj) {
		Log.e(Tag, "============== jx" + obj);
		// Collected before merging; if parsing throws, whatever was parsed before the exception is
		// still merged below.
		LinkedList<MissionPatriarch> missionsT = new LinkedList<MissionPatriarch>();
		List<Integer> refreshSigns = new ArrayList<Integer>();
		List<Integer> discussIds = new ArrayList<Integer>();
		List<Integer> refreshDeletes = new ArrayList<Integer>();
		try {
			JSONObject jsonObject = new JSONObject(obj.toString());
			JSONObject result = jsonObject.getJSONObject("result");
			
			JSONArray item = result.getJSONArray("item");
			for (int i = 0; i < item.length(); i++) {
				MissionPatriarch missionT = new MissionPatriarch();
				missionT.setId(item.getJSONObject(i).getInt("content_id"));
				missionT.setDescribe(item.getJSONObject(i).getString("content"));
				// Each JSON boolean becomes 1 or 0 on the bean.
				if (item.getJSONObject(i).getBoolean("question")) {  //question is done
					missionT.setDone(1);
				} else {
					missionT.setDone(0);
				}
				if (item.getJSONObject(i).getBoolean("flag")) {  //flag is complete
					missionT.setComplete(1);
				} else {
					missionT.setComplete(0);
				}
				missionT.setSubject(item.getJSONObject(i).getString("type"));
				missionT.setSubjectId(item.getJSONObject(i).getInt("courseId"));
				
				long strtime = ConvertDate.stringToMillis(item.getJSONObject(i).getString("strtime"));
				missionT.setPublishTime(strtime);
				missionT.setTitle(item.getJSONObject(i).getString("title"));
				
				// The week label is derived from the same millisecond publish time.
				String week = ConvertDate.millisToWeek(strtime);
				missionT.setWeek(week);
				
				// issign sets both isNew and isSign together.
				if (item.getJSONObject(i).getBoolean("issign")) {  //issign is isnew
					missionT.setIsNew(1);
					missionT.setIsSign("1");
				} else {
					missionT.setIsNew(0);
					missionT.setIsSign("0");
				}
				missionT.setEndTime(item.getJSONObject(i).getString("endtime"));
				missionsT.add(missionT);
			}
			
			JSONArray refreshSign = result.getJSONArray("refreshSign");
			for (int i = 0; i < refreshSign.length(); i ++) {
				refreshSigns.add(refreshSign.getInt(i));
			}
			
			JSONArray refreshDo = result.getJSONArray("refreshDo");
			for (int i = 0; i < refreshDo.length(); i ++) {
				discussIds.add(refreshDo.getJSONObject(i).getInt("discussId"));
			}
			
			JSONArray refreshDelete = result.getJSONArray("refreshDelete");
			for (int i = 0; i < refreshDelete.length(); i++) {
				refreshDeletes.add(refreshDelete.getInt(i));
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// First fill with an empty cache: e.g. a refresh returning 5 items stores them, shows
		// them, and sets lastloadID to item 0's id and firstloadID to item 4's id. Clearing
		// isRefresh here keeps the prepend branch below from running on the same reply.
		if (!isCache() && isRefresh && !isLoad) {
			insert(missionsT);
			list.clear();
			list.addAll(missionsT);
			adapter.notifyDataSetChanged();
			
			if (missionsT.size() > 0) {
				lastloadID = String.valueOf(list.getFirst().getId());
				firstloadID = String.valueOf(list.getLast().getId());
			}
			
			isRefresh = false;
			isLoad = false;
		}
		
		// Load-more reply: new items go to the end and firstloadID moves to the last new item's
		// id.
		if (lastloadID != "" && firstloadID != "" && isLoad && !isRefresh) {
			if (missionsT.size() > 0) {
				firstloadID = String.valueOf(missionsT.getLast().getId());
				insert(missionsT);				
				list.addAll(list.size(), missionsT);
			}
			adapter.notifyDataSetChanged();
		}
		
		// isCache is evaluated again here, after any insert above; this branch prepends newer
		// items and moves lastloadID to the first new item's id.
		if (lastloadID != "" && firstloadID != "" && isRefresh && !isLoad && isCache()) {
			if (missionsT.size() > 0) {
			    lastloadID = String.valueOf(missionsT.getFirst().getId());			   
			    insert(missionsT);				
				list.addAll(0, missionsT);
			}
			
			for (int i = 0; i < refreshSigns.size(); i ++) {
				// Each signed id is written to the database, and a matching in-memory entry still
				// marked "0" becomes signed and new.
				updateSign(refreshSigns.get(i));
				for (int j = 0; j < list.size(); j++) {
					if (refreshSigns.get(i) == list.get(j).getId() && list.get(j).getIsSign().equals("0")) {
						list.get(j).setIsSign("1");
						list.get(j).setIsNew(1);
					}
				}
			}
			
			for (int i = 0; i < discussIds.size(); i ++) {
				// Each discussId marks the stored mission finished and sets complete on matching
				// list entries.
				updateFinish(discussIds.get(i));
				for (int j = 0; j < list.size(); j++) {
					if (discussIds.get(i) == list.get(j).getId()) {
						list.get(j).setComplete(1);
					}
				}
			}
			
			for (int i = 0; i < refreshDeletes.size(); i ++) {
				// Deleted ids are removed from the "parentMission" table and from the list.
				deleteMission(refreshDeletes.get(i), "parentMission");
				for (int j = 0; j < list.size(); j++) {
					if (refreshDeletes.get(i) == list.get(j).getId()) {
						list.remove(j);
					}
				}
			}
			
			adapter.notifyDataSetChanged();
		}
		// Runs for every reply so the header and footer spinners stop whichever branch ran.
		onLoad();
	}

	@Override
	public void onTaskError(int serviceId, String errorMsg) {
		// Errors stop the spinners and show a toast but leave isRefresh/isLoad as they were.
		onLoad();
		Log.e("onTaskError", "onTaskError");
		Toast.makeText(getActivity(), R.string.mission_net_exception, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onTaskTimeUp(int serviceId) {
		onLoad();
		Log.e("onTaskTimeUp", "onTaskTimeUp");
		Toast.makeText(getActivity(), R.string.mission_net_exception, Toast.LENGTH_SHORT).show();

	}

	@Override
	public void onTaskCanceled(int serviceId) {
		// Cancellation stops the spinners without a toast.
		onLoad();
		Log.e("onTaskCanceled", "onTaskCanceled");
	}

	@Override
	public void taskRequst(int serverID, Object obj) {
		onLoad();
		Log.e("taskRequst", "taskRequst");
	}
	
	/**
	 * Each database helper below passes the current user number and the parent role to
	 * DBConnecter.
	 */
	public void insert(List<MissionPatriarch> list) {
		DBConnecter.insertMissionPatriarch(activity, STPMApplication.pInfo.getUserNo(), AccountRole.parent, list);
	}
	
	
	/**
	 * Reads the cached page that begins after the given id; "0" is used for the first page.
	 */
	public LinkedList<MissionPatriarch> queryPage(String firstloadID) {
		return DBConnecter.queryMissionPatriarchPage(activity, STPMApplication.pInfo.getUserNo(), AccountRole.parent, firstloadID);
	}
	
	public int getRowCount() {
		return DBConnecter.queryMissionPatriarchCount(activity, STPMApplication.pInfo.getUserNo(), AccountRole.parent);
	}
	
	public void updateSign(int pid) {
		// Marks the mission signed in two stores: the patriarch mission record and the mission
		// sign record.
		DBConnecter.updateMissionPatriarch(activity, STPMApplication.pInfo.getUserNo(), AccountRole.parent, 1, pid, 0);
		DBConnecter.updateMissionSign(activity, STPMApplication.pInfo.getUserNo(), AccountRole.parent, "1", String.valueOf(pid), "0");
	}
	
	public void updateFinish(int pid) {
		DBConnecter.updateMissionFinish(activity, STPMApplication.pInfo.getUserNo(), AccountRole.parent, "2015-07-22", String.valueOf(pid), "");
	}

	public void deleteMission(int pid, String tableName) {
		DBConnecter.deleteMission(activity, STPMApplication.pInfo.getUserNo(), AccountRole.parent, pid, tableName);
	}
	
	@Override
	public void onLoadMore() {

		// After two seconds, the cache is tried first: e.g. with firstloadID "40", queryPage("40")
		// is run up to three times, and its rows are appended and firstloadID moves to its last
		// id. Only an empty cached page leads to a network request with startTime set to
		// firstloadID.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (queryPage(firstloadID).size() > 0) {
					list.addAll(queryPage(firstloadID));
					firstloadID = String.valueOf(queryPage(firstloadID).getLast().getId());
					adapter.notifyDataSetChanged();
					onLoad();
				} else {
					HashMap<String, String> loadParam = new HashMap<String, String>();
					loadParam.put("userNo", AccountInfoSP.getStuNo(activity));
					loadParam.put("startTime", firstloadID);
					loadParam.put("endTime", "0");
					loadParam.put("taskId", "0");
					loadParam.put("courseId", "0");
					loadParam.put("finalType", "0");
					loadParam.put("time", "0");
					WebTask.newTask(NetWorkRequestType.MISSION_GET, MissionPatriarchFragment.this).execute(loadParam);
				}
				// The flags are set in both paths, so a later reply is merged as a load-more.
				isRefresh = false;
				isLoad = true;
			}
		}, 2000);
	}

	@Override
	public void onRefresh() {
		
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				
				HashMap<String, String> refreshParam = new HashMap<String, String>();
				refreshParam.put("userNo", AccountInfoSP.getStuNo(activity));
				refreshParam.put("startTime", "0");
				// Asks for items newer than the list's first item; e.g. firstloadID "12" and
				// lastloadID "30" give taskId "12,30".
				refreshParam.put("endTime", lastloadID);
				if ("0".equals(firstloadID) && "0".equals(lastloadID)) {
					refreshParam.put("taskId", "0");
				} else {
					refreshParam.put("taskId", firstloadID + "," + lastloadID);
				}
				refreshParam.put("courseId", "0");
				refreshParam.put("finalType", "0");
				refreshParam.put("time", "0");
				WebTask.newTask(NetWorkRequestType.MISSION_GET, MissionPatriarchFragment.this).execute(refreshParam);
				isRefresh = true;
				isLoad = false;
			}
		}, 2000);
	}
	
	private void onLoad() {
		// Resets both the pull-down header and the pull-up footer, then sets the refresh-time
		// label text.
		duty.stopRefresh();
		duty.stopLoadMore();
		duty.setRefreshTime("刚刚");
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		// Result code 0 marks the entry at returnPosition (default 1) as signed; this case needs a
		// non-null Intent and a position inside the list.
		case 0:
			int returnPosition = data.getIntExtra("returnPosition",1);
			list.get(returnPosition).setIsSign("1");
			adapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The adapter is null until onCreateView has run; otherwise it is refreshed because the
		// static list may have changed while the fragment was paused.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
}
