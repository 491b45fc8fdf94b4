/*
 * Uses the base menu's popup with the mission layout and exposes its loading and error views for
 * callers to toggle. pAdapter is the same object as adapter, so addItems and pAdapter fill one
 * list.
 */
package com.syrenor.stpmessenger.view;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;

import com.syrenor.stpmessenger.R;

/**
 * Drop-down menu of the mission filters; loading and error are shown over the list while the items
 * load or when they failed.
 */
public class PopMenuMission extends PopMenuPersonCNews {

	public final View loading;
	public final View error;
	public final BaseAdapter pAdapter;

	public PopMenuMission(Context context) {
		super(context, R.layout.popmenu_mission, R.id.listView);
		loading = view.findViewById(R.id.course_load);
		error = view.findViewById(R.id.course_error);
		pAdapter = adapter;
	}
}
