/*
 * Shows send targets as groups, each a recipient role whose class-and-grade children carry a
 * checked flag. A group header shows the role label, an expand arrow and a select icon. Tapping
 * the icon checks or clears the whole group, redraws, and sends the Handler a message saying
 * whether groups 0 and 1 are both fully checked, so the click path needs at least two groups.
 * SendDes keeps a checkedNum count so that isAllChecked is a single comparison. allCheck and
 * clearCheck set that count directly, while a child's changeCheck reports through the observer
 * that CheckArrayList.add copies onto each child.
 */
package com.syrenor.stpmessenger.adapter.personal;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrenor.stpmessenger.R;
import com.syrenor.stpmessenger.bean.GC;
import com.syrenor.stpmessenger.constant.AccountRole;

import java.util.ArrayList;

public class ExpandableListViewAdapter extends BaseExpandableListAdapter {

	private static final String TAG = "ExpandableListViewAdapter";

	private Context context;
	private ArrayList<SendDes> datas;
	/**
	 * Receives a message with what set to 4369 or 4112 after each select click.
	 */
	private Handler handler;

	/**
	 * Set on every select click from the clicked group's own state: a group that is not all
	 * checked is checked, a fully checked one is cleared.
	 */
	private boolean state = false;

	public ExpandableListViewAdapter(Context context,
			ArrayList<SendDes> datas, Handler handler) {
		this.context = context;
		this.datas = datas;
		this.handler = handler;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return datas.get(groupPosition).childData.get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	// get the child row
	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ViewTag mVobj;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.listview_item, null);
			mVobj = new ViewTag();
			mVobj.mTextView = (TextView) convertView.findViewById(R.id.name);
			mVobj.mCheckBox = (CheckBox) convertView.findViewById(R.id.listcb);
			convertView.setTag(mVobj);

		} else {
			mVobj = (ViewTag) convertView.getTag();
		}

		// The box only mirrors the model's isChecked; no listener is set on it here.
		mVobj.mCheckBox
				.setChecked(datas.get(groupPosition).childData.get(
						childPosition).isChecked);
		mVobj.mTextView.setText(datas.get(groupPosition).childData.get(
				childPosition).getClassAndGrade());
		return convertView;

	}

	// get child row count
	@Override
	public int getChildrenCount(int groupPosition) {
		return datas.get(groupPosition).childData.size();
	}

	// get group
	@Override
	public Object getGroup(int groupPosition) {
		return datas.get(groupPosition);
	}

	// get group count
	@Override
	public int getGroupCount() {
		return datas.size();
	}

	// get group id
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	// get the group row
	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ViewTag mVobj;
		if (convertView == null) {
			mVobj = new ViewTag();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.listview_group_item, null);
			mVobj.mTextView = (TextView) convertView
					.findViewById(R.id.group_name);
			mVobj.select = (ImageView) convertView.findViewById(R.id.select);
			mVobj.mIcon = (ImageView) convertView.findViewById(R.id.icon);
			convertView.setTag(mVobj);
		} else {
			mVobj = (ViewTag) convertView.getTag();
		}
		// The parent role gets the send_parent label, and any other role gets send_student.
		if (datas.get(groupPosition).role == AccountRole.parent)
			mVobj.mTextView.setText(R.string.send_parent);
		else
			mVobj.mTextView.setText(R.string.send_student);
		if (isExpanded)
			mVobj.mIcon.setImageResource(R.drawable.up);
		else
			mVobj.mIcon.setImageResource(R.drawable.down);

		if (datas.get(groupPosition).isAllChecked())
			mVobj.select.setImageResource(R.drawable.select);
		else
			mVobj.select.setImageResource(R.drawable.unselect);

		// The listener is set again on each getGroupView call so that it acts on the group this
		// recycled view now shows.
		mVobj.select.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				state = !datas.get(groupPosition).isAllChecked();
				Message msg = handler.obtainMessage();
				// allCheck and clearCheck set the flags and checkedNum directly rather than
				// through changeCheck.
				if (state)
					datas.get(groupPosition).allCheck();
				else
					datas.get(groupPosition).clearCheck();
				notifyDataSetChanged();
				// 4369: both groups fully checked, 4112: otherwise
				if ((datas.get(0).isAllChecked() == datas.get(1).isAllChecked())
						&& (datas.get(0).isAllChecked() && datas.get(1)
								.isAllChecked())) {
					msg.what = 4369;
					handler.sendMessage(msg);
				} else {
					msg.what = 4112;
					handler.sendMessage(msg);
				}

			}
		});
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	public class ViewTag {
		public CheckBox mCheckBox;
		public ImageView mIcon, select;
		public TextView mTextView;
	}

	/**
	 * setChecked changes only the flag, while changeCheck also reports to the observer so that the
	 * owning group's count follows.
	 */
	public class CheckGC extends GC {
		private boolean isChecked;
		private CheckObserver observer;

		public CheckGC(String classAndGrade, int id) {
			super(classAndGrade, id);
		}

		public boolean isChecked() {
			return isChecked;
		}

		public void setChecked(boolean isChecked) {
			this.isChecked = isChecked;
		}

		public void changeCheck() {
			this.isChecked = !isChecked;
			if (observer != null)
				observer.onCheckChanged(isChecked);

		}
	}

	public class SendDes implements CheckObserver {
		private AccountRole role;
		private CheckArrayList childData;
		private int checkedNum;

		/**
		 * The observer is set on the list before any add, so every child added here gets this
		 * SendDes as its observer. A null gcs gives an empty group, which isAllChecked then
		 * reports as all checked because 0 equals 0.
		 */
		public SendDes(AccountRole role, GC[] gcs) {
			this.role = role;
			if (gcs != null) {
				childData = new CheckArrayList(gcs.length);
				childData.observer = this;
				for (int i = 0; i < gcs.length; i++) {
					childData.add(new CheckGC(gcs[i].getClassAndGrade(), gcs[i]
							.getId()));
				}
			} else {
				childData = new CheckArrayList();
			}
		}

		public boolean isAllChecked() {
			return checkedNum == childData.size();
		}

		public ArrayList<CheckGC> getChildData() {
			return childData;
		}

		@Override
		public void onCheckChanged(boolean isChecked) {
			// The clamps keep checkedNum between 0 and the child count. For example, with 3
			// children already counted as 3, another check leaves the count at 3.
			if (isChecked) {
				checkedNum++;
				if (checkedNum > childData.size()) {
					checkedNum = childData.size();
				}
			} else {
				checkedNum--;
				if (checkedNum < 0) {
					checkedNum = 0;
				}
			}

		}

		public void clearCheck() {
			for (int i = 0; i < childData.size(); i++) {
				childData.get(i).isChecked = false;
				checkedNum = 0;
			}
		}

		public void allCheck() {
			for (int i = 0; i < childData.size(); i++) {
				childData.get(i).isChecked = true;
				checkedNum = childData.size();
			}
		}

	}

	private interface CheckObserver {
		public void onCheckChanged(boolean isChecked);
	}

	/**
	 * Only add(CheckGC) is overridden. It hands the list's observer to each child as it is added,
	 * so the observer must be set before adding.
	 */
	private class CheckArrayList extends ArrayList<CheckGC> {
		private CheckObserver observer;

		public CheckArrayList() {
		}

		public CheckArrayList(int capacity) {
			super(capacity);
		}

		@Override
		public boolean add(CheckGC object) {
			boolean result = super.add(object);
			if (result) {
				object.observer = observer;
			}
			return result;
		}

	}

	/**
	 * These methods check or clear every group and then redraw; unlike the select click, they send
	 * no Handler message.
	 */
	public void clearChecked() {
		for (int i = 0; i < datas.size(); i++) {
			datas.get(i).clearCheck();
		}
		this.notifyDataSetChanged();
	}

	public void allChecked() {
		for (int i = 0; i < datas.size(); i++) {
			datas.get(i).allCheck();
		}
		this.notifyDataSetChanged();
	}
}
