/*
 * Holds a logged-in account's profile by keeping one DetailAccountInfo delegate and forwarding
 * every accessor except the school number ones to it. Some accessors touch the delegate's fields
 * directly, and others go through its methods. baseAccountInfo hands back the delegate's own
 * reduced view of the same data.
 */
package com.syrenor.stpmessenger.bean;

import com.syrenor.stpmessenger.constant.AccountRole;

/**
 * 扩张帐号信息的类
 * 
 */
public class AccountInfo {
	
	/**
	 * This is the only value stored on the wrapper itself, and it is never forwarded to
	 * detailInfo.
	 */
	private String schoolNo = null;//学校编号
	
	/**
	 * The delegate is built eagerly from a BaseAccountInfo holding null, AccountRole.unknown and
	 * null, and it is never reassigned. So it is never null, and any setter can write into it
	 * before any other setup.
	 */
	private DetailAccountInfo detailInfo = new DetailAccountInfo(new BaseAccountInfo(null, AccountRole.unknown, null));
	
	public String getUserNo(){
		return detailInfo.getUserNo();
	}
	
	public void setUserNo(String userNo){
		detailInfo.setUserNo(userNo);
	}
	
	public String getSchoolNo(){
		return schoolNo;
	}
	
	public void setSchoolNo(String schoolNo){
		this.schoolNo =schoolNo;
	}

	

	/**
	 * 获取当前登陆者的id
	 * 
	 * @return Id
	 */
	public int getId() {
		return detailInfo.id;
	}

	public AccountRole getRole() {
		return detailInfo.role;
	}

	public void setId(int id) {
		detailInfo.id = id;
	}

	public void setRole(AccountRole role) {
		detailInfo.role = role;
	}

	public String getPassWord() {
		return detailInfo.passWord;
	}

	public void setPassword(String password) {
		// This goes through the delegate's setPassWord method, while getPassWord reads its
		// passWord field directly. Note the different capitalisation when searching for either
		// one.
		detailInfo.setPassWord(password);
	}

	public String getName() {
		return detailInfo.name;
	}

	public void setName(String name) {
		detailInfo.name = name;
	}

	public String getSexuality() {
		return detailInfo.sexuality;
	}

	public String getSubject() {
		return detailInfo.subject;
	}

	public String getRelationShip() {
		return detailInfo.relationShip;
	}

	public String getRelatedName() {
		return detailInfo.relatedName;
	}

	public int getRelateId() {
		return detailInfo.relateId;
	}

	public GC[] getGcs() {
		return detailInfo.gcs;
	}

	public String getPhone() {
		return detailInfo.phone;
	}

	public void setSexuality(String sexuality) {
		detailInfo.sexuality = sexuality;
	}

	public void setSubject(String subject) {
		detailInfo.subject = subject;
	}

	public void setRelationShip(String relationShip) {
		detailInfo.relationShip = relationShip;
	}

	public void setRelatedName(String relatedName) {
		detailInfo.relatedName = relatedName;
	}

	public void setRelateId(int relateId) {
		detailInfo.relateId = relateId;
	}

	public void setGcs(GC[] gcs) {
		detailInfo.gcs = gcs;
	}

	public void setPhone(String phone) {
		detailInfo.phone = phone;
	}

	public int getLv() {
		return detailInfo.lv;
	}

	public int getRank() {
		return detailInfo.rank;
	}
	
	public void setLv(int lv){
		detailInfo.lv = lv;
	}
	
	public void setRank(int rank){
		detailInfo.rank = rank;
	}
	
	public String getHeadUrl(){
		return detailInfo.headUrl;
	}
	
	public void setHeadUrl(String url){
		detailInfo.headUrl = url;
	}
	
	/**
	 * 获取用户积分
	 * @return
	 */
	public int getInegral(){
		// This forwards to the delegate's getIntegral. The method name here is spelled differently
		// from the delegate's, so search for both spellings when tracing the points value.
		return detailInfo.getIntegral();
	}
	
	/**
	 * 设置用户积分
	 * @param integral
	 */
	public void setInegral(int integral){
		detailInfo.setIntegral(integral);
	}
	
	
	/**
	 * 返回公司名字
	 * @return
	 */
	public String  getPerName(){
		return detailInfo.getPerName();
	}
	
	
	/**
	 * 设置公司名称
	 * @param perName
	 */
	public void setPerName(String  perName){
		detailInfo.setPerName(perName);
	}
	
	
	/**
	 * 返回公司id
	 * @return
	 */
	public int  getPerNo(){
		return detailInfo.getPerNo();
	}
	
	
	/**
	 * 设置公司id
	 * @param perNo
	 */
	public void  setPerNO(int  perNo){
		// The setter is spelled setPerNO while the getter is getPerNo. Both use the delegate's
		// perNo value.
		detailInfo.setPerNo(perNo);
	}

	
	public String getChildrenName(){
		return detailInfo.childrenName;
	}
	

	public void setChildrenName(String childrenName){
		 detailInfo.setChildrenName( childrenName);
	}
	
	public int  getType(){
		return detailInfo.getType();
	}
	
	public void  setType(int type){
		detailInfo.setType(type);
	}
	
	public String  getEmail(){
		return detailInfo.getEmail();
	}
	
	
	public void   setEmail(String email){
		detailInfo.setEmail(email);
	}
	
	
	
	public String getStuId(){
		return detailInfo.getStuId();
	}
	
	public void setStuId(String stuId){
		detailInfo.setStuId(stuId);
	}
	
	
	
	public String getStuNo(){
		return detailInfo.getStuNo();
	}
	
	
	public void setStuNo(String stuNo){
		detailInfo.setStuNo(stuNo);
	}
	
	/**
	 * 转换只有基本账号信息的类
	 * 
	 * @return
	 */
	public BaseAccountInfo baseAccountInfo() {
		// schoolNo is never passed to detailInfo by this class, so it plays no part in the
		// returned object.
		return detailInfo.baseAccountInfo();
	}
}
