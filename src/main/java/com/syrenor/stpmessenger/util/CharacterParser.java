package com.syrenor.stpmessenger.util;

/**
 * Turns Chinese text into its pinyin spelling (see FirstLetterUtil), for the A-Z sort letters.
 */
public class CharacterParser {
	private static final CharacterParser INSTANCE = new CharacterParser();

	public static CharacterParser getInstance() {
		return INSTANCE;
	}

	/** The full pinyin of the text, lower case. */
	public String getSelling(String text) {
		return FirstLetterUtil.converterToSpell(text);
	}
}
