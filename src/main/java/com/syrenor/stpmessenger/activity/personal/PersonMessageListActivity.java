/*
 * Shows the current user's message contacts as a list sorted by the first letter of each name's
 * spelling, with a search box, a letter side bar and a flag on contacts that have new messages.
 * onCreate either starts a WebTask for the role's contact list, whose JSON reply comes back
 * through onTaskComplete, or reads cached contacts on a background thread. Parsed server contacts
 * are written to the database on a worker thread, converted to MessageContacts, flagged by markNew
 * and copied into the shared contacts list. The handler sorts and redraws that list on the main
 * thread, and a network error or timeout falls back to the database only when an earlier insert
 * was recorded. Tapping a contact clears its flag and opens the send screen for a result.
 */
package com.syrenor.stpmessenger.activity.personal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.syrenor.stpmessenger.R;
import com.syrenor.stpmessenger.STPMApplication;
import com.syrenor.stpmessenger.activity.BaseActivity;
import com.syrenor.stpmessenger.adapter.personal.PersonMessageListAdapter;
import com.syrenor.stpmessenger.bean.ContactsStudent;
import com.syrenor.stpmessenger.bean.ContactsTeacher;
import com.syrenor.stpmessenger.bean.MessageContacts;
import com.syrenor.stpmessenger.db.DBConnecter;
import com.syrenor.stpmessenger.disklrucache.ImageCache;
import com.syrenor.stpmessenger.disklrucache.ImageFetcher;
import com.syrenor.stpmessenger.network.NetWorkChecker;
import com.syrenor.stpmessenger.network.NetWorkRequestType;
import com.syrenor.stpmessenger.service.WebTask;
import com.syrenor.stpmessenger.service.WebTaskListener;
import com.syrenor.stpmessenger.util.AccountInfoSP;
import com.syrenor.stpmessenger.util.CharacterParser;
import com.syrenor.stpmessenger.util.PinyinComparator;
import com.syrenor.stpmessenger.view.SortSideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 个人消息联系人列表页面
 */
public class PersonMessageListActivity extends BaseActivity implements WebTaskListener  {
	
	private STPMApplication app;
	/**
	 * Message codes for the handler: this one tells the user that no cached contacts exist
	 * offline.
	 */
	private static final int WHAT_DB_NO_DATA = 1;
	/**
	 * Carries a refresh; msg.obj is either null, when contacts was already filled, or a list of
	 * rows read from the database.
	 */
	private static final int WHAT_REFRESH_DATA = 2;
	/**
	 * Connectivity as sampled once in onCreate; it is not rechecked later.
	 */
	private boolean netCheck;
	private Handler handler;
	private TextView tv;
	private SortSideBar ssb;
	public PersonMessageListAdapter adapter;
	private CharacterParser characterParser;
	/**
	 * Parsed server reply for a teacher, read afterwards by the insert or update worker thread.
	 */
	private List<ContactsStudent> listStu;
	/**
	 * Parsed server reply for a student, read afterwards by the insert or update worker thread.
	 */
	private List<ContactsTeacher> listTea;
	
	/**
	 * Stored flag, read once in onCreate, telling whether teacher contacts were saved before. It
	 * chooses update over insert and allows the offline fallback for a student.
	 */
	private boolean dbTContactsState;
	/**
	 * Same as the teacher flag, but for the student contacts a teacher saves.
	 */
	private boolean dbMsgStuState;
	private static final String TAG = "PersonMessageListActivity";
	
