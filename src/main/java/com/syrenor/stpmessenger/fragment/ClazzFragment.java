/*
 * Shows one class's feed of posts. Posts cached in the local database appear first, then the
 * server is asked for newer posts and for changes to the posts on screen, and for older posts when
 * the user pulls to load more. Refresh and load-more group the posts being rechecked by their
 * stored refresh time and send each group's lowest and highest post id. The reply, like and
 * deletion changes that come back are merged into the shared clazzBeans list and written to the
 * database. Results from the publish, detail, new-message and personal-page screens return through
 * onActivityResult and are patched into the same list. Comments and likes are shown and saved
 * locally as soon as they are sent, and replies to the user's own posts fill a new-message list
 * whose size the badge shows.
 */
package com.syrenor.stpmessenger.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.syrenor.stpmessenger.R;
import com.syrenor.stpmessenger.STPMApplication;
import com.syrenor.stpmessenger.activity.MainActivity;
import com.syrenor.stpmessenger.activity.clazz.ClazzDetailActivity;
import com.syrenor.stpmessenger.activity.clazz.ClazzNewMsgDetailActivity;
import com.syrenor.stpmessenger.activity.clazz.ClazzOneselfActivity;
import com.syrenor.stpmessenger.activity.clazz.ClazzPublishActivity;
import com.syrenor.stpmessenger.activity.clazz.ClazzShowBigImg;
import com.syrenor.stpmessenger.adapter.clazz.ClazzListViewAdapter;
import com.syrenor.stpmessenger.bean.ClazzBean;
import com.syrenor.stpmessenger.bean.ClazzNewMessageBean;
import com.syrenor.stpmessenger.bean.Discuss;
import com.syrenor.stpmessenger.bean.FaublousBean;
import com.syrenor.stpmessenger.bean.GC;
import com.syrenor.stpmessenger.constant.AccountRole;
import com.syrenor.stpmessenger.constant.Cons;
import com.syrenor.stpmessenger.db.DBConnecter;
import com.syrenor.stpmessenger.disklrucache.ImageCache;
import com.syrenor.stpmessenger.disklrucache.ImageFetcher;
import com.syrenor.stpmessenger.network.NetWorkChecker;
import com.syrenor.stpmessenger.network.NetWorkRequestType;
import com.syrenor.stpmessenger.service.WebTask;
import com.syrenor.stpmessenger.service.WebTaskListener;
import com.syrenor.stpmessenger.util.AccountInfoSP;
import com.syrenor.stpmessenger.view.CircleImageView;
import com.syrenor.stpmessenger.view.ContainsEmojiEditText;
import com.syrenor.stpmessenger.view.HSRefreshListView;
import com.syrenor.stpmessenger.view.StarTextBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment listens for its own web tasks, for the list's pull gestures, for the adapter's item
 * buttons and for the send-comment button, so these callbacks all work on the clazzBeans list the
 * adapter was built from.
 */
