/*
 * Shows the signed-in user's notices in a pull-to-refresh list, filled first from the local
 * database and then from the server through WebTask. onCreate loads a page of cached notices if
 * any exist, records the id window firstId/lastId, and then starts an automatic refresh. A refresh
 * asks for notices newer than lastId and puts them at the top. Load-more first pages the database
 * below firstId and calls the server only when that returns nothing, adding results at the bottom.
 * Server replies reach onTaskComplete, are parsed per role into listFromNet, merged into listShow
 * and written back to the database.
 */
package com.syrenor.stpmessenger.activity.personal;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syrenor.stpmessenger.R;
import com.syrenor.stpmessenger.STPMApplication;
import com.syrenor.stpmessenger.activity.BaseActivity;
import com.syrenor.stpmessenger.bean.BaseAccountInfo;
import com.syrenor.stpmessenger.bean.GC;
import com.syrenor.stpmessenger.bean.NoticeBean;
import com.syrenor.stpmessenger.constant.AccountRole;
import com.syrenor.stpmessenger.db.DBConnecter;
import com.syrenor.stpmessenger.jpush.JPushMsgCons;
import com.syrenor.stpmessenger.jpush.OnPushListener;
import com.syrenor.stpmessenger.network.NetWorkChecker;
import com.syrenor.stpmessenger.network.NetWorkRequestType;
import com.syrenor.stpmessenger.service.WebTask;
import com.syrenor.stpmessenger.service.WebTaskListener;
import com.syrenor.stpmessenger.util.AccountInfoSP;
import com.syrenor.stpmessenger.view.MarqueeTextView;
import com.syrenor.stpmessenger.view.XListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 家校通通知
 * 
 */
