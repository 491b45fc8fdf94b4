/*
 * Groups sex, age and name as public strings, each null until set.
 */
package com.syrenor.stpmessenger.bean;

/**
 * 向平台发送身份信息时,使用的Bean
 */
public class SendInfoDataBean {

	public String  sex;
	public String  age;
	public String  name;
	
}
