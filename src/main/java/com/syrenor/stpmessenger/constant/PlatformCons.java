/*
 * Keeps the platform address and picture address as shared static strings, and provides request
 * key names and push type codes. Each address getter fills its field lazily: a null or blank value
 * is reloaded from AccountInfoSP through the application context, so setPlatform is only needed
 * when the addresses change. getDataBaseSiteNoGang caches a copy of the picture address, and
 * setPlatform clears that copy so it stays in step.
 */
package com.syrenor.stpmessenger.constant;

import com.syrenor.stpmessenger.STPMApplication;
import com.syrenor.stpmessenger.util.AccountInfoSP;

/**
 * 所有平台参数集合类
 */
public class PlatformCons {
	
	/**平台地址*/
	public static String PLATFORMSITE = null;
	/**图片地址*/
	public static String DATABASESITE = null;
	/**图片地址*/
	public static String DATABASESITENOGANG = null;
	
	
	/**给PLATFORMSITE 和DATABASESITE赋值*/
	public static void setPlatform(String platformSite, String dataBaseSite) {
		// DATABASESITENOGANG is cleared, so it copies the new picture address on its next use.
		PlatformCons.PLATFORMSITE = platformSite;
		PlatformCons.DATABASESITE = dataBaseSite;
		PlatformCons.DATABASESITENOGANG = null;
	}
	
  /**获取正确的平台地址*/
	public static String getPlatformSite() {
		// trim also catches whitespace-only values, so a field of three spaces counts as unset and
		// is reloaded. If the stored value is null as well, the field stays null and the next call
		// tries again.
		if(PLATFORMSITE == null || PLATFORMSITE.trim().length() == 0)
			PLATFORMSITE = AccountInfoSP.getServiceIp(STPMApplication.getContext());
		return PLATFORMSITE;
	}
	
	/**获取正确的图片地址*/
	public static String getDataBaseSite() {
		if(DATABASESITE == null || DATABASESITE.trim().length() == 0)
			DATABASESITE = AccountInfoSP.getServicePicip(STPMApplication.getContext());
		return DATABASESITE;
	}
	
	/**获取正确的图片地址*/
	public static String getDataBaseSiteNoGang() {
		// Gets its value through getDataBaseSite, so a blank picture address is reloaded first.
		// The text is then copied unchanged.
		if(DATABASESITENOGANG == null || DATABASESITENOGANG.trim().length() == 0)
			DATABASESITENOGANG = getDataBaseSite();
		return DATABASESITENOGANG;
	}

	/**
	 * The key strings below are plain values. Several share the same text, such as userNo and
	 * taskId, so those constants are interchangeable at runtime.
	 */
	public static final String LOGIN_USERNAME    = "username";
	public static final String LOGIN_PASSWORD    = "password";
	public static final String FINAL_TYPE        = "finalType";
	public static final String FAUBLOUS_CLAZZID  = "discussId";//教学圈点赞使用
	public static final String FAUBLOUS_USERNO   = "userNo";
	public static final String CONTACTS_USERNO   = "userNo";
	public static final String CONTACTS_TEACHERID= "teacherid";//通讯录获得家长老师
	public static final String SEND_DISCUSS_USERNO  = "userNo";//发表评论或回复
	public static final String SEND_DISCUSS_CLAZZID = "clazzId";//发表评论
	public static final String SEND_DISCUSS_REPLAYNO = "replyNo";//发表回复
	public static final String SEND_DISCUSS_CONTENT = "content";//发表评论回复
	
	public static final String TIME = "time";//错题本
	public static final String COURSE_USERNO = "course";//获取本班老师
	public static final String COURSE_COURSEID = "courseId";//获取本班老师 课程
	
	public static final String CLAZZ_GET_REFRESHID = "refreshId";//最大刷新id
	public static final String CLAZZ_GET_REFRESHTIME = "refreshTime";//最大刷新时间id
	public static final String CLAZZ_GET_BEFORE  = "endTime";//老数据时间点
	public static final String CLAZZ_GET_AFTER   = "startTime";//最新数据时间点
	/**
	 * Keys are case-sensitive strings, so clazzid here, clazzId in SEND_DISCUSS_CLAZZID and
	 * classId in CLAZZ_CLASSID are three different keys.
	 */
	public static final String CLAZZ_DEL_CLAZZID = "clazzid";//删除数据id
	public static final String CLAZZ_SEND_USERNO = "userNo";//发表者userNo
	public static final String CLAZZ_SEND_CONTENT= "content";//发表内容
	public static final String CLAZZ_SEND_IMAGE  = "image";//发表图片
	public static final String CLAZZ_SEND_CLASSID= "claid";//所属班级id
	public static final String CLAZZ_SEND_TYPE   = "type";
	public static final String CLAZZ_CLASSID     = "classId";
	/*作业部分*/
	public static final String MISSION_USERNO    = "userNo";

	public static final String MISSION_TASKID    = "taskId";
	public static final String MISSION_USERID    = "userId";
	public static final String MISSION_START_TIME = "startTime";
	public static final String MISSION_END_TIME = "endTime";
	public static final String MISSION_DETAIL_CLASSID = "classId";
	public static final String MISSION_DETAIL_TASKID = "taskId";
	public static final String MISSION_ADD_USERNO = "userNo";
	public static final String MISSION_ADD_TITLE = "title";
	public static final String MISSION_ADD_CONTENT = "content";
	public static final String MISSION_ADD_CLAID = "claId";
	public static final String MISSION_ADD_OVERTIME = "time";
	/*奖惩部分*/
	public static final String PUNISH_TOUSERNAME = "touserName";
	public static final String PUNISH_STARTID    = "startid";
	public static final String PUNISH_ENDID      = "endid";
	/**
	 * claId is also the text of MISSION_ADD_CLAID and PUSH_CLAZZID.
	 */
	public static final String PUNISH_CLAZZID    = "claId";
	public static final String PUNISH_USERNO     = "userNo";

	/*积分部分*/
	public static final String INTEGRAL_PERSONAL_USERNO = "userNo";
	public static final String INTEGRAL_SAME_COURSEID   = "courseid";
	public static final String INTEGRAL_CLASSES_CLASSID   = "classId";
	
	/* 密码设置 */
	public static final String PASSWORD_OLD    = "oldpwd";
	public static final String PASSWORD_NEW    = "newpwd";
	public static final String PASSWORD_USERNO = "userNo";
	
	
	/*推送类型标示*/
	public static final int PUSH_TYPE_UNKNOW      = -1;
	/**
	 * Integer push type codes that differ from one another, with -1 set aside as the unknown type.
	 */
	public static final int PUSH_TYPE_NOTIC       = 1;
	public static final int PUSH_TYPE_MSG         = 2;
	public static final int PUSH_TYPE_UPDATE_APP  = 343;

	/*推送*/
	public static final String PUSH_TOUSERNO = "touserNo";
	public static final String PUSH_MESSAGE  = "message";
	public static final String PUSH_ALIAS    = "alias";
	public static final String PUSH_TAG      = "tags";
	public static final String PUSH_USERNO   = "userNo";
	public static final String PUSH_CLAZZID  = "claId";
	public static final String PUSH_TITLE    = "title";
	
	/**
	 * Same text as CLAZZ_SEND_TYPE.
	 */
	public static final String PUSH_TYPE     = "type";
}
