/*
 * Shared constants: a no-id marker, text delimiters, notification ids, the platform time pattern
 * and subject background colours.
 */
package com.syrenor.stpmessenger.constant;

import com.syrenor.stpmessenger.R;

/**
 * 常量类,提供一些重要的常量参数
 */
public class Cons {
	
	/**
	 * Not final, so any code can reassign it, unlike the other constants here.
	 */
	public static int NO_ID = -1;
	
	
	/*
	 * 所有自定义的分割额度符号都在这里
	 */
	/**分隔符*/
	public static final String SYMBOL_SPLIT   =  ",";
	/**
	 * Both of these delimiters are several characters long, which keeps them distinct from the
	 * single-character SYMBOL_SPLIT and SYMBOL_SECOND_SPLIT.
	 */
	public static final String SYMBOL_PIECE   = "$@#$";
	public static final String SYMBOL_BLOCK   = "#$@##";
	public static final String SYMBOL_SECOND_SPLIT   =  "&";
	
	
	/*
	 * 存储所有与Notifications 通知有关的id 和 tag常量
	 */
	/**更新时手机显示通知id*/
	public static final int NOTIFICATION_ID_UPDATE  = 0;
	/**公告显示通知id*/
	public static final int NOTIFICATION_ID_NOTICE  = 1;
	/**消息动态通知id*/
	public static final int NOTIFICATION_ID_MSG     = 2;
	
	/** 平台拟定 转给平台时间字串格式化样式 */
	public static final String TO_PLAT_TIME_FORMATE = "yyyy-MM-dd HH:mm:ss";
	
	/**
	 * Holds 25 colour resource ids, so valid indexes run from 0 to 24. An index of 25 or above
	 * throws ArrayIndexOutOfBoundsException.
	 */
	public final static int[] SUBJECTBG = new int[] { R.color.subject_01_bg,
			R.color.subject_02_bg, R.color.subject_03_bg, R.color.subject_04_bg,
			R.color.subject_05_bg, R.color.subject_06_bg, R.color.subject_07_bg,
			R.color.subject_08_bg, R.color.subject_09_bg, R.color.subject_10_bg,
			R.color.subject_11_bg, R.color.subject_12_bg, R.color.subject_13_bg,
			R.color.subject_14_bg, R.color.subject_15_bg, R.color.subject_16_bg,
			R.color.subject_17_bg, R.color.subject_18_bg, R.color.subject_19_bg,
			R.color.subject_20_bg, R.color.subject_21_bg, R.color.subject_22_bg,
			R.color.subject_23_bg, R.color.subject_24_bg, R.color.subject_25_bg };
}
