/*
 * The same string drop-down, built from the popmenu layout and its listView id.
 */
package com.syrenor.stpmessenger.view;

import android.content.Context;

import com.syrenor.stpmessenger.R;

/**
 * Drop-down menu of the settings screen.
 */
public class PopMenuPersonTS extends PopMenuPersonCNews {

	public PopMenuPersonTS(Context context) {
		super(context, R.layout.popmenu, R.id.listView);
	}
}
