/*
 * Rows come from indexs, a list of positions into datas that compare() rebuilds from the last
 * filter text. setCompare changes that text, and notifyDataSetChanged reapplies it. getView reads
 * the logged-in role from STPMApplication.pInfo to pick the name label, and it loads heads only
 * once a fetcher is set.
 */
package com.syrenor.stpmessenger.adapter.personal;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrenor.stpmessenger.R;
import com.syrenor.stpmessenger.STPMApplication;
import com.syrenor.stpmessenger.bean.MessageContacts;
import com.syrenor.stpmessenger.constant.AccountRole;
import com.syrenor.stpmessenger.disklrucache.ImageFetcher;
import com.syrenor.stpmessenger.util.FirstLetterUtil;

import java.util.ArrayList;

/**
 * Contacts of the notes screen ("小纸条"). Like ContactsAdapter, rows are the positions in datas
 * that pass the current filter (indexs), so getItem gives the contact shown at a row. A contact
 * with unread notes carries the "new" mark.
 */
public class PersonMessageListAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<MessageContacts> datas;
	/**
	 * Empty until setCompare or notifyDataSetChanged first runs, so a new adapter shows no rows
	 * before then.
	 */
	private ArrayList<Integer> indexs = new ArrayList<Integer>();
	/**
	 * Null until a filter is set; a null and a blank text both keep every contact.
	 */
	private String compareStr;
	private ImageFetcher fetcher;

	public PersonMessageListAdapter(Context context, ArrayList<MessageContacts> datas) {
		this.context = context;
		this.datas = datas;
	}

	public void setFetcher(ImageFetcher fetcher) {
		this.fetcher = fetcher;
	}

	@Override
	public int getCount() {
		return indexs.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(indexs.get(position));
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.activity_personal_slipaper_list, null);
			holder = new ViewHolder();
			holder.letter = (TextView) convertView.findViewById(R.id.textView1);
			holder.head = (ImageView) convertView.findViewById(R.id.iv_head);
			holder.name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.isNew = convertView.findViewById(R.id.iv_new);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MessageContacts mc = (MessageContacts) getItem(position);
		// The letter header shows on the first row of each letter.
		String letter = mc.getSortLetter();
		// Compares against the previous shown row, not the previous entry of datas, so headers
		// stay right under a filter.
		if (position == 0 || !TextUtils.equals(letter, ((MessageContacts) getItem(position - 1)).getSortLetter())) {
			holder.letter.setText(letter);
			holder.letter.setVisibility(View.VISIBLE);
		} else {
			holder.letter.setVisibility(View.GONE);
		}
		// A student's contacts are teachers, labelled with their subject; a teacher's are students,
		// labelled with their class.
		holder.name.setText(STPMApplication.pInfo.getRole() == AccountRole.student ? mc.getNameWithExtraT()
				: mc.getNameWithExtra());
		holder.isNew.setVisibility(mc.isNew() ? View.VISIBLE : View.GONE);
		// Heads load only after setFetcher has been called.
		if (fetcher != null) {
			fetcher.loadImage(mc.getImgUrlWithPlatform(), holder.head);
		}
		return convertView;
	}

	/**
	 * The row of the first shown contact whose sort letter is section, or -1.
	 */
	public int getPositionForSectionForSelect(int section) {
		for (int i = 0; i < indexs.size(); i++) {
			String sortStr = datas.get(indexs.get(i)).getSortLetter();
			// section is a character code compared with the first character of the letter, so
			// section 65 matches a letter starting with 'A'.
			if (sortStr != null && sortStr.length() > 0 && sortStr.charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Reruns the last filter, so changes to datas show under the same filter.
	 */
	@Override
	public void notifyDataSetChanged() {
		compare(compareStr);
		super.notifyDataSetChanged();
	}

	public void setCompare(String text) {
		compare(text);
		// Calls the parent's notify directly, because this class's own notifyDataSetChanged would
		// run compare a second time with the same text.
		super.notifyDataSetChanged();
	}

	/**
	 * Blank text keeps every contact; otherwise a contact is kept when its name, the initials of its
	 * name or its full spelling contains the text (letters in any case).
	 */
	private void compare(String text) {
		compareStr = text;
		indexs.clear();
		// The text is trimmed and lowered, so " Ab " searches for "ab".
		String low = text == null ? "" : text.trim().toLowerCase();
		for (int i = 0; i < datas.size(); i++) {
			String name = datas.get(i).getName();
			// The raw name is matched without changing its case, while the initials and the full
			// spelling are lowered first.
			if (low.length() == 0 || name.contains(low)
					|| FirstLetterUtil.getFirstLetter(name).toLowerCase().contains(low)
					|| FirstLetterUtil.converterToSpell(name).toLowerCase().contains(low)) {
				indexs.add(i);
			}
		}
	}

	private class ViewHolder {
		TextView letter;
		ImageView head;
		TextView name;
		View isNew;
	}
}
