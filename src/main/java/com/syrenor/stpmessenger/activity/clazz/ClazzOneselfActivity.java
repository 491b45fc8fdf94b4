/*
 * Shows one user's class posts (ClazzBean entries) for a selected class. The list is filled first
 * from the local database, and from the CLAZZ_ONESELF web request when fewer than ten rows are
 * local. Worker threads read the database and hand rows to the UI thread with runOnUiThread, then
 * signal the Handler, which refreshes the adapter, ends the loading animation or starts a network
 * page. The clazzes list is shared by the adapter and every loader, and each change to it is made
 * from UI-thread code. Class ids that the detail screen reports under its ALTER and DEL result
 * codes are collected and returned to the caller when the screen is left.
 */
package com.syrenor.stpmessenger.activity.clazz;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrenor.stpmessenger.R;
import com.syrenor.stpmessenger.STPMApplication;
import com.syrenor.stpmessenger.activity.BaseActivity;
import com.syrenor.stpmessenger.bean.ClazzBean;
import com.syrenor.stpmessenger.bean.GC;
import com.syrenor.stpmessenger.constant.AccountRole;
import com.syrenor.stpmessenger.constant.Cons;
import com.syrenor.stpmessenger.constant.PlatformCons;
import com.syrenor.stpmessenger.db.DBConnecter;
import com.syrenor.stpmessenger.disklrucache.ImageCache;
import com.syrenor.stpmessenger.disklrucache.ImageFetcher;
import com.syrenor.stpmessenger.network.NetWorkRequestType;
import com.syrenor.stpmessenger.service.WebTask;
import com.syrenor.stpmessenger.service.WebTaskListener;
import com.syrenor.stpmessenger.util.AccountInfoSP;
import com.syrenor.stpmessenger.util.ConvertDate;
import com.syrenor.stpmessenger.view.CircleImageView;
import com.syrenor.stpmessenger.view.HSRefreshListView;
import com.syrenor.stpmessenger.view.StarTextBean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 班级动态页面,在此页面中可以切换班级
 */
