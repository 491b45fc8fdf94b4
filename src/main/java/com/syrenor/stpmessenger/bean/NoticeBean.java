/*
 * Carries one notice or message entry: who spoke it (user number, name, extra text), when it was
 * published, its content, recipients, a new flag, a first/last id pair and a JSON array of message
 * ids. The fields match the columns of the notice table that DBHelper creates, except msgIds,
 * which has no column there. Publish time is kept as epoch milliseconds and is formatted on demand
 * in three patterns.
 */
package com.syrenor.stpmessenger.bean;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;

public class NoticeBean implements Serializable {
	
	public static final String KEY_USERNO = "u";
	public static final String KEY_NAME = "n";
	public static final String KEY_NAMEEXTRA = "a";

	private String spokesUserNo;
	private String spokesName;
	private String spokesExtra;
	private long publishTime;
	private String content;
	private String sendTo;
	private boolean isNew;
	private int firstId;
	private int lastId;
	/**
	 * Held by reference: setMsgIds stores the caller's array, so later changes to that array show
	 * through this bean.
	 */
	private JSONArray msgIds;
	
	
	public JSONArray getMsgIds() {
		return msgIds;
	}

	public void setMsgIds(JSONArray msgIds) {
		this.msgIds = msgIds;
	}

	public String getSendTo() {
		return sendTo;
	}

	public void setSendTo(String sendTo) {
		this.sendTo = sendTo;
	}

	public int getFirstId() {
		return firstId;
	}

	public void setFirstId(int firstId) {
		this.firstId = firstId;
	}

	public int getLastId() {
		return lastId;
	}

	public void setLastId(int lastId) {
		this.lastId = lastId;
	}

	public String getSpokesUserNo() {
		return spokesUserNo;
	}

	public String getSpokesName() {
		// Never returns null: an unset name comes back as an empty string, unlike the other
		// getters here.
		return spokesName == null ? "" : spokesName;
	}

	public String getSpokesExtra() {
		return spokesExtra;
	}

	public long getPublishTime() {
		return publishTime;
	}
	
	public String getPublishTimeFormat(){
		// A new SimpleDateFormat is built on each call and uses the default locale and time zone,
		// so publishTime 0 prints as 1970-01-01 08:00:00 on a device set to UTC+8.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.format(new Date(publishTime));
	}
	
	public String getPublishTimeFormatToday(){
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		return sdf.format(new Date(publishTime));
	}
	
	public String getPublishTimeFormatNoToday(){
		SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日 HH:mm");
		return sdf.format(new Date(publishTime));
	}
	

	public boolean isNew() {
		return isNew;
	}

	public void setNew(boolean isNew) {
		this.isNew = isNew;
	}

	public String getContent() {
		return content;
	}

	public void setSpokesUserNo(String spokesUserNo) {
		this.spokesUserNo = spokesUserNo;
	}

	public void setSpokesName(String spokesName) {
		this.spokesName = spokesName;
	}

	public void setSpokesExtra(String spokesExtra) {
		this.spokesExtra = spokesExtra;
	}

	public void setPublishTime(long publishTime) {
		this.publishTime = publishTime;
	}
	
	/**
	 * Parses the same pattern that getPublishTimeFormat prints, so the two round-trip to the
	 * second. Text that fails to parse, such as abc, is logged and replaced with the current time,
	 * and the old value is not kept.
	 */
	public void setPublishTime(String formatTime) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			this.publishTime = sdf.parse(formatTime).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
			this.publishTime = System.currentTimeMillis();
		}
	}

	public void setContent(String content) {
		this.content = content;
	}

	@Override
	public String toString() {
		return "NoticeBean [spokesUserNo=" + spokesUserNo + ", spokesName="
				+ spokesName + ", spokesExtra=" + spokesExtra + ", publishTime="
				+ publishTime + ", content=" + content + ", sendTo=" + sendTo
				+ ", isNew=" + isNew + ", firstId=" + firstId + ", lastId="
				+ lastId + ", msgIds=" + msgIds + "]";
	}
}
