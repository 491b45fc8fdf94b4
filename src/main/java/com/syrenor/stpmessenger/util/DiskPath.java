/*
 * Constants naming storage locations: relative directory and file names for downloaded packages
 * and cached images, and one absolute temp path under external storage.
 */
package com.syrenor.stpmessenger.util;

import android.os.Environment;

import java.io.File;

public class DiskPath {
	public static final String APK_PATH = "downloadApk";// APK下载目录
	public static final String APK_NAME = "jxhd.apk";// APK名称
	/**
	 * 头像缓存目录
	 **/
	public static final String CONTACTS_HEAD_PATH = "headicons";

    public static final String MISSION_IMG_PATH = "mission";

	/**
	 * 班级缓存目录
	 */
	public static final String CLAZZ_IMG = "claimg";
	
	/**
	 * Computed once, when the class is loaded, so it holds the external storage root as it was at
	 * that moment.
	 */
	public static final String CAMERA_TEMP = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ File.separator + "stpTemp";
}
