/*
 * Footer row for a list's load-more area; XListView drives it. setState swaps the progress bar and
 * hint text, while setBottomMargin and getBottomMargin stretch the content view and read it back,
 * so the content's bottom margin holds the footer's pull distance.
 */
package com.syrenor.stpmessenger.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrenor.stpmessenger.R;

/**
 * The load-more footer of a list: state 0 normal, 1 "release to load", 2 loading; a pull stretches
 * its bottom margin.
 */
public class HSRefreshFooter extends LinearLayout {

	private final View content;
	private final View progressBar;
	private final TextView hint;
	private final int hintNormal;
	private final int hintReady;

	public HSRefreshFooter(Context context) {
		this(context, R.layout.clazz_list_footer, R.string.hslistview_footer_hint_normal,
				R.string.hslistview_footer_hint_ready);
	}

	/** layout holds xlistview_footer_content, its progress bar and hint text. */
	HSRefreshFooter(Context context, int layout, int hintNormal, int hintReady) {
		super(context);
		this.hintNormal = hintNormal;
		this.hintReady = hintReady;
		// Inflates into this view, so the three ids below are looked up among its own children;
		// the layout must hold all three.
		LayoutInflater.from(context).inflate(layout, this, true);
		content = findViewById(R.id.xlistview_footer_content);
		progressBar = findViewById(R.id.xlistview_footer_progressbar);
		hint = (TextView) findViewById(R.id.xlistview_footer_hint_textview);
	}

	public void setState(int state) {
		// Only state 2 shows the progress bar; any other value shows the hint, with hintReady only
		// for 1, so an unknown state looks like 0.
		progressBar.setVisibility(state == 2 ? View.VISIBLE : View.INVISIBLE);
		hint.setVisibility(state == 2 ? View.INVISIBLE : View.VISIBLE);
		hint.setText(state == 1 ? hintReady : hintNormal);
	}

	public void setBottomMargin(int height) {
		// Negative heights are ignored, so the margin never goes below 0; XListView's scroll-back
		// also ends exactly at 0.
		if (height < 0) {
			return;
		}
		LayoutParams lp = (LayoutParams) content.getLayoutParams();
		lp.bottomMargin = height;
		content.setLayoutParams(lp);
	}

	public int getBottomMargin() {
		return ((LayoutParams) content.getLayoutParams()).bottomMargin;
	}

	public void hide() {
		content.setVisibility(View.GONE);
	}

	public void show() {
		content.setVisibility(View.VISIBLE);
	}
}
