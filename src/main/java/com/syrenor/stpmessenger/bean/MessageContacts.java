/*
 * Extends SortBean with the fields a contact row needs before opening a chat: an unread flag, user
 * number, phone and an extra name. Name, imgUrl and sortLetter come from SortBean. The two name
 * getters append the extra name in brackets only when it has visible text.
 */
package com.syrenor.stpmessenger.bean;

/**
 * @Description 通讯录进入消息界面的人物列表信息
 */
public class MessageContacts extends SortBean {

    private boolean isNew;

    private String userNo;// 专有userNo

    private String phone;

    private String extraName;// 通讯录-学生-姓名(家长名)

    public String getUserNo() {
        return userNo;
    }

    public void setUserNo(String userNo) {
        this.userNo = userNo;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }

    public String getExtraName() {
        return extraName;
    }

    public void setExtraName(String extraName) {
        this.extraName = extraName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * Description:实例：张三 (父亲-赵四)
     */
    public String getNameWithExtra() {
        // A null, empty or whitespace-only extraName returns Name alone; otherwise a space and the
        // extra name in round brackets follow Name.
        return extraName == null || extraName.trim().length() == 0 ? Name
                : Name + " (" + extraName + ")";
    }

    public String getNameWithExtraT() {
        // Same blank check as getNameWithExtra, but 老师 is added inside the brackets; for example,
        // extra 王 gives Name (王老师).
        return extraName == null || extraName.trim().length() == 0 ? Name
                : Name + " (" + extraName + "老师)";
    }

    @Override
    public String toString() {
        return "MessageContacts [isNew=" + isNew + ", userNo=" + userNo
                + ", phone=" + phone + ", extraName=" + extraName
                + ", imgUrl=" + imgUrl + ", Name=" + Name + ", sortLetter="
                + sortLetter + "]";
    }

}
