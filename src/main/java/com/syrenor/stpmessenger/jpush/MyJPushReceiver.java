/*
 * Receives JPush broadcasts, logs every action, and turns custom messages into app data and
 * status-bar notifications. onReceive reads the stored account, then dispatches on the intent
 * action; only custom messages go on to processCustom, which parses the JSON extras and picks a
 * branch by their type field. Type 1 becomes a NoticeBean through doNotice, type 2 a MessageBean
 * through doMsg, and type 343 an update prompt through sendUpdateNotification. doNotice and doMsg
 * first try to hand the bean to MainActivity as a Handler Message and fall back to a notification;
 * doMsg also stores the message in the database.
 */
package com.syrenor.stpmessenger.jpush;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import cn.jpush.android.api.JPushInterface;

import com.syrenor.stpmessenger.R;
import com.syrenor.stpmessenger.STPMApplication;
import com.syrenor.stpmessenger.activity.MainActivity;
import com.syrenor.stpmessenger.activity.personal.PersonNoticeActivity;
import com.syrenor.stpmessenger.activity.personal.PersonTeacherSendMessageActivity;
import com.syrenor.stpmessenger.bean.BaseAccountInfo;
import com.syrenor.stpmessenger.bean.MessageBean;
import com.syrenor.stpmessenger.bean.NoticeBean;
import com.syrenor.stpmessenger.constant.AccountRole;
import com.syrenor.stpmessenger.constant.Cons;
import com.syrenor.stpmessenger.db.DBConnecter;
import com.syrenor.stpmessenger.service.AppUpdateService;
import com.syrenor.stpmessenger.util.AccountInfoSP;
import com.syrenor.stpmessenger.util.Convert;

import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

/*自定义接收器
 */
public class MyJPushReceiver extends BroadcastReceiver {
	/**
	 * Filled from the saved account settings each time onReceive runs.
	 */
	private String userNo;
	private AccountRole role;
	private static final String TAG = "JPush";
	private Handler handler;
	private STPMApplication app;

