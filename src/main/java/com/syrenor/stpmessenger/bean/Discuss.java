/*
 * Carries one reply in a discussion: who replied and to whom (user numbers and names), the reply
 * text, its time in epoch milliseconds and a reply id. The time can be set directly or parsed from
 * a yyyy-MM-dd HH:mm:ss string. getTimeFormat renders it back in that same pattern in the device's
 * default time zone.
 */
package com.syrenor.stpmessenger.bean;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * @Description 封装了服务器回复消息的model,父用户的回复userNo 消息id 回复子用户的userNo
 * 回复内容 回复时间
 */
public class Discuss implements Serializable {

    private String byReplyNo;// 作回复用户的userNo;

    private String byReplyName;

    private String replyNo;// 回复用户的userNo;

    private String replyName;

    private String replyComment;// 回复内容

    private long time;

    /**
     * Defaults to NO_ID (-1), which marks a reply that has no id assigned until setReplyId is
     * called.
     */
    private long replyId = NO_ID;

    public static final int NO_ID = -1;

    public String getByReplyNo() {
        return byReplyNo;
    }

    public String getByReplyName() {
        return byReplyName;
    }

    public String getReplyNo() {
        return replyNo;
    }

    public String getReplyName() {
        return replyName;
    }

    public String getReplyComment() {
        return replyComment;
    }

    public long getTime() {
        return time;
    }

    public String getTimeFormat() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
    }

    public void setByReplyNo(String byReplyNo) {
        this.byReplyNo = byReplyNo;
    }

    public void setByReplyName(String byReplyName) {
        this.byReplyName = byReplyName;
    }

    public void setReplyNo(String replyNo) {
        this.replyNo = replyNo;
    }

    public void setReplyName(String replyName) {
        this.replyName = replyName;
    }

    public void setReplyComment(String replyComment) {
        this.replyComment = replyComment;
    }

    public long getReplyId() {
        return replyId;
    }

    public void setReplyId(long replyId) {
        this.replyId = replyId;
    }

    public void setTime(long time) {
        this.time = time;
    }

    // 解析失败时取当前时间
    public void setTime(String time) {
        // The text is read in the device's default time zone, so the same string gives different
        // epoch values on devices in different zones. A string that does not match the pattern
        // ends in the catch below.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            this.time = format.parse(time).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            this.time = System.currentTimeMillis();
        }
    }

    @Override
    public String toString() {
        return "Discuss [byReplyNo=" + byReplyNo + ", byReplyName="
                + byReplyName + ", replyNo=" + replyNo + ", replyName="
                + replyName + ", replyComment=" + replyComment + ", time="
                + time + "]";
    }

}
