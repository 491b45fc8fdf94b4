/*
 * Orders SortBean items by their sort-letter string, putting "@" first and "#" last; all other
 * letters compare lexicographically.
 */
package com.syrenor.stpmessenger.util;

import com.syrenor.stpmessenger.bean.SortBean;

import java.util.Comparator;

public class PinyinComparator implements Comparator<SortBean> {

	public int compare(SortBean o1, SortBean o2) {
		// Equal letters are checked first, so two "@" entries compare as 0.
		if (o1.getSortLetter().equals(o2.getSortLetter())) {
			return 0;
		} else if (o1.getSortLetter().equals("@")
				|| o2.getSortLetter().equals("#")) {
			return -1;
		} else if (o1.getSortLetter().equals("#")
				|| o2.getSortLetter().equals("@")) {
			return 1;
		} else {
			return o1.getSortLetter().compareTo(o2.getSortLetter());
		}
	}

}
