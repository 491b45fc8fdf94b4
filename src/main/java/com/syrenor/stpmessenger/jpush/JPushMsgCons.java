/*
 * Holds the Message what codes and Bundle keys that MyJPushReceiver uses when it hands notices and
 * messages to MainActivity.
 */
package com.syrenor.stpmessenger.jpush;

public class JPushMsgCons {
		
	public static final int WHAT_NOTICE = 4097;//通知接收消息
	public static final int WHAT_MESSAGE = 4098;//小纸条通知

	public static final String KEY_NOTICEBEAN = "nb";//通知bean
	public static final String KEY_MESSAGE = "msg";//小纸条
	public static final int WHAT_JPUSH_REGITER = 8193;
}
