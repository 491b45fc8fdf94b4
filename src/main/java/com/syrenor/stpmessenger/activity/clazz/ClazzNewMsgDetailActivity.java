/*
 * Shows the passed message list and keeps two lists of ids for posts that came back altered or
 * deleted from their detail screen. onActivityResult fills those lists, and finish() packs them
 * into the result. Every way out, the back key included since it calls finish, therefore reports
 * them.
 */
package com.syrenor.stpmessenger.activity.clazz;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.syrenor.stpmessenger.R;
import com.syrenor.stpmessenger.activity.BaseActivity;
import com.syrenor.stpmessenger.bean.ClazzNewMessageBean;
import com.syrenor.stpmessenger.constant.Cons;

import java.util.ArrayList;

/**
 * The likes and comments that the feed's refreshes found on my posts ("chid"), under the class name
 * "claname". A row opens its post's detail. The posts left there (156) or deleted there (157) go
 * back to the feed as "changeids" and "delids" with RESULT_OK, both always set.
 */
public class ClazzNewMsgDetailActivity extends BaseActivity {
	public static final String KEY_MSGS = "chid", KEY_CLASSNAME = "claname",
			KEY_CHANGEIDS = "changeids", KEY_DELIDS = "delids";
	private static final int REQUESTCODE_DETAIL = 200;
	private ArrayList<ClazzNewMessageBean> msgs;
	/**
	 * Each post id appears at most once, however often its detail is opened.
	 */
	private ArrayList<Integer> changeIds = new ArrayList<Integer>();
	private ArrayList<Integer> delIds = new ArrayList<Integer>();
	private MsgAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clazz_new_msg_detail);
		// The caller must pass this list, because the adapter reads it without a null check.
		msgs = getIntent().getParcelableArrayListExtra(KEY_MSGS);

		TextView tvBack = (TextView) findViewById(R.id.tv_back_title);
		tvBack.setText(getIntent().getStringExtra(KEY_CLASSNAME));
		View.OnClickListener back = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		};
		tvBack.setOnClickListener(back);
		findViewById(R.id.btn_back).setOnClickListener(back);

		ListView lv = (ListView) findViewById(R.id.lv_newmsgdetail);
		adapter = new MsgAdapter();
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(ClazzNewMsgDetailActivity.this, ClazzDetailActivity.class);
				intent.putExtra(ClazzDetailActivity.KEY_CLAZZID, msgs.get(position).getClazzId());
				// Any post may be opened repeatedly; each return is handled in onActivityResult.
				startActivityForResult(intent, REQUESTCODE_DETAIL);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The request code is not consulted, and a result without data or without an id changes
		// nothing.
		int clazzId = data == null ? Cons.NO_ID : data.getIntExtra(ClazzDetailActivity.KEY_CLAZZID, Cons.NO_ID);
		if (clazzId != Cons.NO_ID) {
			if (resultCode == ClazzDetailActivity.RESULTCODE_DETAIL_ALTER) {
				if (!changeIds.contains(clazzId))
					changeIds.add(clazzId);
			} else if (resultCode == ClazzDetailActivity.RESULTCODE_DETAIL_DEL) {
				if (!delIds.contains(clazzId))
					delIds.add(clazzId);
				// The deleted post's messages go, as the post can no longer be opened.
				for (int i = msgs.size() - 1; i >= 0; i--) {
					// Walking from the end keeps the indexes of unvisited entries valid. For post
					// ids [5, 7, 5] with 5 deleted, index 2 and then index 0 are removed, leaving
					// [7].
					if (msgs.get(i).getClazzId() == clazzId)
						msgs.remove(i);
				}
				// Redraws the list without the removed rows.
				adapter.notifyDataSetChanged();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void finish() {
		Intent intent = new Intent();
		// Both lists go back even when empty, so the caller always finds them.
		intent.putIntegerArrayListExtra(KEY_CHANGEIDS, changeIds);
		intent.putIntegerArrayListExtra(KEY_DELIDS, delIds);
		setResult(RESULT_OK, intent);
		super.finish();
	}

	private class MsgAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return msgs.size();
		}

		@Override
		public Object getItem(int position) {
			return msgs.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(ClazzNewMsgDetailActivity.this).inflate(
						R.layout.item_lv_clazznewmsgdetail, null);
			}
			ClazzNewMessageBean msg = msgs.get(position);
			((TextView) convertView.findViewById(R.id.tv_name)).setText(msg.getSendUserName());
			((TextView) convertView.findViewById(R.id.tv_content)).setText(msg.isZan() ? "赞了你的动态"
					: msg.getPinglun());
			// A like carries no time.
			TextView tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			tvTime.setVisibility(msg.isZan() ? View.GONE : View.VISIBLE);
			// Set even when hidden, so a recycled row shows the right time once it becomes visible
			// again.
			tvTime.setText(msg.getTimeFormat());
			return convertView;
		}
	}
}
