/*
 * Holds one entry: an int id, text returned by getGrandeClass, and a star flag, all set in the
 * constructor and left package-private so same-package classes can read them.
 */
package com.syrenor.stpmessenger.view;

public class StarTextBean {
	int id;

	public int getId() {
		return id;
	}

	boolean hadStar;

	public String getGrandeClass() {
		return text;
	}

	String text;

	public StarTextBean(String text, int id, boolean hadStar) {
		this.text = text;
		this.id = id;
		this.hadStar = hadStar;
	}

	public boolean isHadStar() {
		return hadStar;
	}

	@Override
	public String toString() {
		return "StarTextBean [id=" + id + ", text=" + text + ", hadStar="
				+ hadStar + "]";
	}
}
