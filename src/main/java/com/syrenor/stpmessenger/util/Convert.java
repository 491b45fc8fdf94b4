/*
 * Converts between AccountRole and the ints stored for it, and between class lists and their
 * stored text form, and builds push tag and alias strings. AccountInfoSP writes with role2int and
 * gc2string and reads back with int2Role and string2GC, so each pair must stay in step.
 */
package com.syrenor.stpmessenger.util;

import com.syrenor.stpmessenger.bean.GC;
import com.syrenor.stpmessenger.constant.AccountRole;

public class Convert {

	/**
	 * Maps student to 1, teacher to 2, parent to 3 and unknown to -1.
	 */
	public static int role2int(AccountRole role) {
		switch (role) {
		case student:
			return 1;
		case teacher:
			return 2;
		case parent:
			return 3;
		case unknown:
			return -1;
		}
		return -1;
	}

	/**
	 * Any int other than 1, 2 or 3, including 0 and -1, becomes unknown.
	 */
	public static AccountRole int2Role(int role) {
		AccountRole r = AccountRole.unknown;
		switch (role) {

		case 1:
			r = AccountRole.student;
			break;
		case 2:
			r = AccountRole.teacher;
			break;
		case 3:
			r = AccountRole.parent;
			break;
		}
		return r;
	}

	private AccountRole int2role(int role) {
		AccountRole role2 = AccountRole.unknown;
		switch (role) {
		case -1:
			role2 = AccountRole.unknown;
			break;
		case 1:
			role2 = AccountRole.student;
			break;
		case 2:
			role2 = AccountRole.teacher;
			break;
		case 3:
			role2 = AccountRole.parent;
			break;

		}
		return role2;
	}

	/**
	 * 将班级信息拼接为以";"分隔的字符串
	 * 
	 * @param gcs
	 * @return
	 */
	public static String gc2string(GC... gcs) {
		// Returns null, not "", for no classes. Each item gets a leading ";" and the first one is
		// then removed: two items a and b give ";a;b", which becomes "a;b".
		if (gcs == null || gcs.length == 0) {
			return null;
		}
		StringBuffer sb = new StringBuffer();
		for (GC gc : gcs) {
			sb.append(";");
			sb.append(gc.makeString());
		}
		if (sb.length() != 0) {
			sb.delete(0, 1);
		}

		return sb.toString();
	}

	/**
	 * Each ";" item is split on ","; the part before the comma is the text and the part after is
	 * parsed as an int. Any parse or index failure is caught and null is returned for the whole
	 * list.
	 */
	public static GC[] string2GC(String param) {
		try {
			if (param != null) {
				String[] s = param.split(";");
				GC[] gc = new GC[s.length];
				for (int i = 0; i < s.length; i++) {
					String[] gradeClass = s[i].split(",");
					gc[i] = new GC(gradeClass[0], Integer
							.valueOf(gradeClass[1]));
				}
				return gc;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	private GC[] string2gc(String s) {
		if (s != null && s.trim().length() != 0) {
			return null;
		}
		s = s.trim();
		String[] gcStr = s.split(";");
		GC[] gcs = new GC[gcStr.length];
		for (int i = 0; i < gcStr.length; i++) {
			String[] sArray = gcStr[i].split("");
			gcs[i] = new GC(sArray[0], Integer.valueOf(sArray[1]));
		}
		return gcs;
	}

	/**
	 * Joins a role letter (T, P or S), the school number and the grade id: teacher, school "12"
	 * and grade 3 give "T123". Any other role gets no letter, which gives "123".
	 */
	public static final String getJpushTag(String schoolNo, int gradeId,
			AccountRole role) {

		String result = null;
		switch (role) {
		case teacher:
			result = "T" + schoolNo + gradeId;
			break;
		case parent:
			result = "P" + schoolNo + gradeId;
			break;
		case student:
			result = "S" + schoolNo + gradeId;
			break;
		default:
			result = schoolNo + "" + gradeId;
			break;
		}
		return result;
	}

	public static final String getJpushAlias(String schoolNo, String userNo) {
		return schoolNo + userNo;
	}
}