public class ClazzFragment extends BaseFragment<MainActivity> implements
		WebTaskListener, HSRefreshListView.OnRefreshListener,
		ClazzListViewAdapter.OnClazzClickListener, View.OnClickListener {
	/**
	 * Turns on the Log.d traces in getBefore, getAfter and getNew.
	 */
	private static final boolean DEBUG = true;
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult, where each
	 * one selects how the returned extras are merged into the list.
	 */
	public static final int REQUESTCODE_SEND = 1102;
	public static final int REQUESTCODE_DETAIL = 1103;
	public static final int REQUESTCODE_NEWMSG = 1104;
	public static final int REQUESTCODE_ONESELF = 1105;
	private final String TAG = "ClazzFragment";
	/**
	 * Own avatar. It is reloaded from the saved head URL in every onResume.
	 */
	private CircleImageView iv_head;
	/** 新消息详情 */
	private ArrayList<ClazzNewMessageBean> newMessages;

	/**
	 * Posts of the current class in display order. The adapter is built from this list and is
	 * notified after each change made here.
	 */
	private ArrayList<ClazzBean> clazzBeans;
	private HSRefreshListView listView;
	private ClazzListViewAdapter adapter;
	/**
	 * getAfter keeps only this many posts and sends only these for rechecking. A feed of 25 posts
	 * loses the posts at indexes 20 to 24.
	 */
	private final int MAX_REFRESH_ITEM_COUNT = 20;
	/** 发表评论布局的父布局 */
	private RelativeLayout rlay_pinglun;
	/** 说说发表评论 */
	private ContainsEmojiEditText et_pinglun;
	/** 发表评论的按钮 */
	private Button btn_pinglun;
	/**
	 * The post, the reply target number and the reply target name captured when a comment button
	 * was pressed. sendDiscuss reads all three, so the panel has to be opened through
	 * onDisscussBtnClick first.
	 */
	private ClazzBean pinglun_bean;
	private String pinglun_replyName;
	private String pinglun_replyNo;
	/**
	 * Posts whose replies, likes and refresh time the pending load-more or refresh response will
	 * patch. LoadMoreRun and getAfter fill them, updateReply and updateFaublous extend them, and
	 * AnalysisAndSaveWithRefresh empties them at its end.
	 */
	private ArrayList<ClazzBean> changeBeansLoadMore, changeBeansRefresh;
	/** 当前班级未返回的刷新(CLAZZ_GETAFTER_REFRESH、CLAZZ_GETNEW)和加载更多(CLAZZ_GETBEFORE、CLAZZ_GETBEFORE_REFRESH)请求 */
	private WebTask refreshTask, loadMoreTask;
	/**
	 * Most posts read from the database in one FirstRun or load-more step.
	 */
	private final int MAX_DBLOAD_LIMIT = 10;
	/**
	 * Bundle keys that carry the joined refresh times and id ranges from LoadMoreRun to the
	 * handler.
	 */
	private final String KEY_REFRESHTIME = "krt";
	private final String KEY_REFRESHID = "krd";

	/** 图片执行器 */
	private ImageFetcher imageFetcher;
	/** 头像执行器 */
	private ImageFetcher headerFetcher;

	private int currentGc;

	public ClazzFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The lists are created before any view exists, so the adapter, the runs and the callbacks
		// always find them non-null.
		clazzBeans = new ArrayList<ClazzBean>();
		changeBeansLoadMore = new ArrayList<ClazzBean>();
		changeBeansRefresh = new ArrayList<ClazzBean>();
		newMessages = new ArrayList<ClazzNewMessageBean>();

		// Both fetchers decode to the same thumbnail size. Each uses its own cache, named "claimg"
		// for post images and "headicons" for avatars.
		int mThumbsize = getResources().getDimensionPixelSize(
				R.dimen.thumbs_size_clazz);
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(
				activity, "claimg");
		cacheParams.setMemCacheSizePercent(activity, 0.25f); // Set memory cache
																// to 25% of
																// mem class

		imageFetcher = new ImageFetcher(activity, mThumbsize);
		imageFetcher.setLoadingImage(R.drawable.empty_photo2);
		imageFetcher.addImageCache(activity.getSupportFragmentManager(),
				cacheParams);

		// A new params object is built for the avatar fetcher, so the two caches get different
		// names.
		cacheParams = new ImageCache.ImageCacheParams(activity, "headicons");
		cacheParams.setMemCacheSizePercent(activity, 0.25f); // Set memory cache
																// to 25% of
																// mem class

		headerFetcher = new ImageFetcher(activity, mThumbsize);
		headerFetcher.setLoadingImage(R.drawable.empty_photo);
		headerFetcher.addImageCache(activity.getSupportFragmentManager(),
				cacheParams);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_clazz, container, false);

		et_pinglun = (ContainsEmojiEditText) view.findViewById(R.id.et_pingLun);
		btn_pinglun = (Button) view.findViewById(R.id.btn_sendPinglun);
		btn_pinglun.setOnClickListener(this);

		rlay_pinglun = (RelativeLayout) view.findViewById(R.id.rlay_pinglun);

		listView = (HSRefreshListView) view.findViewById(R.id.lv);
		listView.setOnRefreshListener(this);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);

		listView.useNewMessageBtn(true);
		listView.setNewMessage(0);
		// If no class list is stored yet, the switcher is filled again after five seconds through
		// WHAT_REFRESH_GC. That handler case does not reschedule itself, so there is only one
		// retry.
		if (!setClassChangeBtn()) {
			handler.sendEmptyMessageDelayed(WHAT_REFRESH_GC, 5000);
		}

		// Teachers keep both the class switcher and the camera button. Students lose the switcher,
		// and parents lose both the switcher and the camera, so parents get no publish button
		// here.
		if (STPMApplication.pInfo.getRole() == AccountRole.student) {
			listView.useClazzChangeBtn(false);
		} else if (STPMApplication.pInfo.getRole() == AccountRole.parent) {
			listView.useClazzChangeBtn(false);
			listView.useCameraBtn(false);
		}
		iv_head = (CircleImageView) view.findViewById(R.id.circleImageView1);

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Loading on each resume shows an avatar that was changed on another screen.
		headerFetcher.loadImage(AccountInfoSP.getHeadUrl(activity), iv_head);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		adapter = new ClazzListViewAdapter(clazzBeans, activity, this);
		adapter.setListener(this);
		// The adapter gets both fetchers, so post images and avatars are read from their separate
		// caches.
		adapter.setHeaderFetcher(headerFetcher);
		adapter.setImgFetcher(imageFetcher);
		listView.setAdapter(adapter);
		// The refresh animation starts before the first load. refreshOver ends it when the first
		// network answer or error arrives.
		listView.startRefreshAni();

		// run() is called directly, so the database read happens on this thread before
		// onViewCreated returns. The network request follows later, from the handler message that
		// FirstRun posts.
		new FirstRun().run();

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Request code 1005 is handled like a failed publish: the list fetches newer posts from
		// the server.
		case 1005:
			listView.startRefreshAni();
			getAfter();
			break;
		// On success the new post is built from the returned extras, with no network round trip.
		// On failure a refresh fetches newer posts from the server instead.
		case REQUESTCODE_SEND:
			// 发送
			if (resultCode == ClazzPublishActivity.RESULT_INSERT_OK) {
				onPublishResult(data);
			} else if (resultCode == ClazzPublishActivity.RESULT_INSERT_FAILD) {
				listView.startRefreshAni();
				getAfter();
			}
			break;
		// An edited post is re-read from the database by id and merged into the matching entry
		// with update. The delete result only drops the entry from the list; the database is not
		// touched here.
		case REQUESTCODE_DETAIL:
			// 详情
			if (resultCode == ClazzDetailActivity.RESULTCODE_DETAIL_ALTER) {
				if (data != null) {
					int clazzId = data.getIntExtra("clazzid", Cons.NO_ID);
					if (clazzId != Cons.NO_ID) {
						ClazzBean bean = DBConnecter.queryClazzFormId(activity,
								STPMApplication.pInfo.getUserNo(),
								STPMApplication.pInfo.getRole(), clazzId);
						for (int i = 0; i < clazzBeans.size(); i++) {
							if (clazzBeans.get(i).getClazzId() == clazzId) {
								clazzBeans.get(i).update(bean);
								adapter.notifyDataSetChanged();
								break;
							}
						}
					}
				}
			} else if (resultCode == ClazzDetailActivity.RESULTCODE_DETAIL_DEL) {
				if (data != null) {
					int clazzId = data.getIntExtra("clazzid", Cons.NO_ID);
					if (clazzId != Cons.NO_ID) {
						for (int i = 0; i < clazzBeans.size(); i++) {
							if (clazzBeans.get(i).getClazzId() == clazzId) {
								clazzBeans.remove(i);
								adapter.notifyDataSetChanged();
								break;
							}
						}
					}
				}
			}
			break;
		case REQUESTCODE_NEWMSG:
			// 新消息
			if (resultCode == Activity.RESULT_OK) {
				if (data != null) {
					ArrayList<Integer> ids = data
							.getIntegerArrayListExtra("changeids");
					ArrayList<Integer> del = data
							.getIntegerArrayListExtra("delids");
					// changeids and delids are read together. The deleted posts leave the feed and
					// the database only when changeids is present.
					if (ids != null) {
						// Changed posts are re-read in one database query and merged by id. Posts
						// that are not in the result stay as they are.
						ArrayList<ClazzBean> beans = DBConnecter
								.queryClazzFormIds(activity,
										STPMApplication.pInfo.getUserNo(),
										STPMApplication.pInfo.getRole(), ids);
						for (int i = 0; i < beans.size(); i++) {
							for (int j = 0; j < clazzBeans.size(); j++) {
								if (beans.get(i).getClazzId() == clazzBeans
										.get(j).getClazzId()) {
									clazzBeans.get(j).update(beans.get(i));
									break;
								}
							}
						}
						// Removal walks backwards, so deleting index i does not shift entries that
						// are still to be checked.
						for (int i = clazzBeans.size() - 1; i >= 0; i--) {
							if (del.contains(clazzBeans.get(i).getClazzId())) {
								clazzBeans.remove(i);
							}
						}

						DBConnecter.deleteClazz(activity,
								STPMApplication.pInfo.getUserNo(),
								STPMApplication.pInfo.getRole(), del);
						adapter.notifyDataSetChanged();
					}
				}
			}
			break;
		case REQUESTCODE_ONESELF:
			// 个人主页
			if (resultCode == ClazzOneselfActivity.RESULTCODE_ONESELF && data != null) {
				ArrayList<Integer> alter = data
						.getIntegerArrayListExtra("alter");
				ArrayList<Integer> del = data
						.getIntegerArrayListExtra("del");
				// The merge is the same as in the new-message case, driven by the alter and del
				// lists returned from the personal page.
				ArrayList<ClazzBean> beans = DBConnecter.queryClazzFormIds(
						activity, STPMApplication.pInfo.getUserNo(),
						STPMApplication.pInfo.getRole(), alter);
				for (int i = 0; i < beans.size(); i++) {
					for (int j = 0; j < clazzBeans.size(); j++) {
						if (beans.get(i).getClazzId() == clazzBeans.get(j)
								.getClazzId()) {
							clazzBeans.get(j).update(beans.get(i));
							break;
						}
					}
				}
				for (int i = clazzBeans.size() - 1; i >= 0; i--) {
					if (del.contains(clazzBeans.get(i).getClazzId())) {
						clazzBeans.remove(i);
					}
				}

				DBConnecter.deleteClazz(activity, STPMApplication.pInfo
						.getUserNo(), STPMApplication.pInfo.getRole(), del);
				adapter.notifyDataSetChanged();

			}
			break;

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 当发表状态返回成功的时候
	 * 
	 * @param data
	 */
	private void onPublishResult(Intent data) {
		// Only the first sent class that equals the class on screen produces a post, and each
		// sendGcs entry pairs with the clazzIds entry at the same index. For example, sendGcs {7,
		// 9} and clazzIds {301, 302} with class 9 on screen adds post 302. A missing array, or a
		// clazzIds that is too short, throws inside the try and no post is added.
		try {
			int[] sendGcs = data
					.getIntArrayExtra(ClazzPublishActivity.KEY_GCS);
			// 服务器返回确认的ids
			int[] clazzIds = data
					.getIntArrayExtra(ClazzPublishActivity.KEY_CLAZZIDS);
			for (int i = 0; i < sendGcs.length; i++) {
				if (listView.getCurrentGC().getId() == sendGcs[i]) {
					ClazzBean clazzBean = new ClazzBean();
					clazzBean.setClazzId(clazzIds[i]);
					clazzBean.setContent(data
							.getStringExtra(ClazzPublishActivity.KEY_CONTENT));
					clazzBean.setImgs(data
							.getStringArrayExtra(ClazzPublishActivity.KEY_IMGS));
					clazzBean
							.setPublishUserNo(data
									.getStringExtra(ClazzPublishActivity.KEY_USERNO));
					clazzBean
							.setPublishName(data
									.getStringExtra(ClazzPublishActivity.KEY_NAME));
					clazzBean
							.setPublishNameEx(data
									.getStringExtra(ClazzPublishActivity.KEY_NAMEEX));
					clazzBean.setPublishTime(data.getLongExtra(
							ClazzPublishActivity.KEY_TIME,
							System.currentTimeMillis()));
					clazzBean
							.setPublishImg(data
									.getStringExtra(ClazzPublishActivity.KEY_HEAD));
					clazzBean
							.setRefreshTime(data
									.getStringExtra(ClazzPublishActivity.KEY_REFRESHTIME));
					// The post is appended and then moved into place by sorting with ClazzBean's
					// ordering.
					clazzBeans.add(clazzBean);
					clazzCollection();
					adapter.notifyDataSetChanged();
					return;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 显示发表评论的界面
	 * 
	 * @param name
	 */
	private void showPingLunSend(String name) {
		// The button is re-enabled on every open. The panel and keyboard appear only if the panel
		// was hidden, while the hint always switches to the new reply target.
		btn_pinglun.setEnabled(true);
		if (rlay_pinglun.getVisibility() != View.VISIBLE) {
			rlay_pinglun.setVisibility(View.VISIBLE);
			et_pinglun.requestFocus();
			InputMethodManager imm = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(et_pinglun, InputMethodManager.SHOW_FORCED);
		}
		et_pinglun.setHint("回复:" + name);
	}

	/**
	 * 隐藏发表评论的界面
	 */
	private void dismissPingLunSend() {
		// The button is disabled even when the panel is already hidden. showPingLunSend enables it
		// again.
		btn_pinglun.setEnabled(false);
		if (rlay_pinglun.getVisibility() == View.VISIBLE) {
			rlay_pinglun.setVisibility(View.GONE);
			// 收起键盘，隐藏输入法
			InputMethodManager imm = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(et_pinglun.getWindowToken(), 0);
		}
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	/** 刷新班级切换按钮 */
	private static final int WHAT_REFRESH_GC = 12;
	/** 第一次联系数据库返回数据 */
	private static final int WHAT_FIRST_DBLOAD_OVER = 13;
	/** 解析完毕 */
	private static final int WHAT_ANALYSIS_OVER = 14;
	/** 网络上没有有效数据 */
	private static final int WHAT_NOMORE = 15;
	/** 网络加载回来的数据出错 */
	private static final int WHAT_GETERROR = 16;
	/** 当数据库有数据时，立刻去网络加载并显示数据库的数据 */
	private static final int WHAT_LOAD_MORE_DB_OVER = 17;
	/** 当数据库中没有有效的数据时 */
	private static final int WHAT_LOAD_NOMORE_DB = 18;

	@Override
	public void onTaskComplete(int flag, Object obj) {
		// Only the five feed request types are handled here. Results of SEND_DISCUSS, FAUBLOUS and
		// CLAZZDEL also reach this method but match no case, so the local changes made before
		// sending stay as they are.
		Log.e("onTaskComplete", "netsite " + obj.toString());
		switch (flag) {
		// The plain before, after and new requests are parsed by AnalysisAndSave. The _REFRESH
		// variants also carry reply, like and deletion changes, so they are parsed with the change
		// list prepared when they were sent.
		case NetWorkRequestType.CLAZZ_GETBEFORE:
			// 请求之前的数据
			listView.loadMoreOver();
			new AnalysisAndSave(obj.toString()).run();
			break;
		case NetWorkRequestType.CLAZZ_GETBEFORE_REFRESH:
			// 根据数据库中的数据请求之前的数据
			listView.loadMoreOver();
			new AnalysisAndSaveWithRefresh(obj.toString(),
					changeBeansLoadMore).run();
			break;
		case NetWorkRequestType.CLAZZ_GETAFTER:
			listView.refreshOver();
			new AnalysisAndSave(obj.toString()).run();
			break;
		case NetWorkRequestType.CLAZZ_GETAFTER_REFRESH:
			// 请求之后的数据
			listView.refreshOver();
			new AnalysisAndSaveWithRefresh(obj.toString(),
					changeBeansRefresh).run();
			break;
		case NetWorkRequestType.CLAZZ_GETNEW:
			// 请求最新的数据
			listView.refreshOver();
			new AnalysisAndSave(obj.toString()).run();
			break;
		}
	}

	/**
	 * 根据返回的数据更新Reply
	 * 
	 * @throws JSONException
	 */
	private void updateReply(ArrayList<ClazzBean> change, JSONObject json)
			throws JSONException {
		// With nothing on screen, no post exists that a reply could belong to.
		if (noData()) {
			return;
		}

		boolean had = false;
		// discussId is compared with post ids below, so it names the post that the reply belongs
		// to.
		int id = json.getInt("discussId");
		Discuss discuss = new Discuss();
		discuss.setByReplyName(json.getString("by_reply_name"));
		discuss.setByReplyNo(json.getString("by_reply_no"));
		discuss.setReplyComment(json.getString("reply_comment"));
		discuss.setReplyName(json.getString("reply_name"));
		discuss.setReplyNo(json.getString("reply_no"));
		discuss.setTime(json.getString("replytime"));
		discuss.setReplyId(json.getLong("replyid"));

		// The post is looked for in the change list first. Only when it is not there is the whole
		// feed searched, and a post found that way is added to the change list so
		// AnalysisAndSaveWithRefresh writes it to the database.
		for (int i = 0; i < change.size(); i++) {
			if (change.get(i).getClazzId() == id) {
				boolean hadThisDiscuss = false;
				// 检查是否已有这条回复
				for (int j = 0; j < change.get(i).getDiscusses().size(); j++) {
					// A reply whose id is Discuss.NO_ID was added on this device before the server
					// confirmed it. It counts as the same reply when the comment text matches, and
					// it takes the server's id so later responses can match it by id.
					if (change.get(i).getDiscusses().get(j).getReplyId() == Discuss.NO_ID) {
						// 本地的回复
						if (change.get(i).getDiscusses().get(j)
								.getReplyComment()
								.equals(discuss.getReplyComment())) {
							// 是否有一样的回复
							hadThisDiscuss = true;
							// 更新id
							change.get(i).getDiscusses().get(j)
									.setReplyId(discuss.getReplyId());
							break;
						}
					} else if (change.get(i).getDiscusses().get(j).getReplyId() == discuss
							.getReplyId()) {
						hadThisDiscuss = true;
						break;
					}
				}

				if (!hadThisDiscuss) {
					change.get(i).addDisuss(discuss);
				}
				had = true;

				// A new-message entry is made only for a reply not seen before, on a post this
				// user published, written by someone else, and either aimed at nobody or aimed at
				// this user. For example, a reply from user B to user C under my post is stored
				// but adds nothing to the badge.
				if (!hadThisDiscuss
						&& change.get(i).getPublishUserNo()
								.equals(STPMApplication.pInfo.getUserNo())
						&& !discuss.getReplyNo().equals(
								STPMApplication.pInfo.getUserNo())) {

					if (replyToMe(discuss.getByReplyNo())) {
						ClazzNewMessageBean newMsg = new ClazzNewMessageBean(
								change.get(i).getClazzId(), discuss
										.getReplyNo());
						newMsg.setSendUserName(discuss.getReplyName());
						newMsg.setPinglun(discuss.getReplyComment());
						newMsg.setTime(discuss.getTime());
						newMessages.add(newMsg);
					}
				}
				break;
			}
		}
		// This branch repeats the checks above for a post that is on screen but not in the change
		// list.
		if (!had) {
			for (int i = 0; i < clazzBeans.size(); i++) {
				if (clazzBeans.get(i).getClazzId() == id) {
					boolean hadThisDiscuss = false;
					// 检查是否已有这条回复
					for (int j = 0; j < clazzBeans.get(i).getDiscusses().size(); j++) {
						if (clazzBeans.get(i).getDiscusses().get(j)
								.getReplyId() == Discuss.NO_ID) {
							// 本地的回复
							if (clazzBeans.get(i).getDiscusses().get(j)
									.getReplyComment()
									.equals(discuss.getReplyComment())) {
								// 是否有一样的回复
								hadThisDiscuss = true;
								// 更新id
								clazzBeans.get(i).getDiscusses().get(j)
										.setReplyId(discuss.getReplyId());
								break;
							}
						} else if (clazzBeans.get(i).getDiscusses().get(j)
								.getReplyId() == discuss.getReplyId()) {
							hadThisDiscuss = true;
							break;
						}
					}
					if (!hadThisDiscuss) {
						clazzBeans.get(i).addDisuss(discuss);
					}
					change.add(clazzBeans.get(i));
					if (!hadThisDiscuss
							&& clazzBeans.get(i).getPublishUserNo()
									.equals(STPMApplication.pInfo.getUserNo())
							&& !discuss.getReplyNo().equals(
									STPMApplication.pInfo.getUserNo())) {
						if (replyToMe(discuss.getByReplyNo())) {
							ClazzNewMessageBean newMsg = new ClazzNewMessageBean(
									clazzBeans.get(i).getClazzId(), discuss
											.getReplyNo());
							newMsg.setSendUserName(discuss.getReplyName());
							newMsg.setPinglun(discuss.getReplyComment());
							newMsg.setTime(discuss.getTime());
							newMessages.add(newMsg);
						}
					}
					break;
				}
			}
		}
	}

	/** 按说说id分组的赞，同一用户只记录一次 */
	private class ChangeFaublous extends HashMap<Integer, ArrayList<FaublousBean>> {
		/**
		 * Within one post id, each user number is kept once, and the first bean seen for that user
		 * wins. A response that lists user U twice for post 12 yields one like.
		 */
		private void add(int id, FaublousBean bean) {

			if (containsKey(id)) {
				ArrayList<FaublousBean> beans = get(id);
				boolean had = false;
				for (int i = 0; i < beans.size(); i++) {
					if (beans.get(i).getUserNo().equals(bean.getUserNo())) {
						had = true;
						break;
					}
				}
				if (!had) {
					get(id).add(bean);
				}
			} else {
				ArrayList<FaublousBean> a = new ArrayList<FaublousBean>();
				a.add(bean);
				put(id, a);
			}
		}
	}

	/**
	 * 根据返回的解析更新赞
	 * 
	 * @param array
	 * @throws JSONException
	 */
	private void updateFaublous(ArrayList<ClazzBean> change, JSONArray array)
			throws JSONException {
		// Likes are grouped per post first, so each post's upDateFaublous gets its full list in
		// one call. Whatever that call returns is added to the new-message list.
		ChangeFaublous changeFaublous = new ChangeFaublous();
		for (int i = 0; i < array.length(); i++) {
			JSONObject json = array.getJSONObject(i);
			int id = json.getInt("discussId");
			FaublousBean bean = new FaublousBean();
			bean.setName(json.getString("name"));
			bean.setUserNo(json.getString("userNo"));
			changeFaublous.add(id, bean);
		}

		for (int key : changeFaublous.keySet()) {
			boolean had = false;
			for (int i = 0; i < change.size(); i++) {
				if (change.get(i).getClazzId() == key) {
					newMessages.addAll(change.get(i).upDateFaublous(
							changeFaublous.get(key)));
					had = true;
				}
			}
			// Posts found only in the feed are added to the change list, so their like changes are
			// saved with the rest.
			if (!had) {
				for (int i = 0; i < clazzBeans.size(); i++) {
					if (clazzBeans.get(i).getClazzId() == key) {
						newMessages.addAll(clazzBeans.get(i).upDateFaublous(
								changeFaublous.get(key)));
						change.add(clazzBeans.get(i));
					}
				}
			}
		}
	}

	/**
	 * 根据返回的JSON修改时间
	 * 
	 * @param obj
	 */
	private void updateRefreshTime(Object obj) {
		// Reads a reply of the form {result, replyid, time}. When result is "1000", the post whose
		// id equals replyid gets the new refresh time in the list and in the database. The
		// database write happens even when that post is not in the list.
		try {
			JSONObject json = new JSONObject(obj.toString());
			if (json.getString("result").equals("1000")) {
				int clazzId = json.getInt("replyid");
				String rt = json.getString("time");

				for (int i = 0; i < clazzBeans.size(); i++) {
					if (clazzBeans.get(i).getClazzId() == clazzId) {
						clazzBeans.get(i).setRefreshTime(rt);
						break;
					}
				}
				// 更新数据库
				DBConnecter.updateClazzRefreshTime(activity,
						STPMApplication.pInfo.getUserNo(),
						STPMApplication.pInfo.getRole(), clazzId, rt);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 修改refresh的时间
	 * 
	 * @param changeBeans
	 * @param refreshTime
	 */
	private void updateRefreshTime(ArrayList<ClazzBean> changeBeans,
			String refreshTime) {
		// Stamps each changed post with the response time, so the next getAfter groups these posts
		// under that time.
		for (int i = 0; i < changeBeans.size(); i++) {
			changeBeans.get(i).setRefreshTime(refreshTime);
		}
	}

	@Override
	public void onTaskError(int flags, String msg) {
		// An error only closes the pull header or footer. List changes made before the request are
		// kept.
		switch (flags) {
		case NetWorkRequestType.CLAZZ_GETBEFORE:
			listView.loadMoreOver();
			break;
		case NetWorkRequestType.CLAZZ_GETBEFORE_REFRESH:
			// LoadMoreRun has already added the cached older posts: show them
			listView.loadMoreOver();
			adapter.notifyDataSetChanged();
			break;
		case NetWorkRequestType.CLAZZ_GETAFTER:
		case NetWorkRequestType.CLAZZ_GETAFTER_REFRESH:
			listView.refreshOver();
			break;
		case NetWorkRequestType.CLAZZ_GETNEW:
			listView.refreshOver();
			break;
		}
	}

	@Override
	public void onTaskTimeUp(int flags) {
	}

	@Override
	public void onTaskCanceled(int flags) {
	}

	@Override
	public void onRefresh() {
		// All three roles take the same path. getNew is used when nothing is shown, because
		// getAfter builds its request from the posts on screen.
		switch (STPMApplication.pInfo.getRole()) {
		case teacher:
		case parent:
		case student:
			// 如果班级列表没有数据则加载最新的，否则加载之后的数据
			if (noData()) {
				getNew();
			} else {
				getAfter();
			}
			break;
		}
	}

	@Override
	public void onLoadMore() {
		// Load-more reads the database first. LoadMoreRun then posts either
		// WHAT_LOAD_MORE_DB_OVER, which refreshes the rows it found, or WHAT_LOAD_NOMORE_DB, which
		// asks the server for older posts by id.
		new LoadMoreRun().run();
	}

	@Override
	public void taskRequst(int requestCode, Object requestStr) {

	}

	/**
	 * 向服务器发送评论
	 */
	private void sendDiscuss(String myName, String content) {
		// The box is cleared before the empty check, so even a rejected empty comment empties it.
		et_pinglun.setText("");
		if (TextUtils.isEmpty(content)) {
			Toast.makeText(activity,
					R.string.toast_can_not_send_empty_discuss,
					Toast.LENGTH_SHORT).show();
		} else {
			Map<String, String> param = new HashMap<String, String>();
			param.put("userNo", STPMApplication.pInfo.getUserNo());
			param.put("content", content);
			param.put("replyNo", pinglun_replyNo);
			// pinglun_bean is the post whose comment box was opened, wherever a change to the list
			// has moved it since.
			param.put("clazzId", String.valueOf(pinglun_bean
					.getClazzId()));
			WebTask.newTask(NetWorkRequestType.SEND_DISCUSS, this).execute(param);
		}
		// The comment is added to the post on screen and saved to the database right away, without
		// a reply id. updateReply later matches it by text and gives it the server's id.
		Discuss discuss = new Discuss();
		// When the reply number ends in "-1", both by-reply fields stay null, so the comment is
		// stored with no reply target.
		discuss.setByReplyNo(pinglun_replyNo.endsWith("-1") ? null
				: pinglun_replyNo);
		discuss.setByReplyName(pinglun_replyNo.endsWith("-1") ? null
				: pinglun_replyName);
		discuss.setReplyComment(content);
		discuss.setReplyName(myName);
		discuss.setReplyNo(STPMApplication.pInfo.getUserNo());
		discuss.setTime(System.currentTimeMillis());
		pinglun_bean.getDiscusses().add(discuss);
		pinglun_bean.disussAdd();
		DBConnecter.updateClazz(activity, STPMApplication.pInfo.getUserNo(),
				STPMApplication.pInfo.getRole(),
				pinglun_bean);
		adapter.notifyDataSetChanged();

	}

	/**
	 * 向服务器发送赞
	 * 
	 * @param position
	 */
	private void sendFabulous(int position, int clazzId) {
		// The like is sent and applied locally without waiting for the answer. canFabuloused
		// updates the post at this list position, which is then saved and redrawn, so position
		// must index the current clazzBeans.
		Map<String, String> p = new HashMap<String, String>();
		p.put("discussId", clazzId + "");
		p.put("userNo", STPMApplication.pInfo.getUserNo());
		WebTask.newTask(NetWorkRequestType.FAUBLOUS, this).execute(p);

		String myName = AccountInfoSP.getName(activity);
		clazzBeans.get(position).canFabuloused(
				STPMApplication.pInfo.getUserNo(), myName);
		DBConnecter.updateClazz(activity, STPMApplication.pInfo.getUserNo(),
				STPMApplication.pInfo.getRole(), clazzBeans.get(position));
		adapter.notifyDataSetChanged();
	}

	/**
	 * 在网络上加载当前最小id之前的数据
	 */
	private void getBefore() {
		// The endTime parameter carries the smallest post id on screen, or "0" when the list is
		// empty. The task is kept in loadMoreTask so that changeClass can cancel it.
		Map<String, String> param = new HashMap<String, String>();
		param.put("classId", String.valueOf(listView.getCurrentGC().getId()));
		param.put("endTime", getSmallIdString());
		(loadMoreTask = WebTask.newTask(NetWorkRequestType.CLAZZ_GETBEFORE, this)).execute(param);

		if (DEBUG) {
			Log.d(TAG,
					"clazz getBefore: classId=" + param.get("classId") + " time="
							+ param.get("endTime"));
		}
	}

	/**
	 * 刷新数据，获取最新的数据，并刷新前20项
	 */
	private void getAfter() {

		// changeBeansRefresh is rebuilt from the first twenty posts. Each post that has a refresh
		// time joins the group for that time, and the group's ClazzIds tracks its lowest and
		// highest id. Posts with a null time are still rechecked through the change list but send
		// no range.
		changeBeansRefresh.clear();
		HashMap<String, ClazzIds> map = new HashMap<String, ClazzIds>();
		int i = 0;
		for (; i < clazzBeans.size() && i < MAX_REFRESH_ITEM_COUNT; i++) {
			if (map.containsKey(clazzBeans.get(i).getRefreshTime())) {
				map.get(clazzBeans.get(i).getRefreshTime()).change(
						clazzBeans.get(i).getClazzId());
			} else if (clazzBeans.get(i).getRefreshTime() != null) {
				ClazzIds ids = new ClazzIds();
				ids.change(clazzBeans.get(i).getClazzId());
				map.put(clazzBeans.get(i).getRefreshTime(), ids);
			}
			changeBeansRefresh.add(clazzBeans.get(i));
		}

		// Both strings are built in the same pass, so the nth time matches the nth range. For
		// posts 50 and 48 stamped T1 and post 47 stamped T2, the request carries refreshTime
		// "T1,T2" and refreshId "48,50&47,47", in the map's iteration order.
		StringBuffer sb_time = new StringBuffer();
		StringBuffer sb_id = new StringBuffer();
		for (String key : map.keySet()) {
			sb_time.append(key);
			sb_time.append(",");

			sb_id.append(map.get(key).toString());
			sb_id.append("&");
		}
		// The trailing separator is cut only when something was appended. With no groups, both
		// strings stay empty.
		if (sb_time.length() > 0) {
			sb_time = sb_time.delete(sb_time.length() - 1, sb_time.length());
		}
		if (sb_id.length() > 0) {
			sb_id = sb_id.delete(sb_id.length() - 1, sb_id.length());
		}

		// 只保留前20项
		i = MAX_REFRESH_ITEM_COUNT;
		// i stays fixed while removing, so each removal pulls the next post into index 20 until
		// twenty posts remain. With 25 posts, five removals happen.
		while (i < clazzBeans.size()) {
			clazzBeans.remove(i);
		}

		adapter.notifyDataSetChanged();

		Map<String, String> param = new HashMap<String, String>();
		param.put("classId", String.valueOf(listView.getCurrentGC().getId()));
		// startTime is the id of the first post in the list, or "0" when the list is empty.
		param.put("startTime", getBigId());
		param.put("refreshTime", sb_time.toString());
		param.put("refreshId", sb_id.toString());

		(refreshTask = WebTask.newTask(NetWorkRequestType.CLAZZ_GETAFTER_REFRESH, this)).execute(param);

		if (DEBUG) {
			Log.d(TAG, "clazz getAfter: classId=" + param.get("classId")
					+ " last id=" + param.get("startTime"));
		}
	}

	/**
	 * Tracks the smallest and largest post id of one refresh-time group, and toString gives
	 * "min,max". The first id replaces both start values, so a group holding only 47 prints
	 * "47,47". Groups are only created together with their first id.
	 */
	private class ClazzIds {
		private int min = Integer.MAX_VALUE;
		private int max = Integer.MIN_VALUE;

		private void change(int id) {
			if (id > max) {
				max = id;
			}
			if (id < min) {
				min = id;
			}
		}

		@Override
		public String toString() {
			return min + "," + max;
		}
	}

	/**
	 * 根据数据库中的数据，在网络上加载之前的数据并刷新
	 * 
	 * @param refreshTime
	 * @param refreshIds
	 */
	private void getBefore_platform(String refreshTime, String refreshIds) {
		// The two strings come unchanged from LoadMoreRun, so their pairing holds. The response is
		// parsed against changeBeansLoadMore.
		Map<String, String> param = new HashMap<String, String>();
		param.put("classId", String.valueOf(listView.getCurrentGC().getId()));
		param.put("refreshTime", refreshTime);
		param.put("refreshId", refreshIds);
		(loadMoreTask = WebTask.newTask(NetWorkRequestType.CLAZZ_GETBEFORE_REFRESH, this)).execute(param);

	}

	/**
	 * 获取最原始的数据
	 */
	private void getNew() {
		// Only the class id is sent, because this request is used when no posts are on screen.
		Map<String, String> param = new HashMap<String, String>();
		param.put("classId", String.valueOf(listView.getCurrentGC().getId()));
		(refreshTask = WebTask.newTask(NetWorkRequestType.CLAZZ_GETNEW, this)).execute(param);

		if (DEBUG) {
			Log.d(TAG, "clazz getNew: classId=" + param.get("classId"));
		}
	}

	/**
	 * 联系数据库查询数据
	 * 
	 * @param limit
	 */
	private boolean queryDBBefore(int limit) {
		// 在本地找到更早之前的数据，填充的同时要和已有数据进行比较
		ArrayList<ClazzBean> beans = DBConnecter
				.queryClazz(activity, STPMApplication.pInfo.getUserNo(),
						STPMApplication.pInfo.getRole(), getSmallIdInt(),
						listView.getCurrentGC().getId(), limit);

		// Each database row either updates the post with the same id already shown or is appended.
		// The list is sorted only if rows came back, and the return value says whether any did.
		// getSmallIdInt gives Integer.MAX_VALUE for an empty list, and that value is passed as the
		// bound.
		for (int i = 0; i < beans.size(); i++) {
			boolean had = false;
			for (int j = 0; j < clazzBeans.size(); j++) {
				if (clazzBeans.get(j).getClazzId() == beans.get(i).getClazzId()) {
					clazzBeans.get(j).update(beans.get(i));
					had = true;
					break;
				}
			}
			if (!had) {
				clazzBeans.add(beans.get(i));
			}
		}
		if (beans.size() > 0) {
			clazzCollection();
			return true;
		} else {
			return false;
		}

	}

	@Override
	public void onClick(View v) {
		// Sending needs a connection and text that is not blank after trimming. The text is read
		// before sendDiscuss clears the box, and the panel closes before sending.
		switch (v.getId()) {
		case R.id.btn_sendPinglun:
			if (NetWorkChecker.isNetworkConnected(activity)) {
				String content = et_pinglun.getText().toString();
				if (content != null && content.trim().length() != 0) {
					// 从本地拿到用户名称
					String myName = AccountInfoSP.getName(activity);
					if (TextUtils.isEmpty(content)) {
						Toast.makeText(activity, "请填写评论内容",
								Toast.LENGTH_SHORT).show();
					} else {
						// 说说评论隐藏
						dismissPingLunSend();

						sendDiscuss(myName, content);

					}
				} else {
					Toast.makeText(activity, "请填写评论内容", Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				Toast.makeText(activity, "网络连接已断开，请稍后重试", Toast.LENGTH_SHORT)
						.show();
			}
			break;
		}
	}

	@Override
	public void onClickBtn(View v) {
		// The own-avatar button opens the user's page for each role except parent. The camera
		// button opens the publish screen, and the new-message button hands over the messages
		// collected so far.
		switch (v.getId()) {
		case R.id.circleImageView1:
			// 自己的头像
			if (STPMApplication.pInfo.getRole() != AccountRole.parent) {
				String nameEx = AccountInfoSP.readNameEx(activity,
						STPMApplication.pInfo);
				String name = AccountInfoSP.getName(activity);
				startActivityToOneself(STPMApplication.pInfo.getUserNo(), name,
						nameEx, listView.getCurrentGC().getId(),
						AccountInfoSP.getHeadUrl(activity), listView
								.getCurrentGC().getGrandeClass());
			}
			break;
		case R.id.btn_camera:
			startActivityToPublicshAct();
			break;
		case R.id.btn_newMessage:
			Intent intent = new Intent(activity, ClazzNewMsgDetailActivity.class);
			// The detail screen gets a copy, since newMessages is cleared below. The badge then
			// resets to 0.
			intent.putParcelableArrayListExtra("chid",
					new ArrayList<ClazzNewMessageBean>(newMessages));
			intent.putExtra("claname", listView.getCurrentGC().getGrandeClass());
			startActivityForResult(intent, REQUESTCODE_NEWMSG);
			newMessages.clear();
			listView.setNewMessage(newMessages.size());
			break;
		}
	}

	@Override
	public void onClickClass(StarTextBean stb) {
		// Any tap on a class entry reloads the feed. The chosen StarTextBean is not read here.
		changeClass();
	}

	/**
	 * 跳转发表说说界面
	 */
	private void startActivityToPublicshAct() {
		Intent intent = new Intent(activity, ClazzPublishActivity.class);
		startActivityForResult(intent, REQUESTCODE_SEND);
	}

	/**
	 * 跳转到个人空间
	 */
	private void startActivityToOneself(String userNo, String name,
			String nameEx, int classId, String headUrl, String className) {
		// The page's result comes back under REQUESTCODE_ONESELF and is merged in
		// onActivityResult.
		Intent intent = new Intent(activity, ClazzOneselfActivity.class);
		intent.putExtra("userno", userNo);
		intent.putExtra("classid", classId);
		intent.putExtra("classname", className);
		intent.putExtra("head", headUrl);
		intent.putExtra("name", name);
		intent.putExtra("namex", nameEx);
		startActivityForResult(intent, REQUESTCODE_ONESELF);
	}

	/**
	 * 当更换班级的时候，清空当前数据并重新加载
	 */
	private void changeClass() {
		// Clearing the list first makes FirstRun's database read start with no id bound, as on a
		// first load.
		clazzBeans.clear();
		adapter.notifyDataSetChanged();
		newMessages.clear();
		// The previous class's pending requests are dropped, so their posts don't join this one.
		if (refreshTask != null)
			refreshTask.cancel(false);
		if (loadMoreTask != null)
			loadMoreTask.cancel(false);
		// loadMoreOver resets the footer in case a cancelled load-more left it running.
		listView.loadMoreOver();
		new FirstRun().run();
	}

	/**
	 * 将long类型的时间转换为string类型的时间
	 * 
	 * @param time
	 * @return
	 */
	private String timeFromat(long time) {
		// Formats a millisecond time as year-month-day hours:minutes:seconds in the default time
		// zone.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(
				time));
	}

	@Override
	public void onDeteleBtnClick(int position, int clazzId) {
		// The post leaves the list and the database before the server answers. The CLAZZDEL result
		// is not checked in onTaskComplete.
		if (NetWorkChecker.isNetworkConnected(activity)) {
			Map<String, String> p = new HashMap<String, String>();
			p.put("clazzid", clazzId + "");
			WebTask.newTask(NetWorkRequestType.CLAZZDEL, this).execute(p);

			clazzBeans.remove(position);
			DBConnecter.deleteClazz(activity,
					STPMApplication.pInfo.getUserNo(),
					STPMApplication.pInfo.getRole(), clazzId);
			adapter.notifyDataSetChanged();

		} else {
			Toast.makeText(activity, "网络连接已断开，请稍后重试", Toast.LENGTH_SHORT)
					.show();
		}
	}

	@Override
	public void onFablousBtnClick(int position, int clazzId) {
		if (NetWorkChecker.isNetworkConnected(activity)) {
			sendFabulous(position, clazzId);

		} else {
			Toast.makeText(activity, "网络连接已断开，请稍后重试", Toast.LENGTH_SHORT)
					.show();
		}
	}

	@Override
	public void onDisscussBtnClick(int position, int clazzId, String replyNo,
			String replyName) {

		// Records the reply target and opens the panel. sendDiscuss reads these fields when the
		// send button is pressed.
		pinglun_bean = (ClazzBean) adapter.getItem(position);
		pinglun_replyNo = replyNo;
		pinglun_replyName = replyName;
		showPingLunSend(pinglun_replyName);

	}

	@Override
	public void onImgItemClick(int position, int childPosition) {
		Intent intent = new Intent(activity, ClazzShowBigImg.class);
		ArrayList<String> imgs = new ArrayList<String>();
		// The post's image array is copied into an ArrayList because putStringArrayListExtra takes
		// a list. childPosition picks the image shown first.
		for (int i = 0; i < clazzBeans.get(position).getImgs().length; i++) {
			imgs.add(clazzBeans.get(position).getImgs()[i]);
		}
		intent.putStringArrayListExtra("list_imag", imgs);
		intent.putExtra("position", childPosition);
		startActivity(intent);
	}

	@Override
	public void onHeadSculptureClick(ClazzBean bean) {
		// For every other case the page opens with the post's own class id, but the class name is
		// always that of the class on screen.
		if (STPMApplication.pInfo.getRole() != AccountRole.parent
				|| !bean.getPublishUserNo().equals(
						STPMApplication.pInfo.getUserNo())) {
			// parent 点击自己孩子的头像时不跳转
			startActivityToOneself(bean.getPublishUserNo(),
					bean.getPublishName(), bean.getPublishNameEx(),
					bean.getClassId(), bean.getPublishImgWithPlatform(),
					listView.getCurrentGC().getGrandeClass());
		}
	}

	@Override
	public void onTouchDown() {
		// A touch on the list drops any unsent text and hides the panel.
		et_pinglun.setText("");
		dismissPingLunSend();
	}

	/**
	 * Loads up to ten cached posts, then lets the handler choose between getNew and getAfter. It
	 * is run directly, not on another thread.
	 */
	private class FirstRun implements Runnable {
		@Override
		public void run() {
			queryDBBefore(MAX_DBLOAD_LIMIT);
			handler.sendEmptyMessage(WHAT_FIRST_DBLOAD_OVER);
		}
	}

	/**
	 * Merges up to ten older cached posts and records each one in changeBeansLoadMore, so the
	 * server's answer can patch their replies and likes.
	 */
	private class LoadMoreRun implements Runnable {
		@Override
		public void run() {
			ArrayList<ClazzBean> beans = DBConnecter.queryClazz(activity,
					STPMApplication.pInfo.getUserNo(),
					STPMApplication.pInfo.getRole(), getSmallIdInt(),
					listView.getCurrentGC().getId(), MAX_DBLOAD_LIMIT);
			changeBeansLoadMore.clear();
			for (int i = 0; i < beans.size(); i++) {
				// 更新显示数据
				boolean had = false;
				for (int j = 0; j < clazzBeans.size(); j++) {
					if (clazzBeans.get(j).getClazzId() == beans.get(i)
							.getClazzId()) {
						clazzBeans.get(j).update(beans.get(i));
						had = true;
						break;
					}
				}
				if (!had) {
					clazzBeans.add(beans.get(i));
				}
				// 记录更新的数据
				changeBeansLoadMore.add(beans.get(i));
			}
			if (beans.size() > 0) {

				// The grouping is the same as in getAfter but covers only the database rows. For
				// example, rows 30 and 28 stamped T3 give "T3" and "28,30".
				HashMap<String, ClazzIds> map = new HashMap<String, ClazzIds>();
				for (int i = 0; i < beans.size(); i++) {
					if (map.containsKey(beans.get(i).getRefreshTime())) {
						map.get(beans.get(i).getRefreshTime()).change(
								beans.get(i).getClazzId());
					} else {
						ClazzIds ids = new ClazzIds();
						ids.change(beans.get(i).getClazzId());
						map.put(beans.get(i).getRefreshTime(), ids);
					}
				}

				StringBuffer sb_time = new StringBuffer();
				StringBuffer sb_id = new StringBuffer();
				for (String key : map.keySet()) {
					sb_time.append(key);
					sb_time.append(",");

					sb_id.append(map.get(key).toString());
					sb_id.append("&");
				}
				if (sb_time.length() > 0) {
					sb_time = sb_time.delete(sb_time.length() - 1,
							sb_time.length());
				}
				if (sb_id.length() > 0) {
					sb_id = sb_id.delete(sb_id.length() - 1, sb_id.length());
				}
				// The id ranges travel in the message Bundle, and the handler sends the request
				// once this run is over.
				Message message = Message.obtain();
				message.what = WHAT_LOAD_MORE_DB_OVER;
				Bundle data = new Bundle();
				data.putString(KEY_REFRESHID, sb_id.toString());
				data.putString(KEY_REFRESHTIME, sb_time.toString());
				message.setData(data);
				handler.sendMessage(message);

				clazzCollection();

			} else {
				// With no cached rows, the handler falls back to getBefore and asks the server for
				// posts below the smallest id.
				handler.sendEmptyMessage(WHAT_LOAD_NOMORE_DB);
			}
		}
	}

	private String getBigId() {
		// Takes the first entry, which after clazzCollection is whichever post ClazzBean's
		// ordering puts first. An empty list gives "0".
		return clazzBeans != null && clazzBeans.size() > 0 ? clazzBeans.get(0)
				.getClazzId() + "" : "0";
	}

	/**
	 * Scans all posts, so the result does not depend on their order. An empty list gives "0".
	 */
	private String getSmallIdString() {
		String smallId = "0";
		if (clazzBeans != null && clazzBeans.size() > 0) {
			int min = Integer.MAX_VALUE;
			for (int i = 0; i < clazzBeans.size(); i++) {
				if (clazzBeans.get(i).getClazzId() < min) {
					min = clazzBeans.get(i).getClazzId();
				}
			}
			smallId = min + "";
		}
		return smallId;
	}

	/**
	 * Uses the same scan as getSmallIdString, but an empty list yields Integer.MAX_VALUE instead
	 * of zero. queryDBBefore and LoadMoreRun pass this value to the database query.
	 */
	private int getSmallIdInt() {
		int min = Integer.MAX_VALUE;
		if (clazzBeans != null && clazzBeans.size() > 0) {
			for (int i = 0; i < clazzBeans.size(); i++) {
				if (clazzBeans.get(i).getClazzId() < min) {
					min = clazzBeans.get(i).getClazzId();
				}
			}
		}
		return min;
	}

	private boolean noData() {
		return clazzBeans == null || clazzBeans.size() == 0;
	}

	/**
	 * Sorts in place by ClazzBean's natural ordering. Callers still notify the adapter afterwards.
	 */
	private void clazzCollection() {
		if (clazzBeans != null && clazzBeans.size() > 0) {
			Collections.sort(clazzBeans);
		}
	}

	/**
	 * Parses a plain item list, saves the new posts to the database, merges them into the feed by
	 * id and signals the handler. Replies, likes and deletions are not touched.
	 */
	private class AnalysisAndSave implements Runnable {
		private String obj;

		public AnalysisAndSave(String obj) {
			this.obj = obj;
		}

		@Override
		public void run() {
			ArrayList<ClazzBean> beans = new ArrayList<ClazzBean>();
			try {
				// time is read before result is checked, so a response without it throws, is
				// logged, and ends as WHAT_NOMORE with nothing added. A result other than "1000"
				// sends WHAT_GETERROR and then, with no posts parsed, WHAT_NOMORE as well.
				JSONObject jsonObject = new JSONObject(obj);
				String result = jsonObject.getString("result");
				String refreshTime = jsonObject.getString("time");
				if (result.equals("1000")) {
					JSONArray array = jsonObject.getJSONArray("item");
					for (int i = 0; i < array.length(); i++) {
						// Each post is tagged with the class on screen and the response time.
						// getAfter later uses that time to group it.
						ClazzBean bean = new ClazzBean(array.getJSONObject(i),
								listView.getCurrentGC().getId(), refreshTime);
						beans.add(bean);
					}
				} else {
					handler.sendEmptyMessage(WHAT_GETERROR);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (beans.size() > 0) {
				// Rows are inserted before merging. A post whose id is already shown gets update
				// instead of a second entry.
				DBConnecter.insertClazz(activity,
						STPMApplication.pInfo.getUserNo(),
						STPMApplication.pInfo.getRole(), beans);
				for (int i = 0; i < beans.size(); i++) {
					boolean had = false;
					for (int j = 0; j < clazzBeans.size(); j++) {
						if (clazzBeans.get(j).getClazzId() == beans.get(i)
								.getClazzId()) {
							clazzBeans.get(j).update(beans.get(i));
							had = true;
							break;
						}
					}
					if (!had) {
						clazzBeans.add(beans.get(i));
					}
				}
				clazzCollection();
				handler.sendEmptyMessage(WHAT_ANALYSIS_OVER);
			} else {
				handler.sendEmptyMessage(WHAT_NOMORE);
			}
		}
	}

	/**
	 * Applies a refresh-style response: new items, replies, likes, a new refresh time for each
	 * changed post, and ids deleted on the server.
	 */
	private class AnalysisAndSaveWithRefresh implements Runnable {
		private String obj;
		private ArrayList<ClazzBean> changeBeans;

		public AnalysisAndSaveWithRefresh(String obj,
				ArrayList<ClazzBean> changeBeans) {
			this.obj = obj;
			this.changeBeans = changeBeans;
		}

		@Override
		public void run() {
			ArrayList<ClazzBean> beans = new ArrayList<ClazzBean>();
			int[] delIds = null;
			try {
				JSONObject jsonObject = new JSONObject(obj);
				String result = jsonObject.getString("result");
				String refreshTime = jsonObject.getString("time");
				if (result.equals("1000")) {
					JSONArray array = jsonObject.getJSONArray("item");
					for (int i = 0; i < array.length(); i++) {
						ClazzBean bean = new ClazzBean(array.getJSONObject(i),
								listView.getCurrentGC().getId(), refreshTime);
						beans.add(bean);
					}

					// The order matters. Replies and likes may add posts to changeBeans, and
					// updateRefreshTime runs after them so those posts also get the new time. A
					// missing reply, good or refreshDelete array throws and skips the later steps,
					// while items already parsed are still saved.
					JSONArray aReply = jsonObject.getJSONArray("reply");
					for (int i = 0; i < aReply.length(); i++) {
						updateReply(changeBeans, aReply.getJSONObject(i));
					}

					JSONArray aGood = jsonObject.getJSONArray("good");
					updateFaublous(changeBeans, aGood);

					updateRefreshTime(changeBeans, refreshTime);

					JSONArray aDel = jsonObject.getJSONArray("refreshDelete");
					delIds = new int[aDel.length()];
					for (int i = 0; i < aDel.length(); i++) {
						delIds[i] = aDel.getInt(i);
					}
				} else {
					handler.sendEmptyMessage(WHAT_GETERROR);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			boolean hadNew = false;
			boolean hadChange = false;

			// hadNew and hadChange decide the handler message. With neither set, the result is
			// WHAT_NOMORE.
			if (beans.size() > 0) {
				hadNew = true;
				DBConnecter.insertClazz(activity,
						STPMApplication.pInfo.getUserNo(),
						STPMApplication.pInfo.getRole(), beans);
				for (int i = 0; i < beans.size(); i++) {
					boolean had = false;
					for (int j = 0; j < clazzBeans.size(); j++) {
						if (clazzBeans.get(j).getClazzId() == beans.get(i)
								.getClazzId()) {
							clazzBeans.get(j).update(beans.get(i));
							had = true;
							break;
						}
					}
					if (!had) {
						clazzBeans.add(beans.get(i));
					}
				}
			}
			if (changeBeans.size() > 0) {
				hadChange = true;
				DBConnecter.updateClazz(activity,
						STPMApplication.pInfo.getUserNo(),
						STPMApplication.pInfo.getRole(), changeBeans);
			}

			// Deleted ids are removed from the database in full, but from the list only when the
			// post is in changeBeans. With changeBeans holding 40 and 41 and refreshDelete [41,
			// 12], both rows leave the database and post 41 leaves the screen.
			if (delIds != null && delIds.length != 0) {
				DBConnecter.deleteClazz(activity,
						STPMApplication.pInfo.getUserNo(),
						STPMApplication.pInfo.getRole(), delIds);
				for (int i = 0; i < delIds.length; i++) {
					for (int j = 0; j < changeBeans.size(); j++) {
						if (delIds[i] == changeBeans.get(j).getClazzId()) {
							clazzBeans.remove(changeBeans.get(j));
							break;
						}
					}
				}
			}
			// changeBeans is one of the two shared fields, so it is emptied for the next request
			// of the same kind.
			changeBeans.clear();
			if (hadNew || hadChange) {
				if (hadNew) {
					// Sorting runs only when posts were added.
					clazzCollection();
				}
				handler.sendEmptyMessage(WHAT_ANALYSIS_OVER);
			} else {
				handler.sendEmptyMessage(WHAT_NOMORE);
			}
		}
	}

	/**
	 * Returns true when the reply names no target (a blank number counts as none) or names this
	 * user.
	 */
	private boolean replyToMe(String byReplyUserNo) {
		return byReplyUserNo == null || byReplyUserNo.trim().length() == 0
				|| byReplyUserNo.equals(STPMApplication.pInfo.getUserNo());
	}

	/**
	 * The handler is bound to the looper of the thread that constructs the fragment. The runs that
	 * change the feed's list are run on that thread too, so no other thread touches the list.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {

			// Messages come from FirstRun, LoadMoreRun, the two parse runs and the class-list
			// retry. WHAT_GETERROR and WHAT_NOMORE match no case and change nothing.
			switch (msg.what) {
			case WHAT_REFRESH_GC:
				setClassChangeBtn();
				break;
			case WHAT_FIRST_DBLOAD_OVER:
				// An empty list after the database read means nothing is cached for this class, so
				// the newest posts are fetched. Otherwise the cached posts are shown and getAfter
				// rechecks them.
				if (noData()) {
					getNew();
				} else {
					adapter.notifyDataSetChanged();
					// 获取最新的数据
					getAfter();
				}
				break;
			case WHAT_ANALYSIS_OVER:
				adapter.notifyDataSetChanged();
				// The badge shows everything collected since the new-message button or a class
				// change last cleared the list, not just this response's share.
				listView.setNewMessage(newMessages.size());
				break;
			// Older rows were found in the database, so the network is asked only to refresh those
			// ranges (CLAZZ_GETBEFORE_REFRESH).
			case WHAT_LOAD_MORE_DB_OVER:
				// 将数据库中查下来的数据进行处理
				Bundle bundle = msg.getData();
				// 请求之前的数据
				getBefore_platform(bundle.getString(KEY_REFRESHTIME),
						bundle.getString(KEY_REFRESHID));
				break;
			case WHAT_LOAD_NOMORE_DB:

				getBefore();
				break;
			}
		}
	};

	/**
	 * 设置班级切换按钮
	 */
	private boolean setClassChangeBtn() {
		// Returns false only when no class array is stored, and in that case the switcher is
		// emptied.
		boolean hasClasses = true;
		GC[] gcs = AccountInfoSP.getGC(activity, STPMApplication.pInfo);// 得到班级的对象数组
		if (gcs != null) {
			ArrayList<StarTextBean> beans = new ArrayList<StarTextBean>();
			for (int i = 0; i < gcs.length; i++) {
				// Each class becomes a switcher entry with its display name and its id.
				beans.add(new StarTextBean(gcs[i].getClassAndGrade(), gcs[i]
						.getId(), true));
			}
			listView.setStarTextBean(beans);
		} else {
			listView.setStarTextBean(null);
			hasClasses = false;
		}

		return hasClasses;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closes the two caches opened in onCreate, one for each fetcher.
		imageFetcher.closeCache();
		headerFetcher.closeCache();

	}
}
