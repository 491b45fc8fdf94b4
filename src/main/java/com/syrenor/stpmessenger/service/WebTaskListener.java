/*
 * Callbacks a WebTask reports through, each tagged with the request type code it started with.
 */
package com.syrenor.stpmessenger.service;

public interface WebTaskListener {
	
	public void onTaskCanceled(int type);

	public void onTaskComplete(int type, Object result);

	public void onTaskError(int type, String msg);
	
	public void onTaskTimeUp(int type);
	
	public void taskRequst(int type, Object result);

}
