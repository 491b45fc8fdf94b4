/*
 * Renders one conversation as MessageBean rows read by position from a LinkedList. Each row shows
 * the time and text, then one of two layouts. Sent messages show the right-side name and the send
 * envelope. Received ones show the other party's name, the optional extra label in parentheses and
 * the receive envelope. Because views are recycled, each branch sets every visibility it uses, so
 * a row never keeps the other side's views.
 */
package com.syrenor.stpmessenger.adapter.personal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrenor.stpmessenger.R;
import com.syrenor.stpmessenger.bean.MessageBean;
import com.syrenor.stpmessenger.view.MsgXListView;

import java.util.LinkedList;

public class PersonMessageDetailsListAdapter extends BaseAdapter {
	private Context context;
	private LinkedList<MessageBean> datas;
	private LinkedList<Long> tags;
	private MsgXListView xView;
	private ViewHolder holder = null;
	private String extra;
	private String oppositeName;

	public PersonMessageDetailsListAdapter(Context context,
			LinkedList<MessageBean> datas, String extra, MsgXListView xView,
			String oppositeName) {
		this.context = context;
		this.xView = xView;
		this.datas = datas;
		this.extra = extra;
		this.oppositeName = oppositeName;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		// LinkedList.get walks the list from the nearer end, so the cost of each lookup grows with
		// that distance.
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Views are inflated and cached only for a new row; recycled rows reuse the ViewHolder
		// stored in their tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.activity_personal_teacher_send_message_list, null);
			holder.send_message_time = (TextView) convertView
					.findViewById(R.id.send_message_time);
			holder.send_message_text = (TextView) convertView
					.findViewById(R.id.send_message_text);
			holder.send_message_name_left = (TextView) convertView
					.findViewById(R.id.send_message_name_left);
			holder.send_message_name_left_extra = (TextView) convertView
					.findViewById(R.id.send_message_name_left_extra);
			holder.envelope_receive = (ImageView) convertView
					.findViewById(R.id.envelope_receive);
			holder.send_message_name_right = (TextView) convertView
					.findViewById(R.id.send_message_name_right);
			holder.envelope_send = (ImageView) convertView
					.findViewById(R.id.envelope_send);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.send_message_time.setText(datas.get(position).getTimeFormat());
		holder.send_message_text.setText(datas.get(position).getMessage());
		// isSend picks the side, and sent rows set no name text.
		if (datas.get(position).isSend()) {
			holder.send_message_name_left.setVisibility(View.GONE);
			holder.send_message_name_left_extra.setVisibility(View.GONE);
			holder.envelope_receive.setVisibility(View.GONE);
			holder.send_message_name_right.setVisibility(View.VISIBLE);
			holder.envelope_send.setVisibility(View.VISIBLE);
		} else {
			// A null extra hides the extra label. The label text is still set below, so it then
			// holds "(null)" but stays hidden.
			if (extra == null) {
				holder.send_message_name_left_extra.setVisibility(View.GONE);
			} else {
				holder.send_message_name_left_extra.setVisibility(View.VISIBLE);
			}
			holder.send_message_name_left.setVisibility(View.VISIBLE);
			holder.send_message_name_right.setVisibility(View.GONE);
			holder.envelope_send.setVisibility(View.GONE);
			holder.envelope_receive.setVisibility(View.VISIBLE);
			// Received rows always take the other party's name from the constructor's
			// oppositeName.
			holder.send_message_name_left.setText(oppositeName);
			holder.send_message_name_left_extra.setText("(" + extra + ")");
		}
		return convertView;
	}

	/**
	 * One holder per inflated row, stored as that row's tag.
	 */
	private class ViewHolder {
		public TextView send_message_time;
		public TextView send_message_text;
		public TextView send_message_name_left;
		public TextView send_message_name_left_extra;
		public ImageView envelope_receive;
		public TextView send_message_name_right;
		public ImageView envelope_send;
	}
}
