/*
 * Shows a searchable contact list where each row has a letter header, a dial button and an avatar.
 * The full list in datas is never reordered. compare builds indexs, the datas positions that pass
 * the current filter, and getCount, getItem and getView read their rows through it. Both
 * notifyDataSetChanged and setCompare rerun compare before redrawing, and notifyDataSetChanged
 * reuses the last filter text. When from equals "Student" the code uses getName, and otherwise
 * getExtraName, both for the name shown and for the pinyin used in matching.
 */
package com.syrenor.stpmessenger.adapter.personal;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.syrenor.stpmessenger.R;
import com.syrenor.stpmessenger.bean.MessageContacts;
import com.syrenor.stpmessenger.disklrucache.ImageFetcher;
import com.syrenor.stpmessenger.util.FirstLetterUtil;

import java.util.ArrayList;
import java.util.List;

public class ContactsAdapter extends BaseAdapter implements SectionIndexer {
	public static final String TAG = "ContactsAdapter";
	private Context context;
	private List<MessageContacts> datas;
	private ArrayList<MessageContacts> mOriginalValues;
	/**
	 * Datas positions of the rows that pass the filter, kept in datas order; list row p shows
	 * datas.get(indexs.get(p)).
	 */
	private ArrayList<Integer> indexs;
	/**
	 * Full pinyin and first-letter strings for each contact, aligned by index with datas and
	 * rebuilt on every compare.
	 */
	private List<String> allPinyinList;
	private List<String> firstPinyinList;
	private final Object mLock = new Object();
	private ViewHolder holder;
	private String from = null;
	/**
	 * Last filter text, which notifyDataSetChanged reapplies so that changed data keeps the
	 * current search.
	 */
	private String compareStr;
	private Filter filter;

	public ContactsAdapter(List<MessageContacts> datas, Context context,
			String from) {
		this.context = context;
		this.datas = datas;
		// Starts empty, so the list shows no rows until notifyDataSetChanged or setCompare runs
		// compare.
		indexs = new ArrayList<Integer>();
		this.from = from;
	}

	@Override
	public int getCount() {
		return indexs.size();
	}

	private ImageFetcher fetcher;

	public void setFetcher(ImageFetcher fetcher) {
		this.fetcher = fetcher;
	}

	@Override
	public Object getItem(int position) {
		System.out.println("ooooo");
		return datas.get(indexs.get(position));
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.contacts_list_item, null);
			holder.iv = (ImageView) convertView.findViewById(R.id.imageView);
			holder.tv_Letter = (TextView) convertView
					.findViewById(R.id.textView1);
			holder.tv_name = (TextView) convertView.findViewById(R.id.textView2);
			holder.phone = (ImageButton) convertView.findViewById(R.id.phone);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The section comes from the datas position, not the row position, and the header shows
		// only on the first datas entry with that first char. For example, sort letters A, A, B
		// give headers on entries 0 and 2 and none on entry 1.
		int section = getSectionForPosition(indexs.get(position));
		if (indexs.get(position) == getPositionForSection(section)) {
			holder.tv_Letter.setText(datas.get(indexs.get(position)).getSortLetter());
			holder.tv_Letter.setVisibility(View.VISIBLE);
		} else {
			holder.tv_Letter.setVisibility(View.GONE);
		}

		if (from.equals("Student")) {
			holder.tv_name.setText(datas.get(indexs.get(position)).getName());
		} else {
			holder.tv_name.setText(datas.get(indexs.get(position))
					.getExtraName());
		}

