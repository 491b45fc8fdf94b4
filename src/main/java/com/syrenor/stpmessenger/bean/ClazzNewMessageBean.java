/*
 * Holds one new-message entry of a class: the class id, whether it is a like (zan), the comment
 * text (pinglun), the sender's number and name, and a millisecond timestamp. It moves between
 * Android components as a Parcelable. writeToParcel writes the six fields in a fixed order, and
 * the Parcel constructor, reached through CREATOR, reads them back in that same order.
 * getTimeFormat turns the timestamp into a relative Chinese label measured against the current
 * clock.
 */
package com.syrenor.stpmessenger.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * @Description 表示更过我的班级结果中，班级-新消息的实体类
 */
public class ClazzNewMessageBean implements Parcelable {

    private int clazzId;

    public ClazzNewMessageBean(int clazzId, String sendUserno) {
        super();
        this.clazzId = clazzId;
        this.sendUserno = sendUserno;
    }

    private boolean zan;

    private String pinglun;

    private String sendUserno;

    private String sendUserName;

    // 不在toString上被显示

    private long time;

    public String getSendUserName() {
        return sendUserName;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setSendUserName(String sendUserName) {
        this.sendUserName = sendUserName;
    }

    public int getClazzId() {
        return clazzId;
    }

    public boolean isZan() {
        return zan;
    }

    public String getPinglun() {
        return pinglun;
    }

    public String getSendUserno() {
        return sendUserno;
    }

    public void setClazzId(int clazzId) {
        this.clazzId = clazzId;
    }

    public void setZan(boolean zan) {
        this.zan = zan;
    }

    public void setPinglun(String pinglun) {
        this.pinglun = pinglun;
    }

    public void setSendUserno(String sendUserno) {
        this.sendUserno = sendUserno;
    }

    public String getTimeFormat() { // 将time转成个性化的时间计算
        String format;
        // Age of the message in milliseconds; a timestamp in the future gives a negative value and
        // lands in the 刚刚 branch.
        long tmp = System.currentTimeMillis() - time;
        // Older than 24 hours: the full date-and-time pattern is used instead of a relative label.
        if (tmp > 24 * 60 * 60 * 1000L) {
            // 超过一天
            format = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss").format(new Date(
                    time));
        } else if (tmp <= 0) {
            format = "刚刚";
        } else {
            // Example: tmp = 5,460,000 ms gives 91 minutes, so hour = 1 and minute = 31, producing
            // 1小时31分钟前. Under 60,000 ms both parts are zero and nothing is appended.
            int minute = (int) (tmp / 60000L);
            int hour = minute / 60;
            minute = minute % 60;
            StringBuffer formatBuffer = new StringBuffer();
            if (hour != 0) {
                formatBuffer.append(hour).append("小时");
            }
            if (minute != 0) {
                formatBuffer.append(minute).append("分钟");
            }
            // An empty buffer means the message is less than a minute old, so it falls back to the
            // same label as a non-positive age.
            if (formatBuffer.length() == 0) {
                formatBuffer.append("刚刚");
            } else {
                formatBuffer.append("前");
            }
            format = formatBuffer.toString();
        }
        return format;
    }

    @Override
    public String toString() {
        return "ClazzNewMessageBean [clazzId=" + clazzId + ", zan=" + zan
                + ", pinglun=" + pinglun + ", sendUserno=" + sendUserno + "]";
    }

    @Override
    public int describeContents() {
        return 6;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the reads in the Parcel constructor exactly, so adding or
        // reordering a field means changing both places. The boolean goes out as an int, 1 for
        // true and 0 for false.
        dest.writeInt(clazzId);
        dest.writeString(pinglun);
        dest.writeString(sendUserno);
        dest.writeString(sendUserName);
        dest.writeInt(zan ? 1 : 0);
        dest.writeLong(time);
    }

    public static final Parcelable.Creator<ClazzNewMessageBean> CREATOR = new Creator<ClazzNewMessageBean>() {

        @Override
        public ClazzNewMessageBean[] newArray(int size) {
            return new ClazzNewMessageBean[size];
        }

        @Override
        public ClazzNewMessageBean createFromParcel(Parcel source) {
            return new ClazzNewMessageBean(source);
        }
    };

    public ClazzNewMessageBean(Parcel in) {
        clazzId = in.readInt();
        pinglun = in.readString();
        sendUserno = in.readString();
        sendUserName = in.readString();
        // Any value other than 1 reads as false, mirroring the 1/0 written for zan.
        zan = in.readInt() == 1;
        time = in.readLong();
    }
}