	/**
	 * Request code for the send screen; onActivityResult does not compare it.
	 */
	public static final int REQUESTCODE = 2000;
	/**
	 * The same list object is handed to the adapter, so clearing, refilling or sorting it and then
	 * calling notifyDataSetChanged redraws the screen.
	 */
	private ArrayList<MessageContacts> contacts;
	private ProgressBar pb;
	private TextView tv_explain;
	private EditText etSearch;
	private ImageView ivClearText;
	private ImageView iv_seacher;
	private String content;
	private ImageFetcher imageFetcher;


	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_personal_message_list);
		characterParser = CharacterParser.getInstance();
		contacts = new ArrayList<MessageContacts>();		
		
		//初始化联系人头像图片缓存
		int mThumbsize = getResources().getDimensionPixelSize(R.dimen.thumbs_size);
		ImageCache.ImageCacheParams params = new ImageCache.ImageCacheParams(this, "headicons");
		// The fraction 0.25f is the share given to the in-memory part of the cache.
		params.setMemCacheSizePercent(this, 0.25f);
		imageFetcher = new ImageFetcher(this, mThumbsize);
		imageFetcher.setLoadingImage(R.drawable.empty_photo);
		imageFetcher.addImageCache(getSupportFragmentManager(), params);
		
		app = (STPMApplication) getApplication();
		// The handler must exist before any network callback or database thread can post to it.
		initHandler();
		
		initView();
		// initListener must follow initView, because it uses etSearch, the two icons and the
		// adapter that initView assigns.
		initListener();
		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("userNo", STPMApplication.pInfo.getUserNo());
		// Both flags are read before the request so the reply can choose between update and
		// insert.
		dbTContactsState = AccountInfoSP.getTeacherContractsInsertToDb(this);
		dbMsgStuState = AccountInfoSP.getMsgStuContractsInsertToDb(this);
		netCheck = NetWorkChecker.isNetworkConnected(this);
		// Online, a teacher asks for the students and a student for the teachers. Offline, cached
		// contacts are read straight from the database.
		if (netCheck) {
			switch (STPMApplication.pInfo.getRole()) {
			case teacher:
				WebTask.newTask(NetWorkRequestType.CONTACTS_STUDENT, 
						PersonMessageListActivity.this).execute(param);
				break;
			case student:
				WebTask.newTask(NetWorkRequestType.CONTACTS_TEACHER, 
						PersonMessageListActivity.this).execute(param);
				break;
			default:
				break;
			}
		} else {
			new Thread(new ContactsGetRun_DB()).start();
		}
	}

	private void initListener() {
		
		etSearch.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable e) {
				// Every edit, including clearing the box, passes the current text to the adapter
				// as its filter. Typing "l" shows the clear icon and hides the search icon; an
				// empty box does the reverse.
				content = etSearch.getText().toString();
				if ("".equals(content)) {
					ivClearText.setVisibility(View.INVISIBLE);
					iv_seacher.setVisibility(View.VISIBLE);
					adapter.setCompare(content);
				} else {
					ivClearText.setVisibility(View.VISIBLE);
					iv_seacher.setVisibility(View.INVISIBLE);
					adapter.setCompare(content);
				}
			}
		});

		ivClearText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting empty text fires afterTextChanged, which also resets the adapter filter.
				etSearch.setText("");
				iv_seacher.setVisibility(View.VISIBLE);
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
			}
		});
	}
	
	private void initView() {
		iv_seacher = (ImageView) findViewById(R.id.iv_seacher);
		ivClearText = (ImageView) findViewById(R.id.ivClearText);
		etSearch = (EditText) findViewById(R.id.et_seacher_auto);
		pb = (ProgressBar) findViewById(R.id.pb_loading);
		tv_explain = (TextView) findViewById(R.id.tv_explain);
		
		
		ImageButton actionbar_left_button = (ImageButton) findViewById(R.id.actionbar_left_button);
		actionbar_left_button.setBackgroundResource(R.drawable.slippaper_btn_select);
		actionbar_left_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		ImageView actionbar_right_button = (ImageView) findViewById(R.id.actionbar_right_button);
		actionbar_right_button.setVisibility(View.GONE);
		
		tv = (TextView) findViewById(R.id.textView);
		ssb = (SortSideBar) findViewById(R.id.sortSideBar);
		
		// The side bar is given tv to show the touched letter.
		ssb.setTable(tv);
		adapter = new PersonMessageListAdapter(this,contacts);
		adapter.setFetcher(imageFetcher);
		final ListView list = (ListView) findViewById(R.id.personal_teacher_SlipPaper_list);
		// While the list flings, image loading is paused; it resumes on any other scroll state so
		// thumbnails load once the list settles.
		list.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView arg0, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
					imageFetcher.setPauseWork(true);
				} else {
					imageFetcher.setPauseWork(false);
				}
			}
			
			@Override
			public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
			}
		});
		list.setAdapter(adapter);
		ssb.setLinstener(new SortSideBar.OnTouchIndexChangeLinstener() {

			@Override
			public void onTouchIndexChange(int index, String name) {
				// Only the first character of the touched letter is used. -1 means no contact
				// falls under that letter, so the list does not move.
				int n = adapter.getPositionForSectionForSelect(name.charAt(0));
				if (n != -1)
					list.setSelection(n);
			}
		});
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
						app.setHandler(handler);//handler用来刷新消息提示状态的
						MessageContacts mc = (MessageContacts) adapter.getItem(position);
						// The new-message flag is cleared on the shared contact object before the
						// send screen opens, so the redraw drops the marker.
						mc.setNew(false);
						adapter.notifyDataSetChanged();//修改listview的状态
						Intent intent = new Intent(PersonMessageListActivity.this, PersonTeacherSendMessageActivity.class);
						intent.putExtra("name", mc.getName());
						intent.putExtra("userNo", mc.getUserNo());
						intent.putExtra("extra", mc.getExtraName());
						// The result comes back in onActivityResult.
						startActivityForResult(intent, REQUESTCODE);
			}

		});	
	}
	
	
	@SuppressLint("HandlerLeak")
	private void initHandler() {
		// Created in onCreate on the main thread, so handleMessage runs there even when a worker
		// thread sends the message.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case WHAT_REFRESH_DATA:
					if (msg.obj != null) {
						// Rows read by the database thread are taken in here, on the main thread.
						contacts.clear();
						contacts.addAll((ArrayList<MessageContacts>) msg.obj);
					}
					// Both refresh sources hide the loading bar and explanation text, then sort by
					// PinyinComparator before redrawing.
					pb.setVisibility(View.GONE);
					tv_explain.setVisibility(View.GONE);
					Collections.sort(contacts, new PinyinComparator());
					adapter.notifyDataSetChanged();
					break;
				case WHAT_DB_NO_DATA:
					// Sent when the offline read returns null or no rows.
					Toast.makeText(PersonMessageListActivity.this, R.string.contracts_no_internet, Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
	}
	

	@Override
	public void onTaskComplete(int requestCode, Object obj) {
		Log.e(TAG, "-----------------------"+obj);
		// The branch depends on the user's role, not on requestCode: a student's reply holds
		// teachers and a teacher's reply holds students.
		switch (STPMApplication.pInfo.getRole()) {
		/** * 得到服务的数据-返回为老师作为主界面 */
		case student:
			onCompleteTeacher(obj);
			break;
		/** * 得到服务的数据-返回为学生作为主界面 */
		case teacher:
			onCompleteStudent(obj);
			break;
		default:
			break;
		}
	}

	/** * 老师请求回调 */
	private void onCompleteStudent(Object obj) {
		try {
			tv.setText(obj + "");
			Log.e(TAG, "obj of stu message:" + obj);
			listStu = new ArrayList<ContactsStudent>();
			JSONObject jsonObject = new JSONObject(obj + "");
			String result = jsonObject.getString("result");
			// "1000" is the only result treated as success; any other value shows the tip.
			if (result.equals("1000")) {
				JSONArray stuArray = jsonObject.getJSONArray("students");
				for (int i = 0; i < stuArray.length(); i++) {
					String name = stuArray.getJSONObject(i).getString("name");
					String sex = stuArray.getJSONObject(i).getString("sexuality");
					String gc = stuArray.getJSONObject(i).getString("gc");
					String gcId = stuArray.getJSONObject(i).getString("gcid");
					String phone = stuArray.getJSONObject(i).getString("phone");
					String mail = stuArray.getJSONObject(i).getString("mail");
					String userNo = stuArray.getJSONObject(i).getString("userNo");
					String img = stuArray.getJSONObject(i).getString("img");
					ContactsStudent stu = new ContactsStudent();
					stu.setName(name);
					stu.setSex(sex);
					stu.setImg(img);
					stu.setPhone(phone);
					stu.setUserNo(userNo);
					stu.setGc(gc);
					stu.setGcId(gcId);
					stu.setMail(mail);
					listStu.add(stu);
				}
				
				// The save runs on its own thread and reads listStu, which is complete by this
				// point.
				if (dbMsgStuState) {
					updateContactsToDb();
				} else {
					insertContactsToDb();
				}
				
				ArrayList<MessageContacts> data = contactsStudent2MessageContacts(listStu);
				// markNew queries the database on the calling thread before the list is shown.
				markNew(data);
				// An empty students array gives an empty list, which leads to the tip instead of a
				// refresh.
				if (data == null || data.size() == 0) {
					tipContactsNoFound();
				} else {
					contacts.clear();
					contacts.addAll(data);
					// contacts is already refilled here, so the message has no payload and the
					// handler only sorts and redraws.
					handler.sendEmptyMessage(WHAT_REFRESH_DATA);
				}
				
			} else {
				tipContactsNoFound();
			}
		} catch (Exception e) {
			e.printStackTrace();
			tipContactsNoFound();
		}
	}

	/** * 学生请求回调 */
	private void onCompleteTeacher(Object obj) {
		Log.e("asd", obj.toString());
		try {
			JSONObject json = new JSONObject(obj.toString());
			Log.e(TAG, "obj of teacher message:" + obj);
			String result = json.getString("result");
			if (result.equals("1000")) {
				listTea = new ArrayList<ContactsTeacher>();
				JSONArray array = json.getJSONArray("teachers");
				for (int i = 0; i < array.length(); i++) {
					ContactsTeacher ct = new ContactsTeacher();
					JSONObject o = array.getJSONObject(i);
					ct.setPid(o.getInt("uid"));
					ct.setName(o.getString("name"));
					ct.setPhone(o.getString("phone"));
					ct.setUserNo(o.getString("userNo"));
					ct.setSubject(o.getString("subject"));
					ct.setImg(o.getString("img"));
					listTea.add(ct);
				}
				
				// The stored flag decides between a first insert and a clear-and-insert update.
				if (dbTContactsState) {
					updateContactsToDb();
				} else {
					insertContactsToDb();
				}
				
				ArrayList<MessageContacts> data = contactsTeacher2MessageContacts(listTea);
				markNew(data);
				if (data == null || data.size() == 0) {
					tipContactsNoFound();
				} else {
					contacts.clear();
					contacts.addAll(data);
					handler.sendEmptyMessage(WHAT_REFRESH_DATA);
				}
			} else {
				tipContactsNoFound();
			}
		} catch (Exception e) {
			e.printStackTrace();
			tipContactsNoFound();
		}
	}
	
	//加载失败，无法获得联系人
	private void tipContactsNoFound() {
		pb.setVisibility(View.INVISIBLE);
		tv_explain.setText(R.string.contacts_noFound);
	}
	
	/**
	 * 整合老师联系人
	 */
	private ArrayList<MessageContacts> contactsTeacher2MessageContacts(List<ContactsTeacher> data) {
		if (data == null) {
			return null;
		}
		ArrayList<MessageContacts> result = new ArrayList<MessageContacts>();
		for (int i = 0; i < data.size(); i++) {
			MessageContacts mc = new MessageContacts();
			mc.setImgUrl(data.get(i).getImg());
			mc.setName(data.get(i).getName());
			mc.setExtraName(data.get(i).getSubject());
			// The sort letter is the uppercased first character of the name's spelling from
			// characterParser. A spelling starting with "z" gives "Z"; one starting with a digit
			// or symbol gives "#". The spelling must not be empty for substring(0, 1).
			String firstStr = characterParser.getSelling(mc.getName()).substring(0, 1).toUpperCase();
			if (firstStr.matches("[A-Z]")) {
				// 正则表达式，判断首字母是否是英文字母
				mc.setSortLetter(firstStr);
			} else {
				mc.setSortLetter("#");
			}
			mc.setUserNo(data.get(i).getUserNo());
			result.add(mc);
		}
		return result;
	}

	/**
	 * 整合学生联系人
	 */
	private ArrayList<MessageContacts> contactsStudent2MessageContacts(List<ContactsStudent> data) {
		if (data == null) {
			return null;
		}
		ArrayList<MessageContacts> result = new ArrayList<MessageContacts>();
		for (int i = 0; i < data.size(); i++) {
			MessageContacts mc = new MessageContacts();
			mc.setImgUrl(data.get(i).getImg());
			mc.setName(data.get(i).getName());
			mc.setExtraName(data.get(i).getGc());
			String firstStr = characterParser.getSelling(mc.getName()).substring(0, 1).toUpperCase();
			if (firstStr.matches("[A-Z]")) {
				// 正则表达式，判断首字母是否是英文字母
				mc.setSortLetter(firstStr);
			} else {
				mc.setSortLetter("#");
			}
			mc.setUserNo(data.get(i).getUserNo());
			result.add(mc);
		}
		return result;
	}

	@Override
	public void onTaskCanceled(int requestCode) {
		// nothing
	}

	@Override
	public void onTaskError(int requestCode, String errMsg) {
		// Error and timeout both fall back to cached contacts when the role's stored flag allows
		// it.
		whenNetIsNotGood();
	}

	@Override
	public void onTaskTimeUp(int requestCode) {
		whenNetIsNotGood();
	}

	@Override
	public void taskRequst(int requestCode, Object requestStr) {
		// nothing
	}

	/**
	 * 在本地插入联系人数据
	 */
	private class ContactsSetRun_DB implements Runnable {

		@Override
		public void run() {
			switch (STPMApplication.pInfo.getRole()) {
			case teacher:
				// The students' contact screen keeps them in the same table, so it is cleared first.
				DBConnecter.clearStuContracts(PersonMessageListActivity.this, STPMApplication.pInfo.getUserNo(), 
						STPMApplication.pInfo.getRole());
				DBConnecter.insertContractsStu(PersonMessageListActivity.this, STPMApplication.pInfo.getUserNo(), 
						STPMApplication.pInfo.getRole(), listStu);
				// Persisting the flag is what lets the next launch choose update and lets
				// whenNetIsNotGood read the cache.
				AccountInfoSP.setMsgStuContractsInsertToDb(PersonMessageListActivity.this, true);
				break;
			case student:
				DBConnecter.insertContactsTeacher(PersonMessageListActivity.this, STPMApplication.pInfo.getUserNo(), 
						STPMApplication.pInfo.getRole(), listTea);
				AccountInfoSP.setTeacherContractsInsertToDb(PersonMessageListActivity.this, true);
				break;
			default:
				break;
			}
		}
		
	}
	
	/**
	 * 更新数据库人脉数据
	 */
	private class ContactsUpdateRun_DB implements Runnable {

		@Override
		public void run() {
			switch (STPMApplication.pInfo.getRole()) {
			case teacher:
				DBConnecter.clearStuContracts(PersonMessageListActivity.this, STPMApplication.pInfo.getUserNo(), 
						STPMApplication.pInfo.getRole());
				DBConnecter.insertContractsStu(PersonMessageListActivity.this, STPMApplication.pInfo.getUserNo(), 
						STPMApplication.pInfo.getRole(), listStu);
				break;
			case student:
				DBConnecter.clearTeacherContacts(PersonMessageListActivity.this, STPMApplication.pInfo.getUserNo(), 
						STPMApplication.pInfo.getRole());
				DBConnecter.insertContactsTeacher(PersonMessageListActivity.this, STPMApplication.pInfo.getUserNo(), 
						STPMApplication.pInfo.getRole(), listTea);
				break;
			default:
				break;
			}
		}
		
	}
	
	/**
	 * 从本地读出人脉数据
	 */
	private class ContactsGetRun_DB implements Runnable {

		@Override
		public void run() {
			// Stays null for any role other than teacher or student, which ends in the no-data
			// toast.
			ArrayList<MessageContacts> resule = null;
			switch (STPMApplication.pInfo.getRole()) {
			case teacher:
				resule = DBConnecter.queryMessageContactsStudent(PersonMessageListActivity.this, 
						STPMApplication.pInfo.getUserNo(), 
						STPMApplication.pInfo.getRole());
				break;
			case student:
				resule = DBConnecter.queryMessageContactsTeacher(PersonMessageListActivity.this, 
						STPMApplication.pInfo.getUserNo(), 
						STPMApplication.pInfo.getRole());
				break;
			default:
				break;
			}
			
			markNew(resule);
			
			if (resule == null || resule.size() == 0) {
				handler.sendEmptyMessage(WHAT_DB_NO_DATA);
			} else {
				for (int i = 0; i < resule.size(); i++) {
					// Sort letters are set with the same rule the converters use, so offline rows
					// group under the side bar letters in the same way.
					String firstStr = characterParser.getSelling(resule.get(i).getName()).substring(0, 1).toUpperCase();
					if (firstStr.matches("[A-Z]")) {
						// 正则表达式，判断首字母是否是英文字母
						resule.get(i).setSortLetter(firstStr);
					} else {
						resule.get(i).setSortLetter("#");
					}
				}
				// The rows go with the refresh message; the list is refilled, sorted and the adapter
				// updated on the handler.
				handler.obtainMessage(WHAT_REFRESH_DATA, resule).sendToTarget();
			}
		}

	}
	
	/**
	 * Marks the contacts that have new messages, online and offline alike. Each userNo in the
	 * new-message list is matched against every contact.
	 */
	private void markNew(ArrayList<MessageContacts> resule) {
		// Reads the userNo values that have new messages for the current user. Flags are only ever
		// set to true here, never cleared: with new messages from "s01" and contacts s01 and s02,
		// only s01 is flagged.
		List<String> hadNew = DBConnecter.queryMessageNew(PersonMessageListActivity.this, 
				STPMApplication.pInfo.getUserNo(), 
				STPMApplication.pInfo.getRole());
		// A null contact list is skipped, so callers may pass a converter's null result.
		if (resule != null) {
			for (int i = 0;i<hadNew.size();i++) {
				for (int j = 0;j<resule.size();j++) {
					if (resule.get(j).getUserNo().equals(hadNew.get(i))) {
						resule.get(j).setNew(true);
					} 
				}
			}
		}
	}
	
	private void insertContactsToDb() {
		// The thread is started and not awaited; the list is shown without waiting for the write.
		new Thread(new ContactsSetRun_DB()).start();
	}
	
	private void updateContactsToDb() {
		new Thread(new ContactsUpdateRun_DB()).start();
	}
	
	/**
	 * 本地存有联系人数据时从本地数据库读取，而没有情况则联系人无法使用
	 */
	private void whenNetIsNotGood() {
		switch (STPMApplication.pInfo.getRole()) {
		case teacher:
			if (dbMsgStuState) {
				new Thread(new ContactsGetRun_DB()).start();
			} else {
				tipContactsNoFound();
			}
			break;
		case student:
			if (dbTContactsState) {
				new Thread(new ContactsGetRun_DB()).start();
			} else {
				tipContactsNoFound();
			}
			break;
		default:
			break;
		}
	}

	/** * 刷新数据 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.e(TAG, requestCode + "----requestCode" + "\n" + resultCode + "=====resultCode");
		// Only the send screen's RESULTCODE triggers a redraw here; the request code is not checked.
		if (resultCode == PersonTeacherSendMessageActivity.RESULTCODE) {
			Log.e(TAG, "resultcode");
			// Only redraws from the objects already in contacts; nothing is read again from the
			// database or server.
			adapter.notifyDataSetChanged();
		}
	}

	/** * onResume() 刷新数据 */
	@Override
	protected void onResume() {
		super.onResume();
		// Runs each time the screen comes back to the foreground, so flag changes made on the
		// shared contact objects show up.
		adapter.notifyDataSetChanged();
	}
}
