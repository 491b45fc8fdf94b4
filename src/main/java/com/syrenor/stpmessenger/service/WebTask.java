/*
 * Runs one network request off the main thread. doInBackground passes the type code and the first
 * parameter map, or null if none is given, to NetWorkRequest.request. onPostExecute then runs on
 * the main thread and reports a null result as an error and any other result as a completion.
 */
package com.syrenor.stpmessenger.service;

import android.os.AsyncTask;

import com.syrenor.stpmessenger.network.NetWorkRequest;

import java.util.Map;

public class WebTask extends AsyncTask<Map<String, String>, Object, String> {
	
	
	protected WebTaskListener listener;
	/**
	 * The initial -1 matches no request code, and the constructor always overwrites it.
	 */
	protected int type = -1;

	protected WebTask(int type) {
		this.type = type;
	}

	public void setListener(WebTaskListener listener) {
		this.listener = listener;
	}

	public static WebTask newTask(int type, WebTaskListener listener) {
		WebTask task = new WebTask(type);
		task.setListener(listener);
		return task;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(Map<String, String>... params) {
		String result = null;
		if (params == null || params.length == 0) {
			result = NetWorkRequest.request(type, null);
		} else {
			result = NetWorkRequest.request(type, params[0]);
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		if (listener != null) {
			if (result == null) {
				listener.onTaskError(type, null);
			} else {
				listener.onTaskComplete(type, result);
			}
		}
	}

}
