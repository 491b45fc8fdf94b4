/*
 * Adds a three-second watchdog to WebTask. onPreExecute posts the TimerHandler as a delayed
 * runnable, and onPostExecute removes it. If the timer fires first, the handler cancels the task
 * and calls onTaskTimeUp instead.
 */
package com.syrenor.stpmessenger.service;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

/**
 * AsyncTask的一个扩展，增加了倒计时等，超时将自动取消操作
 *
 */
public class WebTaskCD extends WebTask {
	
	@SuppressLint("HandlerLeak")
	public class TimerHandler extends Handler implements Runnable {
		@Override
		public void run() {
			// run only sends a message to itself, so the timeout work happens in handleMessage on
			// the handler's thread.
			Message msg = new Message();
			sendMessage(msg);
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			timeoutHandler.removeCallbacks(timeoutHandler);
			// Once the task is cancelled, AsyncTask skips onPostExecute, so the listener hears
			// only onTaskTimeUp and not an error.
			WebTaskCD.this.cancel(true);
			if(WebTaskCD.this.listener!=null){
				WebTaskCD.this.listener.onTaskTimeUp(type);
			}
		}
	}

	/**
	 * The handler is created along with the task, so it binds to the looper of the thread that
	 * builds the task.
	 */
	private TimerHandler timeoutHandler=new TimerHandler();
	
	/**
	 * This static factory hides WebTask.newTask, so calling it through WebTaskCD returns a
	 * countdown task.
	 */
	public static WebTask newTask(int type, WebTaskListener listener) {
		return newCountDownTask(type, listener);
	}

	private WebTaskCD(int type) {
		super(type);
	}

	public static WebTaskCD newCountDownTask(int type, WebTaskListener listener) {
		WebTaskCD task = new WebTaskCD(type);
		task.setListener(listener);
		return task;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if(timeoutHandler!=null){
			timeoutHandler.removeCallbacks(timeoutHandler);
			// Removing first leaves at most one timeout pending.
			timeoutHandler.postDelayed(timeoutHandler, 3000);
		}
	}

	@Override
	protected void onPostExecute(String result) {
		if(timeoutHandler!=null){
			timeoutHandler.removeCallbacks(timeoutHandler);
		}
		super.onPostExecute(result);
	}
}
