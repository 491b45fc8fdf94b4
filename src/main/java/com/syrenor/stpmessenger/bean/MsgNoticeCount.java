/*
 * Holds message and notice counts, with a flag for each saying whether new ones arrived. Counts
 * and flags are set independently and nothing here keeps a flag in step with its count, so a
 * nonzero count can sit beside a false flag, or the reverse.
 */
package com.syrenor.stpmessenger.bean;

public class MsgNoticeCount {

    private int MsgCount;

    private int NoticeCount;

    private boolean hadNewMsg;

    private boolean hadNewNotice;

    public int getMsgCount() {
        return MsgCount;
    }

    public int getNoticeCount() {
        return NoticeCount;
    }

    public boolean isHadNewMsg() {
        return hadNewMsg;
    }

    public boolean isHadNewNotice() {
        return hadNewNotice;
    }

    public void setMsgCount(int msgCount) {
        MsgCount = msgCount;
    }

    public void setNoticeCount(int noticeCount) {
        NoticeCount = noticeCount;
    }

    public void setHadNewMsg(boolean hadNewMsg) {
        this.hadNewMsg = hadNewMsg;
    }

    public void setHadNewNotice(boolean hadNewNotice) {
        this.hadNewNotice = hadNewNotice;
    }

    @Override
    public String toString() {
        return "MsgNoticeCount [MsgCount=" + MsgCount + ", NoticeCount="
                + NoticeCount + ", hadNewMsg=" + hadNewMsg + ", hadNewNotice="
                + hadNewNotice + "]";
    }

}