		// Each bind adds a new listener that captures this row's position, so a recycled view
		// dials the contact it now shows.
		holder.phone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty phone string only shows a toast; otherwise ACTION_DIAL opens the dialer
				// with the number filled in, without placing the call.
				if (datas.get(indexs.get(position)).getPhone().equals("")) {
					Toast.makeText(context, "没有存入电话号码！", Toast.LENGTH_SHORT)
							.show();
				} else {
					Intent it = new Intent(Intent.ACTION_DIAL);
					it.setData(Uri.parse("tel:"
							+ datas.get(indexs.get(position)).getPhone()));
					context.startActivity(it);
				}
			}
		});

		// Avatars load only after setFetcher has supplied an ImageFetcher.
		if (fetcher != null) {
			fetcher.loadImage(datas.get(indexs.get(position))
					.getImgUrlWithPlatform(), holder.iv);
		}
		return convertView;
	}

	/**
	 * Returns the datas position of the first entry whose sort letter starts with the char code
	 * section. It returns -1 when no entry matches, or when the scan reaches an entry with no sort
	 * letter before any match.
	 */
	@Override
	public int getPositionForSection(int section) {
		for (int i = 0; i < datas.size(); i++) {
			String sortStr = datas.get(i).getSortLetter();
			if (sortStr == null || sortStr.length() == 0) {
				return -1;
			}
			char firstChar = sortStr.charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Runs the same scan but maps the found datas position to a row position through indexs, so it
	 * also returns -1 when that entry is filtered out.
	 */
	public int getPositionForSectionForSelect(int section) {
		for (int i = 0; i < datas.size(); i++) {
			String sortStr = datas.get(i).getSortLetter();
			if (sortStr == null || sortStr.length() == 0) {
				return -1;
			}
			char firstChar = sortStr.charAt(0);
			if (firstChar == section) {
				return indexs.indexOf(i);
			}
		}
		return -1;
	}

	/**
	 * Returns the first sort-letter char as an int code, or -1 for a contact without a sort letter.
	 * position is a datas index.
	 */
	@Override
	public int getSectionForPosition(int position) {
		if ((datas != null) && (datas.get(position) != null) && (datas.get(position).getSortLetter() != null)
				&& (datas.get(position).getSortLetter().length() > 0)) {
			return datas.get(position).getSortLetter().charAt(0);
		}
		return -1;
	}

	@Override
	public void notifyDataSetChanged() {
		// Reapplying the filter first keeps indexs in step with datas before the list reads it.
		compare(compareStr);
		super.notifyDataSetChanged();

	}

	public void setCompare(String text) {
		compare(text);
		super.notifyDataSetChanged();
	}

	/**
	 * Rebuilds indexs for text using a case-sensitive contains. Text starting with 0, 1 or + is
	 * matched as a substring of the phone number. Text shorter than 6 chars is matched against the
	 * first-letter string and then the getName text. Text of 6 or more chars is matched against
	 * the full spelling and then getName. For example, a 2-char text is tested against first
	 * letters and a 6-char text against the full spelling.
	 */
	private void compare(String text) {
		compareStr = text;
		indexs.clear();
		allPinyinList = getAllSpellList(datas);
		firstPinyinList = getFirstSpellList(datas);
		Log.e(TAG, "datas:" + datas);

		if (text == null || text.trim().length() == 0) {// 如果过滤的字符为空或者空格
			for (int i = 0; i < datas.size(); i++) {
				indexs.add(i);
			}
		} else {
			for (int i = 0; i < datas.size(); i++) {
				MessageContacts mc = datas.get(i);
				String mcStr = mc.getName();

				if (text.startsWith("0") || text.startsWith("1")
						|| text.startsWith("+")) {
					if (mc.getPhone().contains(text)) {
						indexs.add(i);
					}
				} else if (text.length() < 6) {

					Log.e(TAG, "< 4 first:" + firstPinyinList.get(i));
					if (firstPinyinList.get(i).contains(text)) {
						Log.e(TAG, "contains");

						indexs.add(i);
					} else if (mcStr.contains(text)) {
						Log.e(TAG, "mcStr < 4");
						indexs.add(i);
					}
				} else if (text.length() > 5) {
					Log.e(TAG, allPinyinList + "----");
					if (allPinyinList.get(i).contains(text)) {
						indexs.add(i);
					} else if (mcStr.contains(text)) {
						indexs.add(i);
					}
				}
			}
		}
	}

	@Override
	public Object[] getSections() {
		// There are no section labels; the SectionIndexer methods here use first-char codes as
		// section numbers instead.
		return null;
	}

	// 生成每个联系人名字的全拼列表
	private List<String> getAllSpellList(List<MessageContacts> hanzi) {
		allPinyinList = new ArrayList<String>();
		for (int i = 0; i < hanzi.size(); i++) {
			if (from.equals("Student")) {
				Log.e(TAG, "=====" + hanzi.get(i).getName());
				Log.e(TAG,
						"+++++"
								+ FirstLetterUtil.converterToSpell(hanzi.get(i)
										.getName()));
				allPinyinList.add(FirstLetterUtil.converterToSpell(hanzi.get(i)
						.getName()));
			} else {
				Log.e(TAG, "hanzi:" + hanzi);
				allPinyinList.add(FirstLetterUtil.converterToSpell(hanzi.get(i)
						.getExtraName()));
			}
		}

		return allPinyinList;
	}

	private List<String> getFirstSpellList(List<MessageContacts> hanzi) {
		firstPinyinList = new ArrayList<String>();
		for (int i = 0; i < hanzi.size(); i++) {
			if (from.equals("Student")) {
				firstPinyinList.add(FirstLetterUtil.getFirstLetter(hanzi.get(i)
						.getName()));
			} else {
				firstPinyinList.add(FirstLetterUtil.getFirstLetter(hanzi.get(i)
						.getExtraName()));
			}
		}

		return firstPinyinList;
	}

	/**
	 * Caches a row's views in the item view's tag so that getView skips findViewById on recycled
	 * rows.
	 */
	class ViewHolder {
		public ImageView iv;
		public TextView tv_Letter;
		public TextView tv_name;
		public ImageButton phone;
	}
}