	/**
	 * Each action is compared against the JPush constants in turn; only ACTION_MESSAGE_RECEIVED
	 * leads to processing, and every other action is only logged.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		AccountInfoSP.getSetting(context);
		userNo = AccountInfoSP.getUserNo(context);
		role = Convert.int2Role(AccountInfoSP.getRole(context));

		// printBundle walks every key of these extras, so the log line lists the whole payload.
		Bundle bundle = intent.getExtras();
		Log.d(TAG,
				"[PushReceiver] onReceive - " + intent.getAction()
						+ ", extras: " + printBundle(bundle));

		// The registration id is only logged; nothing in this receiver stores it.
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			String regId = bundle
					.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			Log.d(TAG, "[PushReceiver] 接收Registration Id : " + regId);

		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent
				.getAction())) {
			Log.d(TAG,
					"[PushReceiver] 接收到推送下来的自定义消息: "
							+ bundle.getString(JPushInterface.EXTRA_MESSAGE));

			processCustom(context, bundle);

		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent
				.getAction())) {
			Log.d(TAG, "[PushReceiver] 接收到推送下来的通知");
			int notifactionId = bundle
					.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			Log.d(TAG, "[PushReceiver] 接收到推送下来的通知的ID: " + notifactionId);

		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent
				.getAction())) {
			Log.d(TAG, "[PushReceiver] 用户点击打开了通知");

		} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent
				.getAction())) {
			Log.d(TAG, "[PushReceiver] 用户收到到RICH PUSH CALLBACK: "
					+ bundle.getString(JPushInterface.EXTRA_EXTRA));

		} else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent
				.getAction())) {
			boolean connected = intent.getBooleanExtra(
					JPushInterface.EXTRA_CONNECTION_CHANGE, false);
			Log.w(TAG, "[PushReceiver]" + intent.getAction()
					+ " connected state change to " + connected);
		} else {
			Log.d(TAG, "[PushReceiver] Unhandled intent - " + intent.getAction());
		}
	}

	// 处理自定义消息
	private void processCustomMessage(Context context, Bundle bundle) {
	}

	/**
	 * Does nothing unless a user number is saved, so pushes that arrive while no account is stored
	 * are dropped. type, time and userNo start as -1, null and null, and msgId stays -1 unless
	 * type is 2.
	 */
	private void processCustom(Context context, Bundle bundle) {
		BaseAccountInfo account = AccountInfoSP.getBaseAccountInfo(context);
		if (!TextUtils.isEmpty(account.getUserNo())) {
			String title = bundle.getString(JPushInterface.EXTRA_TITLE);
			String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
			String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
			int type = -1;
			String userNo = null;
			String time = null;
			int msgId = -1;
			if (!TextUtils.isEmpty(extras)) {
				// Keys are read in order and a failure stops at the first missing one, keeping
				// what was already read: with extras {"type":1,"userNo":"u"} the missing time
				// throws after type is set, so the notice branch still runs with time null. If
				// type itself is missing, or extras is empty, type stays -1 and the switch ignores
				// the push.
				try {
					JSONObject jsonObject = new JSONObject(extras);
					type = jsonObject.getInt("type");
					time = jsonObject.getString("time");
					userNo = jsonObject.getString("userNo");
					if (type == 2) {
						msgId = jsonObject.getInt("result");
					}
				} catch (JSONException e) {

					e.printStackTrace();
				}
			}

			switch (type) {
			case 1:
				Log.d("MyJpush", "jpush receiver custom title=" + title);
				Log.d("MyJpush", "jpush receiver custom message" + message);
				Log.d("MyJpush", "jpush receiver custom extras=" + extras);

				// Notices go to every role except teacher, and the saved new-notice flag is set
				// before delivery.
				if (account.getRole() != AccountRole.teacher) {
					// 当前角色不属于老师角色
					AccountInfoSP.setNoticeIsNew(context, true);
					doNotice(context, account, title, message, time);
				}
				break;
			// Messages go to every role except parent; msgId is the JSON result field read above.
			case 2:
				// type2:小纸条
				if (account.getRole() != AccountRole.parent) {
					// 当前角色不属于家长角色
					AccountInfoSP.setMsgIsNew(context, true);
					doMsg(context, account, title, message, time, userNo, msgId);
				}
				break;
			// The extras are parsed again to read the file URL, version name, description and
			// numeric versionCode; any missing key skips the update prompt.
			case 343:
				// 更新时使用343
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(extras);
					String uri = jsonObject.getString("file");
					String versionBuild = jsonObject.getString("version");
					String versionIntro = jsonObject.getString("versionExtra");
					int versionCode = jsonObject.getInt("versionCode");
					try {
						// Example: installed versionCode 10 and pushed 12 gives 10 < 12, so the
						// prompt is shown, while an equal or lower pushed code shows nothing. If
						// the installed version cannot be read, the prompt is shown anyway.
						int code = getVersionCode(context);
						if (code < versionCode) {
							sendUpdateNotification(context, uri, message,
									versionBuild, versionIntro, time);
						}
					} catch (Exception e) {
						e.printStackTrace();
						sendUpdateNotification(context, uri, message,
								versionBuild, versionIntro, time);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Builds one received MessageBean (send false) whose user and opposite numbers are both the
	 * sender from the extras, with the push title used as the sender's display name. settings[2]
	 * decides whether a status-bar notification may be posted, and settings[0] and settings[1] are
	 * passed on as the sound and vibrate flags.
	 */
	private void doMsg(Context context, BaseAccountInfo account, String title,
			String message, String time, String userNo, int msgId) {
		boolean[] settings = AccountInfoSP.getSetting(context);
		LinkedList<MessageBean> beans = new LinkedList<MessageBean>();
		MessageBean messageBean = new MessageBean();
		String oppositName = title;
		String oppositNo = userNo;
		messageBean.setMessage(message);
		messageBean.setTime(time);
		messageBean.setSend(false);
		messageBean.setUserNo(userNo);
		messageBean.setOppositeNo(userNo);
		messageBean.setMsgId(msgId);
		beans.add(messageBean);
		// While MainActivity.isLive is set, the bean is offered to the activity first. The outcome
		// sets the last argument of insertMessage: true when the hand-off fails or the activity is
		// not live, false when it succeeds. A notification is posted only in the first case.
		if (MainActivity.isLive) {
			// 程序正在打开状态
			Message mesMsg = Message.obtain();
			mesMsg.what = JPushMsgCons.WHAT_MESSAGE;
			Bundle mesData = new Bundle();
			mesData.putString("userNo", oppositNo);
			mesData.putSerializable(JPushMsgCons.KEY_MESSAGE, messageBean);
			mesMsg.setData(mesData);
			if (!MainActivity.send(mesMsg)) {
				Log.e(TAG, "1  Let isNew is true");
				DBConnecter.insertMessage(context, account.getUserNo(),
						account.getRole(), beans, true);
				if (settings[2]) {
					sendNotification_Msg(context, "有新的小纸条", "小纸条", "来自"
							+ oppositName + "的小纸条", oppositName, oppositNo,
							settings[0], settings[1]);
				}
			} else {
				Log.e(TAG, " --------------------Let isNew is false");
				DBConnecter.insertMessage(context, account.getUserNo(),
						account.getRole(), beans, false);
			}
		} else {
			Log.e(TAG, "2  Let isNew is true ");
			DBConnecter.insertMessage(context, account.getUserNo(),
					account.getRole(), beans, true);
			if (settings[2]) {
				sendNotification_Msg(context, "有新的小纸条", "小纸条", "来自"
						+ oppositName + "的小纸条", oppositName, oppositNo,
						settings[0], settings[1]);
			}
		}
	}

	/**
	 * The push title is itself JSON whose keys u, n and a give the sender's user number, name and
	 * extra text; the message becomes the content and the extras time the publish time. Nothing is
	 * written to the database in this method.
	 */
	private void doNotice(Context context, BaseAccountInfo account,
			String title, String message, String time) {
		boolean[] settings = AccountInfoSP.getSetting(context);
		NoticeBean noticeBean = new NoticeBean();
		try {
			noticeBean.setContent(message);
			JSONObject jsonObject = new JSONObject(title);
			noticeBean.setPublishTime(time);

			noticeBean.setSpokesUserNo(jsonObject.getString("u"));
			noticeBean.setSpokesName(jsonObject.getString("n"));
			noticeBean.setSpokesExtra(jsonObject.getString("a"));

			noticeBean.setNew(true);
			LinkedList<NoticeBean> list = new LinkedList<NoticeBean>();
			list.add(noticeBean);
			Log.d("MyJPushReceiver", "jpush receiver :保存了一条通知，"
					+ noticeBean.toString());
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("MyJPushReceiver", "jpush receiver :保存通知出错了，" + message);
		}
		// Works like the hand-off in doMsg: the bean goes to MainActivity when it is live, and a
		// notification is posted only if the hand-off fails or the activity is not live. Notices
		// have no settings[2] gate.
		if (MainActivity.isLive) {
			Message mesMsg = Message.obtain();
			mesMsg.what = JPushMsgCons.WHAT_NOTICE;
			Bundle mesData = new Bundle();
			mesData.putSerializable(JPushMsgCons.KEY_NOTICEBEAN, noticeBean);
			mesMsg.setData(mesData);
			if (!MainActivity.send(mesMsg)) {
				sendNotification_Notice(context, "有一条新通知", "通知", "来自"
						+ noticeBean.getSpokesName() + "老师的新通知",
						settings[0], settings[1]);
			}
		} else {
			Log.e("db", "else -----");
			sendNotification_Notice(context, "有一条新通知", "通知", "来自"
					+ noticeBean.getSpokesName() + "老师的新通知", settings[0],
					settings[1]);
		}
	}

	/**
	 * Shared builder for notice and message alerts. Sound uses the app's raw ding resource rather
	 * than a system default, vibration uses DEFAULT_VIBRATE, and the notification cancels itself
	 * when tapped.
	 */
	private void sendNotification(Context context, String tickerText,
			String title, String content, Intent intent, boolean sound,
			boolean vibrate, int id) {
		Log.e(TAG, sound + " " + vibrate);
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		Notification n = new Notification();
		n.icon = R.drawable.icon_launcher;
		if (sound) {
			n.sound = Uri.parse("android.resource://"
					+ context.getPackageName() + "/" + R.raw.ding);
		} else {
			n.sound = null;
		}

		if (vibrate) {
			n.defaults = Notification.DEFAULT_VIBRATE;
		} else {
			n.vibrate = null;
		}
		n.flags = Notification.FLAG_AUTO_CANCEL;
		n.tickerText = tickerText;
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The request code comes from the clock so that each alert gets its own PendingIntent;
		// with flags 0, a repeated code and an equal intent would reuse an earlier PendingIntent
		// and its old extras.
		PendingIntent p = PendingIntent.getActivity(context,
				(int) System.currentTimeMillis(), intent, 0);
		n.setLatestEventInfo(context, title, content, p);
		nm.notify(id, n);
	}

	/**
	 * Opens PersonNoticeActivity. The clock-based id makes each notice a separate entry instead of
	 * replacing the last one.
	 */
	private void sendNotification_Notice(Context context, String tickerText,
			String title, String content, boolean sound, boolean vibrate) {
		Intent intent = new Intent(context, PersonNoticeActivity.class);
		sendNotification(context, tickerText, title, content, intent, sound,
				vibrate, (int) System.currentTimeMillis());
	}

	/**
	 * Opens PersonTeacherSendMessageActivity and passes the sender's name and number as the name
	 * and userNo extras, again under a clock-based id.
	 */
	private void sendNotification_Msg(Context context, String tickerText,
			String title, String content, String oppositName,
			String oppositNo, boolean sound, boolean vibrate) {
		Intent intent = new Intent(context,
				PersonTeacherSendMessageActivity.class);
		intent.putExtra("name", oppositName);
		intent.putExtra("userNo", oppositNo);
		sendNotification(context, tickerText, title, content, intent, sound,
				vibrate, (int) System.currentTimeMillis());
	}

	/**
	 * Update prompts use a custom layout whose btn_update button starts AppUpdateService with the
	 * version name and download URL. They always use the fixed id Cons.NOTIFICATION_ID_UPDATE, so
	 * a newer prompt replaces an older one.
	 */
	private void sendUpdateNotification(Context context, String uri,
			String tickerText, String versionBuild, String versionIntro,
			String updateTime) {
		boolean[] settings = AccountInfoSP.getSetting(context);
		// 创建一个NotificationManager的引用
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		Notification n = new Notification();
		n.icon = R.drawable.icon_launcher;
		// defaults is assigned for sound and OR-ed for vibration, so the two flags combine; with
		// sound off, defaults stays 0 and only vibration is added.
		if (settings[0]) {
			n.defaults = Notification.DEFAULT_SOUND;
		} else {
			n.sound = null;
		}
		if (settings[1]) {
			n.defaults |= Notification.DEFAULT_VIBRATE;
		} else {
			n.vibrate = null;
		}
		n.flags = Notification.FLAG_AUTO_CANCEL;
		n.tickerText = tickerText;
		// 创建通知点击之后的意图
		Intent intent = new Intent(context, AppUpdateService.class);
		intent.putExtra(AppUpdateService.KEY_VERSION, versionBuild);
		intent.putExtra(AppUpdateService.KEY_URL, uri);
		// Request code 1 with FLAG_UPDATE_CURRENT keeps a single PendingIntent whose extras are
		// overwritten by the latest push.
		PendingIntent pendingIntent = PendingIntent.getService(context, 1,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);

		// --------------------自定义通知布局 start-----------------
		RemoteViews views = new RemoteViews(context.getPackageName(),
				R.layout.notification_update);
		views.setOnClickPendingIntent(R.id.btn_update, pendingIntent);
		views.setTextViewText(R.id.tv_virsion, versionBuild + versionIntro);
		views.setTextViewText(R.id.tv_time, "更新时间:" + updateTime);
		n.contentView = views;
		// --------------------自定义通知布局 end-----------------

		// 发起通知
		notificationManager.notify(Cons.NOTIFICATION_ID_UPDATE, n);
	}

	// 打印所有的 intent extra 数据
	private static String printBundle(Bundle bundle) {
		// The notification id and the connection flag are read with their typed getters; every
		// other key is read as a string, so a non-string value prints as null.
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:"
						+ bundle.getInt(key));
			} else if (key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
				sb.append("\nkey:" + key + ", value:"
						+ bundle.getBoolean(key));
			} else {
				sb.append("\nkey:" + key + ", value:"
						+ bundle.getString(key));
			}
		}
		return sb.toString();
	}

	/** 获取本地的软件版本号 */
	private int getVersionCode(Context ctx) throws Exception {
		// Throws NameNotFoundException if the package lookup fails, and processCustom then shows
		// the update prompt anyway.
		PackageManager packageManager = ctx.getPackageManager();
		PackageInfo packInfo = packageManager.getPackageInfo(
				ctx.getPackageName(), 0);
		return packInfo.versionCode;
	}

}