public class PersonNoticeActivity extends BaseActivity implements OnPushListener,
		WebTaskListener, XListView.IXListViewListener {
	public static final String TAG = "PersonNoticeActivity";
	/**
	 * Set true in onResume and false in onPause; it is public and static so other code can read
	 * whether this screen is in the foreground.
	 */
	public static boolean isLive = false;
	private ProgressBar pb;
	private TextView tv;
	private XListView lv;
	private MyAdapter adapter;
	/**
	 * Loaded in initData; gc[0].getId() is sent as "claId" for parent and student requests.
	 */
	private GC[] gc;
	private BaseAccountInfo accountInfo;
	private Handler handler;
	private AccountRole role;
	/**
	 * Replaced with a new list by each parse, so it holds only the latest server batch that
	 * onTaskComplete merges.
	 */
	private LinkedList<NoticeBean> listFromNet;
	/**
	 * The same instance is handed to MyAdapter, so any change here must be followed by
	 * notifyDataSetChanged. Refreshed items go to the front and load-more items to the back, so
	 * the first element sets lastId and the last element sets firstId.
	 */
	private LinkedList<NoticeBean> listShow;
	private LinkedList<NoticeBean> allnoticeFromDb;
	private String userNo;
	private static final int NOTICE_SENDTO = 0;
	private boolean netCheck = false;
	/**
	 * Exactly one of isRefresh and isLoadMore is set by onRefresh or onLoadMore. It decides how
	 * onTaskComplete merges results and which bound getFristLastId zeroes.
	 */
	private boolean isRefresh = false;
	private boolean isLoadMore = false;
	/**
	 * firstId is the lower paging bound, taken from the bottom notice; lastId is the upper bound,
	 * taken from the top notice. A teacher notice with messageIds [12, 15] gives firstId 12 and
	 * lastId 15.
	 */
	private int firstId = 0;
	private int lastId = 0;
	private ViewHolder holder;
	private TextView tv_sendto_p_tit;
	private TextView tv_sendto_p;
	private TextView tv_sendto_stu_tit;
	private TextView tv_sendto_stu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_personal_inform);
		// 初始化消息处理中心
		initHandler();
		// initData must run before initView, because initView hands listShow to the adapter and
		// listShow would still be null otherwise.
		initData();
		initView();
		// 先从本地查询
		if (isCache()) {
			// firstId is still 0 at this point, so this reads the first database page.
			listShow.addAll(queryNoticeTen(firstId));
			firstId = listShow.getLast().getFirstId();
			lastId = listShow.getFirst().getLastId();
			adapter.notifyDataSetChanged();
		}
		// 自动刷新
		lv.firstRefresh(200);
	}

	private void initData() {
		netCheck = NetWorkChecker.isNetworkConnected(this);
		// userNo and role are cached for database calls and the response switch; getView and
		// getDataFromNet read STPMApplication.pInfo directly.
		userNo = STPMApplication.pInfo.getUserNo();
		role = STPMApplication.pInfo.getRole();
		listShow = new LinkedList<NoticeBean>();
		accountInfo = AccountInfoSP.getBaseAccountInfo(this);
		gc = AccountInfoSP.getGC(this, accountInfo);
		// 将设置未读通知数清零，隐掉红点
		AccountInfoSP.setNoticeIsNew(this, false);

	}

	private void initView() {
		ImageButton back = (ImageButton) findViewById(R.id.actionbar_left_button);
		back.setBackgroundResource(R.drawable.inform_btn_select);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PersonNoticeActivity.this.finish();
			}
		});

		ImageView iv = (ImageView) findViewById(R.id.actionbar_right_button);
		iv.setVisibility(View.GONE);
		pb = (ProgressBar) findViewById(R.id.pb_loading);
		tv = (TextView) findViewById(R.id.tv_explain);
		lv = (XListView) findViewById(R.id.personal_teacher_inform_list);
		adapter = new MyAdapter(listShow);
		lv.setAdapter(adapter);
		// Load-more stays off until a server call has finished, whether it succeeds, fails, times
		// out or is cancelled.
		lv.setPullLoadEnable(false);
		lv.setXListViewListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		isLive = true;
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}

	@Override
	protected void onPause() {
		super.onPause();
		isLive = false;
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}

	private final int WHAT_DATAGET_OVER = 2;

	private void initHandler() {
		// A Handler built without a Looper binds to the thread that creates it, which here is the
		// UI thread. So the delayed runnables in onRefresh and onLoadMore also touch views on that
		// thread.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case WHAT_DATAGET_OVER:
					// With nothing to show, the spinner is hidden but keeps its space, and the
					// explanation text reports that there are no notices yet.
					if (listShow.size() > 0) {
						pb.setVisibility(View.GONE);
						tv.setVisibility(View.GONE);
						adapter.notifyDataSetChanged();
					} else {
						pb.setVisibility(View.INVISIBLE);
						tv.setText("现在还没有通知哦");
					}
					break;
				}
			}
		};
	}

	/**
	 * Adds every stored notice for the current user and role to listShow, then posts
	 * WHAT_DATAGET_OVER so the view update runs on the handler's thread.
	 */
	private class DataGetRun implements Runnable {

		@Override
		public void run() {
			listShow.addAll(DBConnecter.queryNoticeAll(PersonNoticeActivity.this,
					STPMApplication.pInfo.getUserNo(), STPMApplication.pInfo.getRole()));
			handler.sendEmptyMessage(WHAT_DATAGET_OVER);
		}

	}

	/**
	 * Renders listShow. It shows a short time for notices published today and a fuller one for
	 * older notices, and for teachers it adds the recipient groups of each notice.
	 */
	private class MyAdapter extends BaseAdapter {
		private LinkedList<NoticeBean> datas;
		private int year;
		private int month;
		private int day;
		private Calendar calendar;

		public MyAdapter(LinkedList<NoticeBean> datas) {
			this.datas = datas;
			// Today's year, month and day are fixed once here; the same Calendar is then reused
			// for each row.
			calendar = Calendar.getInstance();
			calendar.setTimeInMillis(System.currentTimeMillis());
			year = calendar.get(Calendar.YEAR);
			month = calendar.get(Calendar.MONTH);
			day = calendar.get(Calendar.DAY_OF_MONTH);
		}

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(PersonNoticeActivity.this).inflate(
						R.layout.activity_personal_teacher_inform_list, null);
				holder.inform_time = (TextView) convertView
						.findViewById(R.id.personal_teacher_Infotime);
				holder.inform_object = (LinearLayout) convertView
						.findViewById(R.id.personal_teacher_Receive_class);
				holder.inform_content = (TextView) convertView
						.findViewById(R.id.personal_teacher_Infcontent);
				holder.inform_sendto = (TextView) convertView
						.findViewById(R.id.personal_teacher_SendObject);
				holder.sendTo_parent = (MarqueeTextView) convertView
						.findViewById(R.id.personal_teacher_receive_parent);
				holder.sendTo_student = (MarqueeTextView) convertView
						.findViewById(R.id.personal_teacher_receive_student);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// This overwrites the shared calendar's time for every row, which is why today's date
			// was saved in separate fields first.
			calendar.setTimeInMillis(datas.get(position).getPublishTime());
			// 判断是否是当天的数据
			if (calendar.get(Calendar.YEAR) == year
					&& calendar.get(Calendar.MONTH) == month
					&& calendar.get(Calendar.DAY_OF_MONTH) == day) {
				holder.inform_time.setText(datas.get(position).getPublishTimeFormatToday());
			} else {
				holder.inform_time.setText(datas.get(position).getPublishTimeFormatNoToday());
			}

			// Teachers see the bare message; other roles see the sender name in colour in front of
			// it.
			if (STPMApplication.pInfo.getRole() == AccountRole.teacher) {
				holder.inform_content.setText(datas.get(position).getContent());
			} else {
				holder.inform_content.setText(buildContent(datas.get(position)));
			}

			final String sendTo = datas.get(position).getSendTo();

			// Both the GONE and VISIBLE branches are needed because a recycled convertView keeps
			// the visibility set for whatever row it showed before.
			if (role == AccountRole.teacher) {
				if (!sendTo.contains("家长")) {// 不存在家长
					holder.sendTo_parent.setVisibility(View.GONE);
				}

				if (sendTo.contains("家长")) {// 出现了家长
					holder.sendTo_parent.setVisibility(View.VISIBLE);
					holder.sendTo_parent.setText("（家长-"
							+ sendToP(sendTo) + "）");
				}

				if (!sendTo.contains("学生")) {// 不存在学生
					holder.sendTo_student.setVisibility(View.GONE);
				}

				if (sendTo.contains("学生")) {// 出现了学生
					holder.sendTo_student.setVisibility(View.VISIBLE);
					holder.sendTo_student.setText("（学生-" + sendToStu(sendTo) + "）");
				}

				// The listener is reattached on every bind so that it captures the current
				// position rather than the one from a recycled row.
				holder.inform_object.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showDia(position);
					}
				});
			} else {
				// Non-teachers never see the recipient area.
				holder.inform_object.setVisibility(View.INVISIBLE);
				holder.inform_sendto.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}

		/**
		 * The coloured span covers the name, the extra text and the first two characters of " : ".
		 * With name "Li" and extra "T", the text is "LiT : hi" and the span runs over 0..5, which
		 * is "LiT :".
		 */
		private SpannableString buildContent(NoticeBean notice) {
			SpannableString ssb = new SpannableString(notice.getSpokesName()
					+ notice.getSpokesExtra() + " : " + notice.getContent());
			ssb.setSpan(new ForegroundColorSpan(0xffb35c54), 0,
					notice.getSpokesName().length() + notice.getSpokesExtra().length() + 2,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			return ssb;
		}
	}

	private class ViewHolder {
		public TextView inform_sendto;
		public TextView inform_content;
		public LinearLayout inform_object;
		public TextView inform_time;
		public MarqueeTextView sendTo_parent;
		public MarqueeTextView sendTo_student;
	}

	/**
	 * Keeps only the comma-separated entries that contain 家长 and cuts one leading character and
	 * three trailing characters from each. For a quoted JSON entry such as "一班家长" (6 characters),
	 * substring(1, 3) gives 一班. The trailing comma is then removed.
	 */
	private String sendToP(String sendTo) {
		StringBuffer sb = new StringBuffer();
		String[] splitStr = sendTo.split(",");
		for (int i = 0; i < splitStr.length; i++) {
			if (splitStr[i].contains("家长")) {
				sb.append(splitStr[i].substring(1, splitStr[i].length() - 3));
				sb.append(",");
			}
		}
		if (sb.length() > 0)
			sb = sb.delete(sb.length() - 1, sb.length());
		return sb.toString();
	}

	/**
	 * Same trimming as sendToP, applied to entries that contain 学生.
	 */
	private String sendToStu(String sendTo) {
		StringBuffer sb = new StringBuffer();
		String[] splitStr = sendTo.split(",");
		for (int i = 0; i < splitStr.length; i++) {
			if (splitStr[i].contains("学生")) {
				sb.append(splitStr[i].substring(1, splitStr[i].length() - 3));
				sb.append(",");
			}
		}
		if (sb.length() > 0)
			sb = sb.delete(sb.length() - 1, sb.length());
		return sb.toString();
	}

	/**
	 * Opens a dialog listing the parent and student recipients of the tapped notice. A section
	 * whose list is empty is hidden together with its title.
	 */
	private void showDia(int position) {
		View v = View.inflate(this, R.layout.popwindow_for_teacher_notice, null);
		tv_sendto_p_tit = (TextView) v
				.findViewById(R.id.tv_pop_for_teacher_notice_p_title);
		tv_sendto_p = (TextView) v.findViewById(R.id.tv_pop_for_teacher_notice_p);
		tv_sendto_stu_tit = (TextView) v
				.findViewById(R.id.tv_pop_for_teacher_notice_stu_title);
		tv_sendto_stu = (TextView) v.findViewById(R.id.tv_pop_for_teacher_notice_stu);
		final AlertDialog dia = new AlertDialog.Builder(this).setView(v).create();
		// The position comes from the adapter, which renders this same list, so the index refers
		// to the same notice.
		String sendTo = listShow.get(position).getSendTo();
		String sendToP = sendToP(sendTo);
		String sendToStu = sendToStu(sendTo);
		if (TextUtils.isEmpty(sendToP)) {
			tv_sendto_p_tit.setVisibility(View.GONE);
			tv_sendto_p.setVisibility(View.GONE);
			tv_sendto_stu.setText(sendToStu);
		} else if (TextUtils.isEmpty(sendToStu)) {
			tv_sendto_stu.setVisibility(View.GONE);
			tv_sendto_stu_tit.setVisibility(View.GONE);
			tv_sendto_p.setText(sendToP);
		} else if (!TextUtils.isEmpty(sendToStu) && !TextUtils.isEmpty(sendToP)) {
			tv_sendto_p.setText(sendToP);
			tv_sendto_stu.setText(sendToStu);
		}
		dia.show();
	}

	@Override
	public void onPush(Message msg) {
		switch (msg.what) {
		case JPushMsgCons.WHAT_NOTICE:
			NoticeBean nb = (NoticeBean) msg.getData().getSerializable(JPushMsgCons.KEY_NOTICEBEAN);
			// Index 0 puts the pushed notice at the top with the newest items. Only the displayed
			// list changes; firstId, lastId and the database keep their values.
			listShow.add(0, nb);
			adapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}

	@Override
	public void taskRequst(int flag, Object requestParam) {

	}

	@Override
	public void onTaskComplete(int flag, Object returnedObj) {
		Log.e(TAG, "json obj:" + returnedObj.toString());
		// Parents and students get responses of the same shape, so both go through
		// completeStuNotice.
		switch (role) {
		case teacher:
			completeTeaNotice(returnedObj);
			break;
		case parent:
			completeStuNotice(returnedObj);
			break;
		case student:
			completeStuNotice(returnedObj);
			break;
		}
		if (isRefresh) {
			// New notices go in front, lastId moves to the newest server item, and firstId is read
			// again from the bottom of the whole list before the batch is stored.
			if (listFromNet.size() > 0) {
				lastId = listFromNet.getFirst().getLastId();
				listShow.addAll(0, listFromNet);
				firstId = listShow.getLast().getFirstId();
				DBConnecter.insertNotice(PersonNoticeActivity.this, userNo, role,
						listFromNet);
			}
			// The first completed refresh is what turns on pull-to-load-more.
			lv.setPullLoadEnable(true);
		} else if (isLoadMore) {
			if (listFromNet.size() > 0) {
				// Older notices are appended, and firstId moves down to the oldest item in the
				// batch.
				firstId = listFromNet.getLast().getFirstId();
				listShow.addAll(listShow.size(), listFromNet);
				DBConnecter.insertNotice(PersonNoticeActivity.this, userNo, role,
						listFromNet);
			}
		}
		adapter.notifyDataSetChanged();
		// Always closes the pull indicators, whether or not the batch was empty.
		onLoad();
	}

	@Override
	public void onTaskError(int flag, String errorMsg) {
		// Failure paths also enable load-more and close the indicators, so the list does not stay
		// in a loading state.
		lv.setPullLoadEnable(true);
		onLoad();
	}

	@Override
	public void onTaskTimeUp(int flag) {
		lv.setPullLoadEnable(true);
		onLoad();
	}

	@Override
	public void onTaskCanceled(int flag) {
		lv.setPullLoadEnable(true);
		onLoad();
	}

	/**
	 * Only a "result" of "1000" produces items; any other value leaves listFromNet empty, so
	 * nothing is merged. If parsing fails partway, the notices built before the error stay in the
	 * list.
	 */
	private void completeStuNotice(Object obj) {
		try {
			listFromNet = new LinkedList<NoticeBean>();
			JSONObject json = new JSONObject(obj.toString());
			if (json.getString("result").equals("1000")) {
				JSONArray arr = json.getJSONArray("item");
				for (int i = 0; i < arr.length(); i++) {
					JSONObject jsonj = arr.getJSONObject(i);
					String content = jsonj.getString("message");
					String touserNo = jsonj.getString("touserNo");
					String time = jsonj.getString("time");
					String userNo = jsonj.getString("userNo");
					// Each student or parent notice carries one messageId, which is used as both
					// its first and last id.
					int messageId = jsonj.getInt("messageId");
					NoticeBean nb = new NoticeBean();
					nb.setContent(content);
					nb.setPublishTime(time);
					nb.setSendTo(touserNo);
					nb.setSpokesExtra(userNo);
					nb.setFirstId(messageId);
					nb.setLastId(messageId);
					listFromNet.add(nb);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds one notice per entry, each with several recipients and message ids. An empty
	 * messageIds array makes getInt throw JSONException, which stops parsing and keeps the notices
	 * built so far.
	 */
	private void completeTeaNotice(Object obj) {
		try {
			listFromNet = new LinkedList<NoticeBean>();
			JSONObject json = new JSONObject(obj.toString());
			if (json.getString("result").equals("1000")) {
				JSONArray arr = json.getJSONArray("item");
				for (int i = 0; i < arr.length(); i++) {
					JSONObject jsonj = arr.getJSONObject(i);
					String content = jsonj.getString("message");
					String time = jsonj.getString("time");
					JSONArray touserNos = jsonj.getJSONArray("touserNos");
					JSONArray messageIds = jsonj.getJSONArray("messageIds");
					NoticeBean nb = new NoticeBean();
					nb.setContent(content);
					nb.setPublishTime(time);
					// Strips the brackets from the array's JSON text, so ["A","B"] becomes "A","B"
					// with the quotes kept; sendToP and sendToStu rely on those quotes.
					String originalString = touserNos.toString();
					String newsendTo = originalString.substring(1,
							originalString.length() - 1);
					nb.setSendTo(mapSendTos(newsendTo));
					nb.setMsgIds(messageIds);
					int first = messageIds.getInt(0);
					int last = messageIds.getInt(messageIds.length() - 1);
					// Only the two end ids are compared, so the pair is ordered low to high: [20,
					// 17] gives firstId 17 and lastId 20.
					if (first < last) {
						nb.setFirstId(first);
						nb.setLastId(last);
					} else {
						nb.setFirstId(last);
						nb.setLastId(first);
					}
					listFromNet.add(nb);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void onLoad() {
		lv.stopRefresh();
		lv.stopLoadMore();
		lv.setRefreshTime("刚刚");
	}

	/**
	 * Chooses the request type and key for each role (teacher userNo, parent claId, student both)
	 * and adds the id window before the task starts.
	 */
	private void getDataFromNet() {
		HashMap<String, String> reqParam = new HashMap<String, String>();
		switch (STPMApplication.pInfo.getRole()) {
		case teacher:
			reqParam.put("userNo", STPMApplication.pInfo.getUserNo());
			getFristLastId(reqParam);
			Log.e(TAG, "----firstId:" + firstId);
			Log.e(TAG, "----lastId:" + lastId);
			WebTask.newTask(NetWorkRequestType.FINDTEACHERPUNISH, this)
					.execute(reqParam);
			break;
		case parent:
			reqParam.put("claId", gc[0].getId() + "");
			getFristLastId(reqParam);
			WebTask.newTask(NetWorkRequestType.FINDPARENTPUBISH, this)
					.execute(reqParam);
			break;
		case student:
			reqParam.put("userNo", STPMApplication.pInfo.getUserNo());
			reqParam.put("claId", gc[0].getId() + "");
			getFristLastId(reqParam);
			WebTask.newTask(NetWorkRequestType.FINDSTUDENTPUNISH, this).execute(
					reqParam);
			break;
		}

	}

	@Override
	public void onRefresh() {
		isRefresh = true;
		isLoadMore = false;
		// The request runs 2000 ms later on the handler's thread.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				getDataFromNet();
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		isRefresh = false;
		isLoadMore = true;
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The database is read first, and the server is asked only when no older cached
				// notices remain below firstId.
				if (queryNoticeTen(firstId).size() > 0) {
					listShow.addAll(queryNoticeTen(firstId));
					firstId = listShow.getLast().getFirstId();
					adapter.notifyDataSetChanged();
					onLoad();
				} else {
					getDataFromNet();
				}
			}
		}, 2000);
	}

	/**
	 * Returns true only when the query returns a non-null, non-empty list; it loads every stored
	 * row just to test this.
	 */
	private boolean isCache() {
		ArrayList<NoticeBean> notice = DBConnecter.queryNoticeAll(this, userNo,
				role);
		if (notice == null) {
			return false;
		} else {
			if (notice.size() == 0) {
				return false;
			} else {
				return true;
			}
		}
	}

	private LinkedList<NoticeBean> queryNoticeTen(int firstId) {
		return DBConnecter.queryNoticeTen(this, userNo, role, firstId);
	}

	@SuppressWarnings("unused")
	private int queryNoticeLagestLastId() {
		return DBConnecter.queryNoticeLagestId(this, userNo, role);
	}

	/**
	 * Sends startid=firstId and endid=lastId, then zeroes one side by mode. With firstId 12 and
	 * lastId 40, a refresh sends startid 0 and endid 40, and a load-more sends startid 12 and
	 * endid 0.
	 */
	private void getFristLastId(HashMap<String, String> reqParam) {
		reqParam.put("startid", String.valueOf(firstId));
		if (isRefresh) {
			reqParam.put("startid", "0");
		}
		reqParam.put("endid", String.valueOf(lastId));
		if (isLoadMore) {
			reqParam.put("endid", "0");
		}
	}

	/**
	 * Removes duplicate recipients by using them as HashMap keys, so "a,b,a" becomes "a" and "b"
	 * joined by a comma. The output follows HashMap iteration order, not input order. An empty
	 * input splits into one empty key and returns "".
	 */
	private String mapSendTos(String sendTos) {
		HashMap<String, String> map = new HashMap<String, String>();
		String[] splits = sendTos.split(",");
		for (int i = 0; i < splits.length; i++) {
			map.put(splits[i], splits[i]);
		}
		StringBuffer sb = new StringBuffer();
		for (Map.Entry<String, String> entry : map.entrySet()) {
			String key = entry.getValue();
			sb.append(key);
			sb.append(",");
		}
		if (sb.length() > 0) {
			sb.delete(sb.length() - 1, sb.length());
		}
		return sb.toString();
	}
}