public class ClazzOneselfActivity extends BaseActivity implements HSRefreshListView.OnRefreshListener, WebTaskListener {
	/**
	 * Result code set by setFinishResult on each exit, carrying the KEY_ALTER and KEY_DEL id
	 * lists.
	 */
	public static final int RESULTCODE_ONESELF = 201;
	/**
	 * Request code for the detail screen; onActivityResult switches on the result code only, so
	 * this value is not checked there.
	 */
	private static final int REQUESTCODE_DETAIL = 200;
	/**
	 * Handler message codes: FIRSTRUNOVER and CHANGEOVER follow the initial and class-change
	 * database reads, ANALYSISOVER and ANALYSISERROR follow a parsed reply, and DB_READOVER and
	 * DB_NOMORE follow a load-more database read.
	 */
	private static final int WHAT_FIRSTRUNOVER = 1, WHAT_ANALYSISOVER = 2, WHAT_ANALYSISERROR = 3, WHAT_DB_NOMORE = 4, WHAT_DB_READOVER = 5,
			WHAT_CHANGEOVER = 6;
	/**
	 * Intent extra keys: the first six are read from the starting intent, and KEY_ALTER and
	 * KEY_DEL name the two result lists.
	 */
	public static final String KEY_USERNO = "userno", KEY_CLASSNAME = "classname", KEY_CLASSID = "classid", KEY_HEAD = "head", KEY_NAME = "name",
			KEY_NAMEEX = "namex", KEY_ALTER = "alter", KEY_DEL = "del";
	private CircleImageView iv_head;
	private HSRefreshListView listView;
	private MyAdapter adapter;
	private ArrayList<ClazzBean> clazzes;
	private String userNo, headUrl, name, nameEx;
	/**
	 * imageFetcher loads post pictures into the claimg cache and headerFetcher loads the head icon
	 * into headicons; each is given a 0.25 memory-cache share.
	 */
	private ImageFetcher imageFetcher, headerFetcher;
	/** The last CLAZZ_ONESELF request, dropped when the class changes. */
	private WebTask netTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clazz_oneself);
		clazzes = new ArrayList<ClazzBean>();

		// Extras must be read before initNav and initView, which compare userNo with the logged-in
		// user number and show name.
		Intent intent = getIntent();
		if (intent != null) {
			userNo = intent.getStringExtra(KEY_USERNO);
			headUrl = intent.getStringExtra(KEY_HEAD);
			name = intent.getStringExtra(KEY_NAME);
			nameEx = intent.getStringExtra(KEY_NAMEEX);
		}
		initNav();
		int mThumbsize = getResources().getDimensionPixelSize(R.dimen.thumbs_size_clazz);
		ImageCache.ImageCacheParams params = new ImageCache.ImageCacheParams(this, "claimg");
		params.setMemCacheSizePercent(this, 0.25f);
		imageFetcher = new ImageFetcher(this, mThumbsize);
		imageFetcher.setLoadingImage(R.drawable.empty_photo2);
		imageFetcher.addImageCache(getSupportFragmentManager(), params);

		ImageCache.ImageCacheParams headerParams = new ImageCache.ImageCacheParams(this, "headicons");
		headerParams.setMemCacheSizePercent(this, 0.25f);
		headerFetcher = new ImageFetcher(this, mThumbsize);
		headerFetcher.setLoadingImage(R.drawable.empty_photo);
		headerFetcher.addImageCache(getSupportFragmentManager(), headerParams);
		// initView must run before initData, since initData uses listView and the class chosen in
		// the switcher that setClassChangeBtn builds.
		initView();
		initData();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Log.e("=-=-=-=-=", position + "-----position");
				// Position 0 is not an entry row, so position n maps to clazzes index n-1; for
				// example, tapping position 3 opens clazzes.get(2).
				if (position > 0) {
					Intent intent = new Intent(ClazzOneselfActivity.this, ClazzDetailActivity.class);
					intent.putExtra("clazzbean", clazzes.get(position - 1));
					startActivityForResult(intent, REQUESTCODE_DETAIL);
				}
			}
		});
	}

	/**
	 * Class ids reported as altered or deleted by the detail screen, each kept at most once and
	 * handed back in setFinishResult.
	 */
	ArrayList<Integer> alter = new ArrayList<Integer>();
	ArrayList<Integer> del = new ArrayList<Integer>();

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case ClazzDetailActivity.RESULTCODE_DETAIL_ALTER:
			if (data != null) {
				// Cons.NO_ID is the default when the extra is absent, and such a reply is ignored.
				int clazzId = data.getIntExtra("clazzid", Cons.NO_ID);
				if (clazzId != Cons.NO_ID) {
					if (!alter.contains(clazzId)) {
						alter.add(clazzId);
					}
				}
			}
			break;
		case ClazzDetailActivity.RESULTCODE_DETAIL_DEL:
			if (data != null) {
				int clazzId = data.getIntExtra("clazzid", Cons.NO_ID);
				if (clazzId != Cons.NO_ID) {
					if (!del.contains(clazzId))
						del.add(clazzId);
					// Only the first entry with the deleted id is removed, and the adapter is then
					// told that the list changed.
					for (int i = 0; i < clazzes.size(); i++) {
						if (clazzes.get(i).getClazzId() == clazzId) {
							clazzes.remove(i);
							adapter.notifyDataSetChanged();
							break;
						}
					}
				}
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Must run before finish() so the caller receives both id lists; the back button, the title
	 * and system back all call it first.
	 */
	private void setFinishResult() {
		Intent intent = new Intent();
		intent.putIntegerArrayListExtra(KEY_ALTER, alter);
		intent.putIntegerArrayListExtra(KEY_DEL, del);
		setResult(RESULTCODE_ONESELF, intent);
	}

	private void initData() {
		// Without a user number nothing is loaded and pulling to load more is turned off.
		if (userNo != null) {
			if (headerFetcher != null)
				headerFetcher.loadImage(headUrl, iv_head);
			// The Handler paths that follow FirstRun call loadMoreOver to end this animation.
			listView.startLoadMoreAni();
			new Thread(new FirstRun()).start();
		} else {
			listView.setPullLoadEnable(false);
		}
	}

	private void initView() {
		iv_head = (CircleImageView) findViewById(R.id.circleImageView1);
		listView = (HSRefreshListView) findViewById(R.id.lv);
		// The class switcher is offered only on the logged-in user's own page and only for the
		// teacher role.
		if (userNo != null && userNo.equals(STPMApplication.pInfo.getUserNo())) {
			if (STPMApplication.pInfo.getRole() == AccountRole.teacher) {
				listView.useClazzChangeBtn(true);
			} else {
				listView.useClazzChangeBtn(false);
			}
		} else {
			listView.useClazzChangeBtn(false);
		}
		setClassChangeBtn();
		listView.useCameraBtn(false);
		listView.setOnRefreshListener(this);
		listView.setPullLoadEnable(true);
		// Pull-to-refresh is turned off; paging is driven by load-more through onLoadMore.
		listView.setPullRefreshEnable(false);
		listView.useNewMessageBtn(false);
		// The adapter holds the same list object as clazzes, so loaders change clazzes and then
		// call notifyDataSetChanged.
		adapter = new MyAdapter(clazzes);
		listView.setAdapter(adapter);
	}

	private void initNav() {
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setFinishResult();
				finish();
			}
		});
		TextView tvBack = ((TextView) findViewById(R.id.tv_back_title));
		// Another user's page is titled with their name, while the user's own page uses the
		// clazzofme string.
		if (userNo == null || !userNo.equals(STPMApplication.pInfo.getUserNo())) {
			tvBack.setText(name);
		} else {
			tvBack.setText(R.string.clazzofme);
		}
		tvBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setFinishResult();
				finish();
			}
		});
	}

	@Override
	public void onBackPressed() {
		setFinishResult();
		super.onBackPressed();
	}

	private boolean setClassChangeBtn() {
		GC[] gcs = null;
		// When userNo is the logged-in user number, the switcher lists every stored class.
		// Otherwise it holds only the class from the intent. A missing KEY_CLASSID gives id -1,
		// for which FirstRun and ChangeClassRun load nothing.
		if ((userNo != null && userNo.equals(STPMApplication.pInfo.getUserNo()))) {
			gcs = AccountInfoSP.getGC(ClazzOneselfActivity.this, STPMApplication.pInfo);
		} else {
			Intent intent = getIntent();
			if (intent != null) {
				GC gc = new GC(intent.getStringExtra(KEY_CLASSNAME), intent.getIntExtra(KEY_CLASSID, Cons.NO_ID));
				gcs = new GC[1];
				gcs[0] = gc;
			}
		}
		if (gcs != null) {
			ArrayList<StarTextBean> beans = new ArrayList<StarTextBean>();
			for (int i = 0; i < gcs.length; i++) {
				beans.add(new StarTextBean(gcs[i].getClassAndGrade(), gcs[i].getId(), true));
			}
			listView.setStarTextBean(beans);
			return true;
		} else {
			listView.setStarTextBean(null);
			return false;
		}
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		// Reads the page below the smallest loaded id from the database first; getDB falls back to
		// the network when the database returns nothing.
		getDB();
	}

	@Override
	public void onClickBtn(View v) {
		switch (v.getId()) {
		}

	}

	@Override
	public void onTouchDown() {
	}

	@Override
	public void onClickClass(StarTextBean bean) {
		changeClass();
	}

	private void changeClass() {
		// The list is emptied before ChangeClassRun starts, so its query begins with the cursor at
		// Integer.MAX_VALUE.
		clazzes.clear();
		adapter.notifyDataSetChanged();
		// A request still pending for the previous class is dropped, so its entries don't join
		// this one.
		if (netTask != null)
			netTask.cancel(false);
		// Ends any load-more animation left from the previous class; WHAT_CHANGEOVER may start a
		// new one.
		listView.loadMoreOver();
		new Thread(new ChangeClassRun()).start();
	}

	/**
	 * Parsing runs here, on the UI thread, so a class change can't come between the reply and its
	 * entries. obj must not be null, since toString() is called on it here.
	 */
	@Override
	public void onTaskComplete(int flags, Object obj) {
		Log.d("ClazzOneSelfActivity", obj.toString());
		new Analysis(obj.toString()).run();
	}

	private class Analysis implements Runnable {
		private String obj;

		public Analysis(String obj) {
			this.obj = obj;
		}

		@Override
		public void run() {
			final ArrayList<ClazzBean> beans = new ArrayList<ClazzBean>();
			try {
				// headUrl must be non-null and at least as long as the database site prefix, or
				// substring throws; a headUrl of the prefix plus img/a.jpg is stored as img/a.jpg.
				JSONObject jsonObject = new JSONObject(obj);
				// Only result code "1000" counts as success; any other code, or malformed JSON,
				// sends WHAT_ANALYSISERROR, which only ends the loading animation.
				if (jsonObject.getString("result").equals("1000")) {
					JSONArray array = jsonObject.getJSONArray("item");
					for (int i = 0; i < array.length(); i++) {
						// Each bean is tagged with the class selected at parse time, the one the
						// request was made for, since a class change drops a pending request. The
						// head goes in relative, as the feed stores it.
						ClazzBean bean = new ClazzBean(array.getJSONObject(i), listView.getCurrentGC().getId(), "", headUrl.substring(PlatformCons.getDataBaseSite().length()), userNo, name, nameEx);
						beans.add(bean);
					}
					// The parsed rows are appended after those already shown, without sorting, and
					// the Handler then refreshes the list.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							clazzes.addAll(beans);
							handler.sendEmptyMessage(WHAT_ANALYSISOVER);
						}
					});
				} else {
					handler.sendEmptyMessage(WHAT_ANALYSISERROR);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(WHAT_ANALYSISERROR);
			}
		}
	}

	@Override
	public void onTaskError(int flags, String msg) {
	}

	@Override
	public void onTaskTimeUp(int flags) {
	}

	@Override
	public void onTaskCanceled(int flags) {
	}

	@Override
	public void taskRequst(int requestCode, Object requestStr) {
	}

	private int getSmallIdInt() {
		// Returns the smallest loaded clazz id, used as the paging cursor, or Integer.MAX_VALUE
		// when nothing is loaded; ids 12, 7 and 9 give 7.
		int min = Integer.MAX_VALUE;
		if (clazzes != null && clazzes.size() > 0) {
			for (int i = 0; i < clazzes.size(); i++) {
				if (clazzes.get(i).getClazzId() < min) {
					min = clazzes.get(i).getClazzId();
				}
			}
		} else {
			return min;
		}
		return min;
	}

	/**
	 * 将clazz的list排序
	 */
	private void clazzCollection() {
		if (clazzes != null && clazzes.size() > 0) {
			// Uses ClazzBean's own compareTo, so the order is whatever that method defines.
			Collections.sort(clazzes);
		}
	}

	private void getDB() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs off the UI thread; the query gets the viewer's number and role, the page
				// owner's number, the selected class id and the smallest loaded id.
				final ArrayList<ClazzBean> r = DBConnecter.queryClazzFromUserAndClassId(ClazzOneselfActivity.this, STPMApplication.pInfo.getUserNo(),
						STPMApplication.pInfo.getRole(), userNo, listView.getCurrentGC().getId(), getSmallIdInt());
				Log.e("asd", String.valueOf(r));
				// A null or empty result sends WHAT_DB_NOMORE, which makes the Handler call
				// getNet.
				if (r != null && r.size() > 0) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							clazzes.addAll(r);
							clazzCollection();
							handler.sendEmptyMessage(WHAT_DB_READOVER);
						}
					});
				} else {
					handler.sendEmptyMessage(WHAT_DB_NOMORE);
				}
			}
		}).start();
	}

	private void getNet() {
		// Sends the smallest loaded id as the startTime parameter, which is
		// String.valueOf(Integer.MAX_VALUE) for an empty list; the task is kept in netTask so that
		// changeClass can cancel it.
		HashMap<String, String> p = new HashMap<String, String>();
		p.put("userNo", userNo);
		p.put("classId", listView.getCurrentGC().getId() + "");
		p.put("startTime", String.valueOf(getSmallIdInt()));
		(netTask = WebTask.newTask(NetWorkRequestType.CLAZZ_ONESELF, this)).execute(p);
	}

	/**
	 * Built during activity construction on the UI thread, so the no-argument Handler handles its
	 * messages on that thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case WHAT_FIRSTRUNOVER:
				// Fewer than 10 local rows trigger a network page from the smallest id; for
				// example, 4 rows with ids 20 to 23 request startTime 20. With 10 or more rows,
				// the load-more and refresh indicators are stopped.
				if (clazzes.size() > 0) {
					adapter.notifyDataSetChanged();
					if (clazzes.size() < 10) {
						HashMap<String, String> p = new HashMap<String, String>();
						p.put("userNo", userNo);
						p.put("classId", listView.getCurrentGC().getId() + "");
						p.put("startTime", String.valueOf(getSmallIdInt()));
						(netTask = WebTask.newTask(NetWorkRequestType.CLAZZ_ONESELF, ClazzOneselfActivity.this)).execute(p);
					} else {
						listView.loadMoreOver();
						listView.refreshOver();
					}
				} else {
					// With no local rows, the request is sent without startTime.
					HashMap<String, String> p = new HashMap<String, String>();
					p.put("userNo", userNo);
					p.put("classId", listView.getCurrentGC().getId() + "");
					(netTask = WebTask.newTask(NetWorkRequestType.CLAZZ_ONESELF, ClazzOneselfActivity.this)).execute(p);
				}
				break;
			case WHAT_ANALYSISOVER:
				adapter.notifyDataSetChanged();
				listView.loadMoreOver();
				break;
			case WHAT_ANALYSISERROR:
				listView.loadMoreOver();
				break;
			case WHAT_DB_NOMORE:
				getNet();
				break;
			case WHAT_DB_READOVER:
				adapter.notifyDataSetChanged();
				listView.loadMoreOver();
				break;
			case WHAT_CHANGEOVER:
				// Unlike FIRSTRUNOVER, this ends the refresh state first and restarts the
				// load-more animation before each network request; with 10 or more rows nothing
				// more is done, since changeClass already ended load-more.
				listView.refreshOver();
				if (clazzes.size() > 0) {
					adapter.notifyDataSetChanged();
					if (clazzes.size() < 10) {
						listView.startLoadMoreAni();
						HashMap<String, String> p = new HashMap<String, String>();
						p.put("userNo", userNo);
						p.put("classId", listView.getCurrentGC().getId() + "");
						p.put("startTime", String.valueOf(getSmallIdInt()));
						(netTask = WebTask.newTask(NetWorkRequestType.CLAZZ_ONESELF, ClazzOneselfActivity.this)).execute(p);
					}
				} else {
					listView.startLoadMoreAni();
					HashMap<String, String> p = new HashMap<String, String>();
					p.put("userNo", userNo);
					p.put("classId", listView.getCurrentGC().getId() + "");
					(netTask = WebTask.newTask(NetWorkRequestType.CLAZZ_ONESELF, ClazzOneselfActivity.this)).execute(p);
				}
				break;
			}
		};
	};

	private class FirstRun implements Runnable {
		@Override
		public void run() {
			// Skipped when there is no user or the selected class is Cons.NO_ID; nothing is then
			// posted and no request follows.
			if (userNo != null && listView.getCurrentGC().getId() != Cons.NO_ID) {
				final ArrayList<ClazzBean> r = DBConnecter.queryClazzFromUserAndClassId(ClazzOneselfActivity.this, STPMApplication.pInfo.getUserNo(),
						STPMApplication.pInfo.getRole(), userNo, listView.getCurrentGC().getId(), getSmallIdInt());
				// clazzes is appended on the UI thread because the adapter reads it there.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						clazzes.addAll(r);
						handler.sendEmptyMessage(WHAT_FIRSTRUNOVER);
					}
				});
			}
		}
	}

	private class ChangeClassRun implements Runnable {
		@Override
		public void run() {
			// Works like FirstRun but posts WHAT_CHANGEOVER; changeClass emptied clazzes just
			// before, so the cursor is Integer.MAX_VALUE.
			if (userNo != null && listView.getCurrentGC().getId() != Cons.NO_ID) {
				final ArrayList<ClazzBean> r = DBConnecter.queryClazzFromUserAndClassId(ClazzOneselfActivity.this, STPMApplication.pInfo.getUserNo(),
						STPMApplication.pInfo.getRole(), userNo, listView.getCurrentGC().getId(), getSmallIdInt());
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						clazzes.addAll(r);
						handler.sendEmptyMessage(WHAT_CHANGEOVER);
					}
				});
			}
		}
	}

	private class MyAdapter extends BaseAdapter {
		private ArrayList<ClazzBean> datas;

		public MyAdapter(ArrayList<ClazzBean> datas) {
			this.datas = datas;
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
			ViewHolder holder = null;
			// Each row is inflated once and reused through the ViewHolder tag; the nine image
			// slots map to iv_cli_1 through iv_cli_9.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(ClazzOneselfActivity.this).inflate(R.layout.item_list_clazz_oneself, null);
				holder.tv_day = (TextView) convertView.findViewById(R.id.tv_day);
				holder.tv_ym = (TextView) convertView.findViewById(R.id.tv_yearMonth);
				holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
				holder.ivs[0] = (ImageView) convertView.findViewById(R.id.iv_cli_1);
				holder.ivs[1] = (ImageView) convertView.findViewById(R.id.iv_cli_2);
				holder.ivs[2] = (ImageView) convertView.findViewById(R.id.iv_cli_3);
				holder.ivs[3] = (ImageView) convertView.findViewById(R.id.iv_cli_4);
				holder.ivs[4] = (ImageView) convertView.findViewById(R.id.iv_cli_5);
				holder.ivs[5] = (ImageView) convertView.findViewById(R.id.iv_cli_6);
				holder.ivs[6] = (ImageView) convertView.findViewById(R.id.iv_cli_7);
				holder.ivs[7] = (ImageView) convertView.findViewById(R.id.iv_cli_8);
				holder.ivs[8] = (ImageView) convertView.findViewById(R.id.iv_cli_9);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			try {
				// Today or yesterday shows only a label, and older dates show the day of month
				// plus a year.month line; on a ParseException the date views keep whatever text
				// the reused row held.
				String day = isLately(datas.get(position).getPublishTime());
				if (day == null) {
					holder.tv_day.setText(getDay(datas.get(position).getPublishTime()));
					holder.tv_ym.setVisibility(View.VISIBLE);
					holder.tv_ym.setText(getYearMonth(clazzes.get(position).getPublishTime()));
				} else {
					holder.tv_day.setText(day);
					holder.tv_ym.setVisibility(View.GONE);
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
			holder.tv_content.setText(datas.get(position).getContent());
			int count = 0;
			// At most nine pictures are shown, each loaded from the database site plus its
			// relative path, and each slot past the picture count is hidden; 3 pictures show slots
			// 0 to 2 and hide 3 to 8.
			for (int i = 0; i < datas.get(position).getImgs().length && i < 9; i++) {
				if (imageFetcher != null) {
					holder.ivs[i].setVisibility(View.VISIBLE);
					imageFetcher.loadImage(PlatformCons.getDataBaseSiteNoGang() + datas.get(position).getImgs()[i], holder.ivs[i]);
				}
				count++;
			}
			for (; count < 9; count++) {
				holder.ivs[count].setVisibility(View.GONE);
			}
			return convertView;
		}

		private String isLately(long time) throws ParseException {
			// Both times go through ConvertDate.millisToString and are parsed back with
			// yyyy-MM-dd, which reads only the leading date fields, so days counts calendar days.
			// A post made yesterday at 23:00, viewed at 01:00, gives days 1 and the yesterday
			// label; any other day count returns null.
			String data = ConvertDate.millisToString(time);
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			long start = format.parse(data).getTime();
			String currentData = ConvertDate.millisToString(System.currentTimeMillis());
			long days = (format.parse(currentData).getTime() - start) / (1000 * 60 * 60 * 24);
			if (days == 0)
				return "今天";
			if (days == 1)
				return "昨天";
			return null;
		}

		private String getDay(long time) {
			// Uses the device's default time zone, so a day near midnight depends on where it is
			// shown; for example, the result could be 07.
			return new SimpleDateFormat("dd").format(new Date(time));
		}

		private String getYearMonth(long time) {
			return new SimpleDateFormat("yyyy.MM").format(new Date(time));
		}
	}

	/**
	 * Per-row view cache stored as the row's tag; ivs has one slot for each picture position, nine
	 * in all.
	 */
	private class ViewHolder {
		private TextView tv_day, tv_ym, tv_content;
		private ImageView[] ivs = new ImageView[9];
	}
}
