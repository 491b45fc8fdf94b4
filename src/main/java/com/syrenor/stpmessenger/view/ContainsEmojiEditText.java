/*
 * Rejects any inserted text that holds a code point from the listed emoji ranges: the constructor
 * installs an InputFilter that scans each typed or pasted chunk with containsEmoji. On a match it
 * shows a short toast and replaces the chunk with nothing; otherwise it returns null so the text
 * goes in unchanged.
 */
package com.syrenor.stpmessenger.view;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.Toast;

/**
 * EditText that refuses emoji: typed or pasted text that holds an emoji is not taken.
 */
public class ContainsEmojiEditText extends EditText {

	public ContainsEmojiEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFilters(new InputFilter[] { new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
					int dstart, int dend) {
				if (containsEmoji(source, start, end)) {
					Toast.makeText(getContext(), "不支持输入表情符号", Toast.LENGTH_SHORT).show();
					return "";
				}
				return null;
			}
		} });
	}

	/**
	 * Walks by code point, not by char: for U+1F600, stored as two chars, codePointAt returns the
	 * full value and charCount moves i on by 2, so a lone surrogate is never tested. Only
	 * start..end, the new text, is scanned, and one match refuses the whole chunk.
	 */
	private static boolean containsEmoji(CharSequence s, int start, int end) {
		for (int i = start; i < end;) {
			int cp = Character.codePointAt(s, i);
			if ((cp >= 0x1F000 && cp <= 0x1FAFF) || (cp >= 0x2600 && cp <= 0x27BF)
					|| (cp >= 0x2300 && cp <= 0x23FF) || (cp >= 0x2B00 && cp <= 0x2BFF)
					|| cp == 0x200D || cp == 0xFE0F) {
				return true;
			}
			i += Character.charCount(cp);
		}
		return false;
	}
}
