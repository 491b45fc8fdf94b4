/*
 * Runs a one-to-one chat screen between the signed-in user and one counterpart: it loads past
 * messages, sends new ones and adds incoming pushed ones. On start it marks stored messages as
 * old, then asks the server for messages when online, or shows a batch from the local database
 * when offline. Every server reply arrives in onTaskComplete, which tells a send reply from a
 * history reply by its "result" value. The msgs list backs the adapter, endId holds the id of
 * msgs' first entry, startId is the lower bound for server fetches, and isRefresh chooses between
 * prepending and appending fetched messages.
 */
package com.syrenor.stpmessenger.activity.personal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.syrenor.stpmessenger.R;
import com.syrenor.stpmessenger.STPMApplication;
import com.syrenor.stpmessenger.activity.BaseActivity;
import com.syrenor.stpmessenger.adapter.personal.PersonMessageDetailsListAdapter;
import com.syrenor.stpmessenger.bean.MessageBean;
import com.syrenor.stpmessenger.constant.AccountRole;
import com.syrenor.stpmessenger.db.DBConnecter;
import com.syrenor.stpmessenger.jpush.JPushMsgCons;
import com.syrenor.stpmessenger.jpush.OnPushListener;
import com.syrenor.stpmessenger.network.NetWorkChecker;
import com.syrenor.stpmessenger.network.NetWorkRequestType;
import com.syrenor.stpmessenger.service.WebTask;
import com.syrenor.stpmessenger.service.WebTaskListener;
import com.syrenor.stpmessenger.util.AccountInfoSP;
import com.syrenor.stpmessenger.util.Utils;
import com.syrenor.stpmessenger.view.ContainsEmojiEditText;
import com.syrenor.stpmessenger.view.MsgXListView;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click, push, web-task and pull-to-refresh listener, so every callback shares the
 * fields below.
 */
