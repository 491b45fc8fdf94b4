/*
 * Callback contract for a listener that is handed each push as an Android Message.
 */
package com.syrenor.stpmessenger.jpush;

import android.os.Message;

public interface OnPushListener {

	/** 推送消息回调 */
	public void onPush(Message message);
}
