/*
 * Backs an expandable list of classes and their unsigned names, using two parallel lists that are
 * passed in and kept as given. Group and child rows share one layout through row() and differ only
 * in left padding.
 */
package com.syrenor.stpmessenger.adapter.mission;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.syrenor.stpmessenger.R;

import java.util.List;

/**
 * 未签字名单：班级为组，组下是该班未签字的人名。groups 与 children 按下标一一对应。
 */
public class MissionTeacherNosignAdapter extends BaseExpandableListAdapter {
	private List<String> groups;
	private List<List<String>> children;
	private LayoutInflater inflater;

	public MissionTeacherNosignAdapter(Context context, List<String> groups,
			List<List<String>> children) {
		this.groups = groups;
		this.children = children;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// children needs one entry per group index; an empty list shows a class with no names
		// under it.
		return children.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return children.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are positions and hasStableIds reports false, so the list does not rely on them
		// across changes.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// 40 dp for a class and 64 dp for a name below it.
		return row(convertView, groups.get(groupPosition), 40);
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		return row(convertView, children.get(groupPosition).get(childPosition), 64);
	}

	/** 组和子项共用一行布局，子项缩进更多。 */
	private View row(View convertView, String text, int paddingDp) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_unsign_parent, null);
		}
		TextView name = (TextView) convertView.findViewById(R.id.tv_unsign_name);
		name.setText(text);
		// Converts dp to pixels with the screen density, cut towards zero: at density 1.5, 40 dp
		// becomes 60 px and 64 dp becomes 96 px. The padding is set on every bind because a
		// recycled row keeps whatever padding it had.
		int px = (int) (paddingDp * convertView.getResources().getDisplayMetrics().density);
		name.setPadding(px, 0, 0, 0);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Names cannot be selected, because the list only shows who has not signed.
		return false;
	}
}
