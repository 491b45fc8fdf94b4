/*
 * Holds one instant message: whether it was sent or received, its text, a publish time in epoch
 * milliseconds, an id, the owner's name and number, and the other party's number. The send flag
 * and the time each have two setters. One setter takes the raw value; the other takes an int flag
 * where only 1 means sent, or a yyyy-MM-dd HH:mm:ss string.
 */
package com.syrenor.stpmessenger.bean;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * @Description 封装了来自IM的消息
 */
public class MessageBean implements Serializable {

    /**
     * Public key names for a message's user number and name; nothing in this class reads them.
     */
    public static final String KEY_USERNO = "msgNo";
    public static final String KEY_NAME = "msgname";

    private boolean isSend;
    private String message;
    private long publishTime;
    private int msgId;
    private String name;
    private String userNo;// 谁的message

    private String oppositeNo;// 发给谁的message

    public int getMsgId() {
        return msgId;
    }

    public void setMsgId(int msgId) {
        this.msgId = msgId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUserNo(String userNo) {
        this.userNo = userNo;
    }

    public String getName() {
        return name;
    }

    public String getUserNo() {
        return userNo;
    }

    public void setOppositeNo(String oppositeNo) {
        this.oppositeNo = oppositeNo;
    }

    public String getOppositeNo() {
        return oppositeNo;
    }

    public boolean isSend() {
        return isSend;
    }

    public String getMessage() {
        return message;
    }

    public void setSend(boolean isSend) {
        this.isSend = isSend;
    }

    public void setSend(int isSend) {// 1表示true，其他值表示false
        if (isSend == 1) {
            this.isSend = true;
        } else {
            this.isSend = false;
        }
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "MessageBean [isSend=" + isSend + ", message=" + message
                + ", publishTime=" + publishTime + ", msgId=" + msgId
                + ", name=" + name + ", userNo=" + userNo + ", oppositeNo="
                + oppositeNo + "]";
    }

    public void setTime(String time) {// 解析失败时取当前时间
        // Parsed in the device's default time zone, with the same pattern and zone that
        // getTimeFormat uses for output.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            this.publishTime = format.parse(time).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            this.publishTime = System.currentTimeMillis();
        }
    }

    public void setTime(long time) {
        this.publishTime = time;
    }

    public long getTime() {
        return publishTime;
    }

    public String getTimeFormat() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                .format(new Date(publishTime));
    }

}
