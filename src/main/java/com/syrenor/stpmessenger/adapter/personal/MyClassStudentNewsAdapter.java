/*
 * Binds each map to one news row, looking views up by ids given at construction, so a subclass can
 * reuse the binding with another layout.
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

import java.util.List;
import java.util.Map;

/**
 * Class news rows from maps with "head_image" (a drawable id), "news_names", "news_time" and
 * "content"; a content of "0" is a like ("赞") instead of a text.
 */
public class MyClassStudentNewsAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, Object>> data;
	private int layout, headId, nameId, timeId, contentId, zanId;

	public MyClassStudentNewsAdapter(Context context, List<Map<String, Object>> data) {
		// The public constructor fixes the student layout and its view ids.
		this(context, data, R.layout.item_myclass_student_news, R.id.Myclass_Stdu_head, R.id.Myclass_Stdu_name,
				R.id.Myclass_Stdu_time, R.id.Myclass_Stdu_content, R.id.Myclass_Stdu_zan);
	}

	/**
	 * Package-private so that a subclass with a different row layout can pass its own ids.
	 */
	MyClassStudentNewsAdapter(Context context, List<Map<String, Object>> data, int layout, int headId,
			int nameId, int timeId, int contentId, int zanId) {
		this.context = context;
		this.data = data;
		this.layout = layout;
		this.headId = headId;
		this.nameId = nameId;
		this.timeId = timeId;
		this.contentId = contentId;
		this.zanId = zanId;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(layout, null);
		}
		// Every map must hold head_image as an Integer, because the value is cast and unboxed for
		// setImageResource.
		Map<String, Object> item = data.get(position);
		((ImageView) convertView.findViewById(headId)).setImageResource((Integer) item.get("head_image"));
		((TextView) convertView.findViewById(nameId)).setText((String) item.get("news_names"));
		((TextView) convertView.findViewById(timeId)).setText((String) item.get("news_time"));
		String content = (String) item.get("content");
		// Compared as text: only the exact string "0" counts as a like, and a null content counts
		// as text.
		boolean zan = "0".equals(content);
		TextView tvContent = (TextView) convertView.findViewById(contentId);
		// The text is set even for a like, but it is then hidden while the like marker shows.
		tvContent.setText(content);
		tvContent.setVisibility(zan ? View.GONE : View.VISIBLE);
		convertView.findViewById(zanId).setVisibility(zan ? View.VISIBLE : View.GONE);
		return convertView;
	}
}
