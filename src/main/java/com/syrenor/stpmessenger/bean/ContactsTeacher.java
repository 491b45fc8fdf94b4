/*
 * Plain mutable record of a teacher contact: id, name, sex, age, subject, phone, user number and
 * image path. getImgWithPlatform prefixes the stored image path with the site address from
 * PlatformCons.
 */
package com.syrenor.stpmessenger.bean;

import com.syrenor.stpmessenger.constant.PlatformCons;

public class ContactsTeacher {

    private int pId;
    private String name;//姓名
    private String sexuality;//性别
    private int age;//年龄
    /**
     * Placeholder defaults: a teacher whose subject, phone, userNo or img is never set reports the
     * field's own name as text, not null, while name and sexuality stay null.
     */
    private String subject = "subject";//科目
    private String phone = "phone";//手机
    private String userNo = "userNo";//userNo
    private String img = "img";//图片

    public int getpId() {
        return pId;
    }

    public String getName() {
        return name;
    }

    public String getSexuality() {
        return sexuality;
    }

    public int getAge() {
        return age;
    }

    public String getSubject() {
        return subject;
    }

    public String getPhone() {
        return phone;
    }

    public String getUserNo() {
        return userNo;
    }

    public String getImg() {
        return img;
    }

    /**
     * Plain concatenation with no separator added, so img must already fit onto the base that
     * getDataBaseSite returns. If img was never set, the placeholder text img is appended.
     */
    public String getImgWithPlatform() {
        return PlatformCons.getDataBaseSite() + img;
    }

    public void setPid(int pid) {
        this.pId = pid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSexuality(String sexuality) {
        this.sexuality = sexuality;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setUserNo(String userNo) {
        this.userNo = userNo;
    }

    public void setImg(String img) {
        this.img = img;
    }

    @Override
    public String toString() {
        return "ContactsTeacher [pId=" + pId + ", name=" + name
                + ", sexuality=" + sexuality + ", age=" + age + ", subject="
                + subject + ", phone=" + phone + ", userNo=" + userNo
                + ", img=" + img + "]";
    }

}
