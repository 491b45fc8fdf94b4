/*
 * Serves two parallel lists, with titles in group and their entries in child at the same index,
 * each drawn with its own row layout.
 */
package com.syrenor.stpmessenger.adapter.personal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.syrenor.stpmessenger.R;

import java.util.List;

/**
 * The settings' "clear history" list: group titles, each with its child entries.
 */
public class PersonTeeacherSetExpandAdapter extends BaseExpandableListAdapter {
	private Context context;
	private List<String> group;
	private List<List<String>> child;

	public PersonTeeacherSetExpandAdapter(Context context, List<String> group, List<List<String>> child) {
		this.context = context;
		this.group = group;
		this.child = child;
	}

	@Override
	public int getGroupCount() {
		return group.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// child needs one list per group index; an empty list gives a title with nothing under it.
		return child.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return group.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return child.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Positional ids, consistent with hasStableIds returning false, so they hold only while
		// the lists stay unchanged.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_list_personal_teache_set, null);
		}
		((TextView) convertView.findViewById(R.id.group)).setText(group.get(groupPosition));
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			// Each row view is inflated once; when it is recycled, only its text is reset.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_list_personal_teacher_set_icon_text, null);
		}
		((TextView) convertView.findViewById(R.id.child)).setText(child.get(groupPosition).get(childPosition));
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Entries can be selected, so the list's child click listener receives taps on them.
		return true;
	}
}
