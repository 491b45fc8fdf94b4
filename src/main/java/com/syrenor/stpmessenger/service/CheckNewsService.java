/*
 * A bound service that hands clients a binder whose getService returns the service instance
 * itself, so they call its methods directly. It also declares a listener for three flags that
 * report whether new news exists.
 */
package com.syrenor.stpmessenger.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public  class CheckNewsService extends Service {
	
	
	@Override
	public IBinder onBind(Intent intent) {
		return new MyBinder();
	}
	
	public class MyBinder extends Binder{
		public CheckNewsService getService(){
			return  CheckNewsService.this;
		}
	}

	/**
	 * 检查新消息
	 *  PersonalNews(在通讯录显示红色点)
	 *  ClazzNews(在班级显示红色点)
	 *  MissionNews(在任务显示红色点)
	 */
	interface CheckNewsListener{
	void 	PersonalNews(boolean have);
	void	ClazzNews(boolean have);
	void	MissionNews(boolean have);
	}
	
	
}
