package com.syrenor.stpmessenger.bean;

import com.syrenor.stpmessenger.constant.AccountRole;

/**
 * The logged-in account in brief: user number, role, password (the Base64 form the server
 * takes), head path and id. Kept in STPMApplication.pInfo.
 */
public class BaseAccountInfo {
	protected String userNo;
	protected AccountRole role;
	protected String passWord;
	protected String headUrl;
	protected int id;

	public BaseAccountInfo() {
	}

	public BaseAccountInfo(String userNo, AccountRole role, String passWord) {
		this.userNo = userNo;
		this.role = role;
		this.passWord = passWord;
	}

	public BaseAccountInfo(BaseAccountInfo info) {
		this(info.userNo, info.role, info.passWord);
		this.headUrl = info.headUrl;
		this.id = info.id;
	}

	/** True when there is no account or it has no user number: nobody is logged in. */
	public static boolean isEmpty(BaseAccountInfo info) {
		return info == null || info.userNo == null || info.userNo.length() == 0;
	}

	public String getUserNo() {
		return userNo;
	}

	public void setUserNo(String userNo) {
		this.userNo = userNo;
	}

	public AccountRole getRole() {
		return role;
	}

	public String getPassWord() {
		return passWord;
	}

	public void setPassWord(String passWord) {
		this.passWord = passWord;
	}

	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
}