public class PersonTeacherSendMessageActivity extends BaseActivity implements
		android.view.View.OnClickListener, OnPushListener, WebTaskListener,
		MsgXListView.IXListViewListener {
	public static final int RESULTCODE = 1004;
	/**
	 * Static and shared by all instances; it is true between onResume and onPause, and starts out
	 * true.
	 */
	public static boolean isLive = true;
	private static final int SEND_ERROR = 1003;
	private static final int SEND_OK = 1002;

	private static final int SEND_START = 1001;
	public final static String TAG = "PersonTeacherSendMessageActivity";
	/**
	 * Static, so a newer instance overwrites it; onPush compares each pushed sender number against
	 * it.
	 */
	public static String oppositeNo;
	private PersonMessageDetailsListAdapter adapter;
	private Button btn_send;
	private ContainsEmojiEditText et;
	/**
	 * Title suffix taken from the intent; for a student account a fixed suffix is appended before
	 * it is shown.
	 */
	private String extra;
	private Handler handler;
	private int indexView;
	private boolean isLoadMore, isRefresh;
	private MsgXListView list;
	private LinkedList<MessageBean> listFromNet;
	private LinkedList<MessageBean> msgs;
	private String myName, oppositeName;
	private ProgressBar progressBar;
	private AccountRole role;
	private String schoolNo;
	private MessageBean sendBean;
	private String sendMsg;
	private int state;
	private int topView;
	private String userNo;
	public final static String KEY_USERNO = "userNo";
	public final static String KEY_NAME = "name";
	public final static String KEY_POSITION = "position";
	public final static String KEY_EXTRANAME = "extra";
	/**
	 * Bounds sent by getMsg as startid/endid; endId is kept equal to the msgId of msgs' first
	 * element whenever msgs is non-empty.
	 */
	private int startId = 0, endId = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_personal_teacher_send_message);
		initHandler();
		initData();
		initView();
		// Marks stored messages as old before any counting or loading happens.
		DBConnecter.upDateMessageNew2Old(this, userNo, role, oppositeNo);
		if (NetWorkChecker.isNetworkConnected(this)) {
			// With nothing stored, startId stays 0; otherwise the largest stored id is sent as
			// startid.
			if (DBConnecter.queryCountOfMsg(this, userNo, role, oppositeNo) == 0) {
				getMsg();
			} else {
				startId = DBConnecter.queryLargestMsgId(this, userNo, role,
						oppositeNo);
				getMsg();
			}

		} else {
			// Offline path: on first creation endId is still 0 when it is passed to the database
			// query.
			msgs.addAll(queryMsgTenFromDb(endId));// 更新为10条
			adapter.notifyDataSetChanged();
			if (msgs.size() != 0) {
				endId = msgs.getFirst().getMsgId();
			}
			setListMode();
		}
	}

	private void initData() {
		// Clears the saved new-message flag as soon as the conversation opens.
		AccountInfoSP.setMsgIsNew(PersonTeacherSendMessageActivity.this, false);
		this.role = STPMApplication.pInfo.getRole();
		this.userNo = STPMApplication.pInfo.getUserNo();
		this.msgs = new LinkedList<MessageBean>();
		Intent intent = getIntent();
		extra = "";
		if (intent != null) {
			oppositeName = intent.getStringExtra(KEY_NAME);
			oppositeNo = intent.getStringExtra(KEY_USERNO);
			extra = intent.getStringExtra(KEY_EXTRANAME);
			Log.e(TAG, "---oppositeName" + oppositeName);
			Log.e(TAG, "---oppositeNo" + oppositeNo);

			// If the intent has no extra, initNav shows only the counterpart's name.
			if (extra != null
					&& STPMApplication.pInfo.getRole() == AccountRole.student) {
				extra += "老师";
			}
		}
		this.schoolNo = AccountInfoSP.getSchoolNo(this);
		this.myName = AccountInfoSP.getName(this);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	private void initView() {
		initNav(extra);

		et = (ContainsEmojiEditText) this
				.findViewById(R.id.teacher_message_send_to);
		et.setHint("回复" + oppositeName + ":");
		btn_send = (Button) this
				.findViewById(R.id.teacher_message_send_to_btn);
		btn_send.setOnClickListener(this);
		progressBar = (ProgressBar) this.findViewById(R.id.pb_loading);
		list = (MsgXListView) this
				.findViewById(R.id.person_teacher_sendMes_list);
		// Only pull-to-refresh is enabled; it loads earlier messages through onRefresh.
		list.setPullLoadEnable(false);
		list.setPullRefreshEnable(true);
		adapter = new PersonMessageDetailsListAdapter(this, msgs, extra, list,
				oppositeName);
		list.setAdapter(adapter);
		list.setXListViewListener(this);

		setListMode();
		// Hides the keyboard on any touch of the list, and returns false so the list still
		// scrolls.
		list.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager imm = (InputMethodManager) PersonTeacherSendMessageActivity.this
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(et.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				return false;
			}
		});
	}

	private void initHandler() {
		// The callback handles nothing; the handler is only used to delay the refresh work in
		// onRefresh.
		handler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				return false;
			}
		});
	}

	private void initNav(String extraName) {
		ImageButton actionbar_left_button = (ImageButton) this
				.findViewById(R.id.actionbar_left_button);
		actionbar_left_button
				.setBackgroundResource(R.drawable.back_btn_selected);
		actionbar_left_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PersonTeacherSendMessageActivity.this.finish();
			}
		});
		ImageView actionbar_right_button = (ImageView) this
				.findViewById(R.id.actionbar_right_button);
		actionbar_right_button.setVisibility(View.GONE);
		TextView actionbar_left_button_text = (TextView) this
				.findViewById(R.id.actionbar_left_button_text);
		if (extraName != null) {
			actionbar_left_button_text.setText(oppositeName + " (" + extraName
					+ ")");
		} else {
			actionbar_left_button_text.setText(oppositeName);
		}
		actionbar_left_button_text.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PersonTeacherSendMessageActivity.this.finish();
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		isLive = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		isLive = true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.teacher_message_send_to_btn:
			// 发消息
			sendMsg = et.getText().toString();
			if (NetWorkChecker.isNetworkConnected(this)) {
				// The empty check runs only when online, so offline the user gets the network
				// toast even for empty text.
				if (TextUtils.isEmpty(sendMsg)) {
					Toast.makeText(this, "请填写要发送的内容", Toast.LENGTH_SHORT).show();
					return;
				}
				btn_send.setEnabled(false);
				progressBar.setVisibility(View.VISIBLE);
				InputMethodManager imm = (InputMethodManager) PersonTeacherSendMessageActivity.this
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(et.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);// 点击时收起键盘
				// Carries only the text; the row shown in the list is built later from the server
				// reply in jsonSendMsgOk.
				sendBean = new MessageBean();
				sendBean.setMessage(sendMsg);
				pushMsg(sendBean);
				// msgs has not changed yet, so this scrolls to the current last row.
				list.post(new Runnable() {

					@Override
					public void run() {
						list.setSelection(msgs.size() - 1);
					}
				});
			} else {
				Toast.makeText(this, "请检查网络连接", Toast.LENGTH_SHORT).show();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Posted so the selection is applied after the list has laid out its new rows, scrolling to
	 * the last one.
	 */
	private void setListMode() {
		list.post(new Runnable() {

			@Override
			public void run() {
				list.setSelection(list.getCount() - 1);
			}
		});
	}

	@Override
	public void onPush(Message msg) {
		Bundle bundle = msg.getData();
		if (bundle != null) {
			String pushNo = bundle.getString(KEY_USERNO);
			MessageBean bean = (MessageBean) bundle
					.getSerializable(JPushMsgCons.KEY_MESSAGE);
			// Pushes from any other sender are ignored; accepted ones are only shown and are not
			// written to the database here.
			if (oppositeNo.equals(pushNo)) {
				if (bean != null) {
					msgs.add(bean);
					adapter.notifyDataSetChanged();
					list.post(new Runnable() {

						@Override
						public void run() {
							list.setSelection(list.getCount() - 1);
						}
					});
				}
			}
		}
	}

	/**
	 * Builds listFromNet from the reply's "item" array; because the list is created before
	 * parsing, a JSONException leaves any entries already parsed in it.
	 */
	private void jsonMsg(JSONObject jsonObject) {
		try {
			listFromNet = new LinkedList<MessageBean>();
			JSONArray array = jsonObject.getJSONArray("item");
			for (int i = 0; i < array.length(); i++) {
				JSONObject json = array.getJSONObject(i);

				String msgId = json.getString("mid");
				String content = json.getString("content");
				String time = json.getString("time");
				String name = json.getString("name");
				String type = json.getString("type");
				String muserNo = json.getString("muserNo");

				MessageBean bean = new MessageBean();
				bean.setUserNo(muserNo);
				bean.setOppositeNo(oppositeNo);
				bean.setName(name);
				bean.setMessage(content);
				bean.setTime(time);
				bean.setSend(Integer.parseInt(type));
				bean.setMsgId(Integer.parseInt(msgId));
				listFromNet.add(bean);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The reply's "all" object holds the sent message, and its inner "result" is taken as the new
	 * message id.
	 */
	private void jsonSendMsgOk(JSONObject json) {
		try {
			JSONObject result = json.getJSONObject("all");
			LinkedList<MessageBean> listBean = new LinkedList<MessageBean>();
			MessageBean beanShow = new MessageBean();
			String message = result.getString("message");
			// This local userNo is the sender from the reply and hides the field of the same name
			// for the database insert below.
			String userNo = result.getString("userNo");
			String touserNo = result.getString("touserNo");
			int msgId = result.getInt("result");
			String time = result.getString("time");

			beanShow.setMsgId(msgId);
			beanShow.setMessage(message);
			beanShow.setUserNo(userNo);
			beanShow.setOppositeNo(touserNo);
			beanShow.setTime(time);
			beanShow.setSend(true);
			listBean.add(beanShow);
			DBConnecter.insertMessage(this, userNo, role, listBean, false);
			msgs.add(beanShow);
			adapter.notifyDataSetChanged();
			list.setSelection(msgs.size() - 1);
			// Only changes endId when msgs was empty before this append.
			endId = msgs.getFirst().getMsgId();
			progressBar.setVisibility(View.INVISIBLE);
			et.setText("");
			btn_send.setEnabled(true);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onTaskComplete(int flags, Object obj) {
		Log.e(TAG, "-----obj" + obj.toString());
		try {
			JSONObject json = new JSONObject(obj.toString());
			// String.valueOf accepts a numeric or string "result"; "1011" or "0" mean a send
			// reply, "all" a history reply, and any other value is ignored.
			String str = String.valueOf(json.get("result"));
			if (str.equals("1011") || str.equals("0")) {
				// 发送成功
				jsonSendMsgOk(json);
			} else if (str.equals("all")) {
				// 得到消息
				jsonMsg(json);
				// Refresh mode prepends the fetched messages; selecting index size-1 keeps the
				// view at their boundary, e.g. 5 fetched gives selection 4.
				if (isRefresh) {
					if (listFromNet.size() > 0) {
						msgs.addAll(0, listFromNet);
						DBConnecter.insertMessage(this, userNo, role,
								listFromNet, false);
						endId = msgs.getFirst().getMsgId();
						adapter.notifyDataSetChanged();
						list.setSelection(listFromNet.size() - 1);
					}
					// Stops the refresh header even when the server returned nothing.
					onLoad();
				} else {
					if (listFromNet.size() > 0) {// 网络获取到了
						msgs.addAll(listFromNet);
						adapter.notifyDataSetChanged();
						DBConnecter.insertMessage(this, userNo, role,
								listFromNet, false);
						endId = msgs.getFirst().getMsgId();
						setListMode();
					} else {
						// The server returned nothing, so a batch is loaded from the database
						// relative to endId instead.
						msgs.addAll(queryMsgTenFromDb(endId));
						adapter.notifyDataSetChanged();
						if (msgs.size() != 0) {
							endId = msgs.getFirst().getMsgId();
						}
						setListMode();
					}
				}

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onTaskError(int flags, String msg) {
		// flags is not checked, so send and fetch failures are handled alike: the button is
		// re-enabled, the text restored and the refresh header stopped.
		btn_send.setEnabled(true);
		progressBar.setVisibility(View.GONE);
		et.setText(sendMsg);// 如果发送不成功，则将消息再现编辑框
		onLoad();
	}

	@Override
	public void onTaskTimeUp(int flags) {
		btn_send.setEnabled(true);
		progressBar.setVisibility(View.GONE);
		et.setText(sendMsg);// 如果发送不成功，则将消息再现编辑框
		onLoad();
	}

	@Override
	public void onTaskCanceled(int flags) {

	}

	@Override
	public void taskRequst(int requestCode, Object data) {

	}

	@Override
	public void onRefresh() {
		// Set before getMsg can run, so getMsg sends startid 0 on refresh fetches.
		isRefresh = true;

		// The database lookup runs on the handler after a two-second delay.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				LinkedList<MessageBean> msgFromDb = queryMsgTenFromDb(endId);
				if (msgFromDb.size() == 0) {// 数据库没有消息，轮询网络
					getMsg();
				} else {
					// Older stored messages go to the front, and the selection keeps the
					// previously first row in view.
					msgs.addAll(0, msgFromDb);
					endId = msgs.getFirst().getMsgId();
					onLoad();
					adapter.notifyDataSetChanged();
					list.setSelection(msgFromDb.size() - 1);
				}
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {

	}

	/**
	 * Only ends the refresh animation; it does not touch msgs.
	 */
	private void onLoad() {
		list.stopRefresh();
	}

	private void pushMsg(MessageBean bean) {
		Map<String, String> p = new HashMap<String, String>();
		// The push alias is the school number joined directly to the recipient's number.
		p.put("alias", schoolNo + oppositeNo);
		// Sender name and message text are passed through Utils.str2Url before sending; type is
		// the fixed value 2.
		p.put("title", Utils.str2Url(AccountInfoSP.getName(PersonTeacherSendMessageActivity.this)));
		p.put("message", Utils.str2Url(bean.getMessage()));
		p.put("type", String.valueOf(2));
		p.put("userNo", STPMApplication.pInfo.getUserNo());
		p.put("touserNo", oppositeNo);
		WebTask.newTask(NetWorkRequestType.PUSH_MSG, this).execute(p);
	}

	private void getMsg() {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("userNo", userNo);
		// The key is touserName, but it carries the counterpart's user number.
		param.put("touserName", oppositeNo);
		if (isRefresh) {
			startId = 0;
		}
		param.put("startid", String.valueOf(startId));
		param.put("endid", String.valueOf(endId));
		WebTask.newTask(NetWorkRequestType.GETMSG, this).execute(param);

	}

	/**
	 * Reads one batch of stored messages with this counterpart, relative to the given endId.
	 */
	private LinkedList<MessageBean> queryMsgTenFromDb(int endId) {
		return DBConnecter.queryMsgTen(this, userNo, role, endId, oppositeNo);
	}
}
