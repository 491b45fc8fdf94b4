/*
 * Downloads an APK in the background and shows its progress in an ongoing notification.
 * onStartCommand reads the version label and download URL from the intent, prepares the target
 * file on external storage, posts the notification and starts a worker thread. The worker runs
 * downloadUpdateFile, which streams the file to disk and refreshes the percentage, then posts a
 * result message to the handler. On the main thread the handler rewrites the notification, making
 * it tap-to-install on success, and stops the service. The notification, its RemoteViews, the URL
 * and the target file are fields shared by both threads.
 */
package com.syrenor.stpmessenger.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;

import com.syrenor.stpmessenger.R;
import com.syrenor.stpmessenger.constant.Cons;
import com.syrenor.stpmessenger.util.DiskPath;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 在线升级程序
 * 
 */
public class AppUpdateService extends Service {


	/**
	 * These are intent extra keys the caller must set; without them, version and url are null.
	 */
	public final static String KEY_VERSION = "version";
	public final static String KEY_URL = "url";
	/**
	 * These handler message codes are how the worker reports the download result back to the main
	 * thread.
	 */
	private final static int WHAT_DOWNLAOD_SUCCESS = 0x1001;
	private final static int WHAT_DOWNLOAD_FAIL = 0x1002;
	public static final int FLAG_UPDATE_APP = 21;

	private File updateDir = null;
	private File updateFile = null;
	private NotificationManager updateNotificationManager = null;
	private Notification updateNotification = null;
	private RemoteViews view;
	private String url;
	private String version;

	@Override
	public IBinder onBind(Intent intent) {
		 return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		version = intent.getStringExtra(KEY_VERSION);
		url = intent.getStringExtra(KEY_URL);
		// 获得SDcard上的路径
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			// If external storage is not mounted, updateFile stays null, FileOutputStream then
			// throws in the worker, and the failure path runs.
			updateDir = new File(Environment.getExternalStorageDirectory(),DiskPath.APK_PATH);
			if (!updateDir.exists() || !updateDir.isDirectory()) {
				updateDir.mkdirs();
			}
			updateFile = new File(updateDir.getPath(), DiskPath.APK_NAME);
			if (updateFile.exists() && updateFile.isFile()) {
				try {
					updateFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				} 
			}
		}
		 
		updateNotificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
		updateNotification = new Notification();

		// 设置通知栏显示内容
		updateNotification.flags = Notification.FLAG_ONGOING_EVENT;
		updateNotification.icon = R.drawable.icon_launcher;
		updateNotification.vibrate = null;
		updateNotification.sound = null;
		view = new RemoteViews(getPackageName(),R.layout.notification_updateing);
		updateNotification.contentView = view;
		
		view.setTextViewText(R.id.tv_virsion, version+"正在下载...");
		view.setTextViewText(R.id.tv_progress, "0%");
		
