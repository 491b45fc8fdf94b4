/*
 * Integer codes that name each server request. A WebTask carries one code into
 * NetWorkRequest.request and hands the same code back to every WebTaskListener callback, so a
 * listener that serves several requests tells them apart only by this number. For that reason each
 * code must stay distinct; they currently run from 1 to 38 with no gaps or repeats.
 */
package com.syrenor.stpmessenger.network;

public final class NetWorkRequestType {

	/**
	 * Codes start at 1, so none of them can be mistaken for the -1 a WebTask holds before its
	 * constructor sets the type.
	 */
	public static final int LOGIN = 1;
	
	/*************************************通讯录************************************/
	public static final int CONTACTS_STUDENT = 2;


	public static final int CONTACTS_TEACHER = 3;

	
	public static final int CONTACTS_PARENT = 4;
	
	/******************************个人积分***************************************/
	
	
	public static final  int INTEGRAL_PERSONAL = 5;
	
	/******************************班级积分****************************************/
	
	public static final int INTEGRAL_CLASSES = 6;
	
	
	/******************************同学间积分****************************************/
	
	public static final int INTEGRAL_SAME = 7;
	
	/*****************************全校积分排名*****************************/
	public static final int INTEGRAL_ALL = 8;
	
	/*****************************获取所有布置列表***********************/
	public static final int MISSION_GET = 9;
	
	/****************************获取布置详细内容*********************/
	public static final int MISSION_DETAIL = 10;
	
	/*****************************添加布置***************************/
	public static final int MISSION_ADD = 11;
	
	/****************************获取历史班级信息**********************/
	public static final int  CLAZZ_GETBEFORE = 12;
	
	/****************************刷新历史班级信息***********************/
	public static final int  CLAZZ_GETBEFORE_REFRESH = 13;
	
	/****************************获取更多班级信息**********************/
	public static final int  CLAZZ_GETAFTER=14;
	
	
	/****************************刷新最新班级信息**********************/
	public static final int  CLAZZ_GETAFTER_REFRESH=15;
	
	/***************************获取新班级信息队***********************/
	public static final int CLAZZ_GETNEW = 16;
	
	/****************************发表班级说**************************/
	public static final int CLAZZ_ONESELF = 17;
	
	/**************************推送信息************************/
	public static final int PUSH_NOTICE = 18;
	
	
	/**
	 * PUSH_MSG has no banner of its own and sits in the push group together with PUSH_NOTICE.
	 */
	public static final int PUSH_MSG = 19;
	
	public static final int STUDENTCOURSE = 20;
	
	public static final int  SEND_DISCUSS = 21;
	
	public static final int COURSETASK = 22;
	
	public static final int FAUBLOUS = 23;
	
	public static final int CLAZZSEND = 24;
	
	public static final int AMENDPWD = 25;
	
	public static final int CLAZZDEL  = 26;
	
	public static final int STUDOTASK = 27;
	
	public static final int MISSION_PARENT  = 28;
	public static final int MISSION_SIGN = 29;
	
	public static final int TIMETASK = 30;
	
	public static final int SIGNINFOR = 31;
	
	public static final int FINDSCORELIST = 32;
	
	public static final int FINDTEACHERPUNISH = 33;
	
	public static final int FINDSTUDENTPUNISH = 34;
	
	public static final int FINDPARENTPUBISH = 35;
		
	public static final int LOGINFORUPDATE = 36;
	
	public static final int GETSCHOOL = 37;
	
	/**
	 * GETMSG holds the highest code, 38; a new request type needs an unused number such as 39 so
	 * that no listener mistakes it for an existing request.
	 */
	public static final int GETMSG = 38;
	
}
