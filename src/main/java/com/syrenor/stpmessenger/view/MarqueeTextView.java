/*
 * Keeps a marquee running: single line, marquee ellipsizing, a repeat limit of -1 for endless
 * scrolling, and isFocused always true so the scroll doesn't wait for real focus.
 */
package com.syrenor.stpmessenger.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * One-line TextView whose text always scrolls, focused or not.
 */
public class MarqueeTextView extends TextView {

	public MarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSingleLine(true);
		setEllipsize(TextUtils.TruncateAt.MARQUEE);
		setMarqueeRepeatLimit(-1);
	}

	@Override
	public boolean isFocused() {
		return true;
	}
}
