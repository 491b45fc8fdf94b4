/*
 * Describes one published notice: the publisher's user number, name and remark name, the content,
 * and a publish time in epoch milliseconds. Outside code sets the time only through the long
 * setter. getPublishTimeFormat renders it as yyyy-MM-dd HH:mm:ss in the device's default time
 * zone.
 */
package com.syrenor.stpmessenger.bean;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * @Description 封装了通知的对象 发布者No 发布者姓名 发布者备注名 通知内容 发布时间
 */
public class Notice {

    private String spokesUserNo;// 发布者No

    private String spokesName;// 发布者姓名

    private String spokesExtra;// 发布者备注名

    private long publishTime;// 发布时间戳

    private String content;// 发布内容

    public String getSpokesUserNo() {
        return spokesUserNo;
    }

    public String getSpokesName() {
        return spokesName;
    }

    public String getSpokesExtra() {
        return spokesExtra;
    }

    public long getPublishTime() {
        return publishTime;
    }

    public String getPublishTimeFormat() {
        // A new formatter is built on each call. A publishTime left at 0 formats as the epoch
        // start shown in local time.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(new Date(publishTime));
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

    private long setPublishTime(String formatTime) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.getCalendar().getTimeInMillis();
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public String toString() {
        return "Notice [spokesUserNo=" + spokesUserNo + ", spokesName="
                + spokesName + ", spokesExtra=" + spokesExtra
                + ", publishTime=" + publishTime + ", content=" + content + "]";
    }
}
