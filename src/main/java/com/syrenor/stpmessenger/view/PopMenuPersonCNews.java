/*
 * Wraps a PopupWindow around an inflated layout whose ListView shows strings through an
 * ArrayAdapter; subclasses pick the layout and the list's id. Callers add items and set a click
 * listener on the ListView, then show the popup below an anchor view and dismiss it.
 */
package com.syrenor.stpmessenger.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.syrenor.stpmessenger.R;

import java.util.ArrayList;

/**
 * Drop-down menu of strings; the item click listener gets the item's index in the added items.
 */
public class PopMenuPersonCNews {

	protected final View view;
	protected final ArrayAdapter<String> adapter;
	private final ListView listView;
	private final PopupWindow popupWindow;

	public PopMenuPersonCNews(Context context) {
		this(context, R.layout.popmenunews, R.id.newslistView);
	}

	/**
	 * The list id must exist in the layout, or listView is null and setAdapter fails here. The
	 * layout is inflated without a parent, so the popup sets the size itself: popmenu_width wide,
	 * wrapping its height.
	 */
	PopMenuPersonCNews(Context context, int layout, int listId) {
		view = LayoutInflater.from(context).inflate(layout, null);
		listView = (ListView) view.findViewById(listId);
		adapter = new ArrayAdapter<String>(context, R.layout.pomenu_item, R.id.textView,
				new ArrayList<String>());
		listView.setAdapter(adapter);
		popupWindow = new PopupWindow(view, context.getResources().getDimensionPixelSize(
				R.dimen.popmenu_width), ViewGroup.LayoutParams.WRAP_CONTENT);
		// focusable with a background: a touch outside or back closes it
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
	}

	/**
	 * Appends in order and refreshes the list; duplicates appear twice, and click positions count
	 * in that order.
	 */
	public void addItems(String[] items) {
		adapter.addAll(items);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		listView.setOnItemClickListener(listener);
	}

	public void showAsDropDown(View parent) {
		popupWindow.showAsDropDown(parent);
	}

	public void dismiss() {
		popupWindow.dismiss();
	}
}
