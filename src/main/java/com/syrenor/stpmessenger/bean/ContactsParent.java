package com.syrenor.stpmessenger.bean;

/**
 * A parent in the teacher's contacts (table contactsFamily), with the child's name.
 */
public class ContactsParent {
	private String name;
	private String phone;
	private String mail;
	private String sex;
	private String childName;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getMail() {
		return mail;
	}

	public void setMail(String mail) {
		this.mail = mail;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getChildName() {
		return childName;
	}

	public void setChildName(String childName) {
		this.childName = childName;
	}
}