		String date=new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis()));
		view.setTextViewText(R.id.tv_time, date);
		// 发出通知
		updateNotificationManager.notify(Cons.NOTIFICATION_ID_UPDATE, updateNotification);
		
		//开线程更新
		new Thread(new updateRunnable()).start();
		
		// If the process is killed, the system restarts the service and redelivers this intent,
		// which starts the download again.
		return START_REDELIVER_INTENT;
	}
	
	
	class updateRunnable implements Runnable {
		/**
		 * The message is obtained when the runnable is built on the main thread. The handler field
		 * is initialised along with the service, so it already exists at that point. At most one
		 * message is sent: success when bytes were written, failure on an exception.
		 */
		Message message = handler.obtainMessage();

		@Override
		public void run() {
			try {
				long result = downloadUpdateFile(url, updateFile);//下载更新

				if (result > 0) {
					message.what = WHAT_DOWNLAOD_SUCCESS;
					handler.sendMessage(message);
				}
			} catch (Exception e) {
				e.printStackTrace();
				message.what = WHAT_DOWNLOAD_FAIL;
				handler.sendMessage(message);
			}
		}
	}
	
	
	/**
	 * Streams downloadUrl into saveFile, overwriting it, and returns the number of bytes written.
	 * Exceptions are rethrown after cleanup so the worker can report failure. It runs on the
	 * worker thread and updates the shared notification view from there.
	 */
	public long downloadUpdateFile(final String downloadUrl,final File saveFile) throws Exception {
	    int downloadCount = 0;
	    int currentSize = 0;
	    long totalSize = 0;
	    int updateTotalSize = 0;

	    HttpURLConnection httpConnection = null;
	    InputStream is = null;
	    FileOutputStream fos = null;

	    try {
	    	
	        URL url = new URL(downloadUrl);
	        httpConnection = (HttpURLConnection) url.openConnection();
	        httpConnection.setRequestProperty("User-Agent", "PacificHttpClient");
	        if (currentSize > 0) {
	            httpConnection.setRequestProperty("RANGE", "bytes=" + currentSize + "-");
	        }
	        httpConnection.setConnectTimeout(10000);
	        httpConnection.setReadTimeout(20000);
	        updateTotalSize = httpConnection.getContentLength();
	        // A 404 is turned into an explicit exception; other error codes surface when
	        // getInputStream throws.
	        if (httpConnection.getResponseCode() == 404) {
	            throw new Exception("fail!");
	        }
	        is = httpConnection.getInputStream(); 
	        fos = new FileOutputStream(saveFile, false);        
	        byte[] buffer = new byte[4096];
	        int readsize = 0;
	        
	        while ((readsize = is.read(buffer)) > 0) {
	            fos.write(buffer, 0, readsize);
	            totalSize += readsize;
	            // 每增加10%刷新一次通知
	            if ((downloadCount == 0) || (int) (totalSize * 100 / updateTotalSize) - 10 > downloadCount) {
	                downloadCount += 10;
	                view.setTextViewText(R.id.tv_progress, (int) (totalSize * 100 / updateTotalSize) + "%");
	                updateNotificationManager.notify(Cons.NOTIFICATION_ID_UPDATE, updateNotification);
	            }
	            Log.e("downLoad", (int) totalSize * 100 / updateTotalSize+"%");
	        } 
	    } catch (Exception e) {
	        e.printStackTrace();
	        throw e;
	    } finally {
	        // The connection and both streams are closed whether the copy succeeded or threw.
	        if (httpConnection != null) {
	            httpConnection.disconnect();
	        }
	        if (is != null) {
	            is.close();
	        }
	        if (fos != null) {
	            fos.close();
	        }
	    }
	    return totalSize;
	}
	
	/**
	 * The no-argument Handler binds to the main thread that creates the service. Each branch
	 * reposts under the same notification id and stops the service; the notification stays visible
	 * because it was posted with notify rather than as a foreground notification.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_DOWNLAOD_SUCCESS:
				// 点击安装PendingIntent
				Uri uri = Uri.fromFile(updateFile);
				Intent installIntent = new Intent(Intent.ACTION_VIEW);
				installIntent.setDataAndType(uri, "application/vnd.android.package-archive");

				// Tapping the finished notification opens the downloaded file as an Android
				// package archive, which hands it to the installer.
				PendingIntent updatePendingIntent = PendingIntent.getActivity(AppUpdateService.this, 0, installIntent, 0);

				// The ongoing flag is replaced, so the notice is no longer ongoing but still
				// survives a clear-all.
				updateNotification.flags = Notification.FLAG_NO_CLEAR;
				
				updateNotification.defaults =  Notification.DEFAULT_SOUND;
				view.setTextViewText(R.id.tv_progress, "100%");
				view.setTextViewText(R.id.tv_virsion, version+"下载完成,点击安装");
				view.setOnClickPendingIntent(R.id.rlay_notification, updatePendingIntent);
				updateNotificationManager.notify(Cons.NOTIFICATION_ID_UPDATE, updateNotification);
				stopSelf();// 停掉服务自身
				break;
			case WHAT_DOWNLOAD_FAIL:
				// 下载失败
				updateNotification.flags = Notification.FLAG_AUTO_CANCEL;
				updateNotification.defaults =  Notification.DEFAULT_SOUND;
				view.setTextViewText(R.id.tv_virsion, version+"下载失败");
				updateNotificationManager.notify(Cons.NOTIFICATION_ID_UPDATE, updateNotification);
				stopSelf();// 停掉服务自身
				break;
			default:
				stopSelf();// 停掉服务自身
				break;
			}
		}
	};
	

}
