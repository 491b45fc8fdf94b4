/*
 * Reuses XListView with the chat's own header and footer layouts and hint strings, using the
 * message-loading string as the header's loading hint. Its listener interface adds nothing to
 * XListView's.
 */
package com.syrenor.stpmessenger.view;

import android.content.Context;
import android.util.AttributeSet;

import com.syrenor.stpmessenger.R;

/**
 * The chat's list: an {@link XListView} whose pull-down header loads the older messages.
 */
public class MsgXListView extends XListView {

	public MsgXListView(Context context, AttributeSet attrs) {
		super(context, attrs, R.layout.msgxlistview_header, R.layout.msgxlistview_footer,
				R.string.Msgxlistview_header_hint_normal, R.string.Msgxlistview_header_hint_ready,
				R.string.messageLoading);
	}

	public interface IXListViewListener extends XListView.IXListViewListener {
	}
}
