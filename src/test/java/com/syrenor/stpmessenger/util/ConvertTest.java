/*
 * Plain JUnit with no Robolectric runner, covering the string forms the app stores and shows. It
 * checks class lists and roles converted out and back, relative time labels, parsing of server
 * time strings, and the contact sort order. All times come from millis, which builds them in the
 * default time zone, so the labels are checked against local calendar days.
 */
package com.syrenor.stpmessenger.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import com.syrenor.stpmessenger.bean.GC;
import com.syrenor.stpmessenger.bean.SortBean;
import com.syrenor.stpmessenger.constant.AccountRole;

public class ConvertTest {

	@Test
	public void classesAndRolesSurviveTheirStoredForms() {
		// Each class is written as name,id and classes are joined by ';'. For example, (初一1班,12)
		// and (初一2班,15) give the string asserted next.
		String stored = Convert.gc2string(new GC("初一1班", 12), new GC("初一2班", 15));
		assertEquals("初一1班,12;初一2班,15", stored);
		GC[] back = Convert.string2GC(stored);
		assertEquals("初一2班", back[1].getClassAndGrade());
		assertEquals(15, back[1].getId());
		// One class missing its id makes the whole parse give null, not a shorter array.
		// Converting no classes at all also gives null.
		assertNull(Convert.string2GC("初一1班,12;初一2班"));
		assertNull(Convert.gc2string());
		// Every role must survive role2int and then int2Role unchanged; the code 0 falls to
		// unknown.
		for (AccountRole role : AccountRole.values()) {
			assertEquals(role, Convert.int2Role(Convert.role2int(role)));
		}
		assertEquals(AccountRole.unknown, Convert.int2Role(0));
	}

	@Test
	public void distanceLabelsGoByCalendarDay() {
		long noon = millis(2024, 3, 5, 12, 0);
		assertEquals("刚刚", ConvertDate.twoDateDistance(noon - 30 * 1000L, noon));
		assertEquals("5分钟前", ConvertDate.twoDateDistance(noon - 5 * 60 * 1000L, noon));
		// 90 minutes gives 1小时前, so the hours are cut down, not rounded up.
		assertEquals("1小时前", ConvertDate.twoDateDistance(noon - 90 * 60 * 1000L, noon));
		// Only twenty minutes apart but across midnight, so the label follows the calendar day,
		// not the elapsed time.
		assertEquals("昨天", ConvertDate.twoDateDistance(millis(2024, 3, 4, 23, 50), millis(2024, 3, 5, 0, 10)));
		// March 2 18:00 to March 5 noon is 66 hours, under three full days, yet it is three
		// calendar days and gives 3天前.
		assertEquals("3天前", ConvertDate.twoDateDistance(millis(2024, 3, 2, 18, 0), noon));
		// An earlier year falls back to the full yyyy-MM-dd HH:mm date.
		assertEquals("2023-03-01 08:00", ConvertDate.twoDateDistance(millis(2023, 3, 1, 8, 0), noon));
	}

	@Test
	public void serverTimesParseAndBadOnesBecomeNow() {
		assertEquals(millis(2024, 3, 5, 8, 30), ConvertDate.stringToMillis("2024-03-05 08:30:00"));
		assertEquals("2024-03-05", ConvertDate.millisToDay(ConvertDate.stringToMillis("2024-03-05 08:30:00")));
		// An unreadable format gives null from stringToDate. stringToMillis turns the same input
		// into the current time, which is checked by bracketing it between two clock reads.
		assertNull(ConvertDate.stringToDate("05.03.2024"));
		long before = System.currentTimeMillis();
		long bad = ConvertDate.stringToMillis("05.03.2024");
		assertTrue(bad >= before && bad <= System.currentTimeMillis());
	}

	@Test
	public void contactsSortByLetterWithAtFirstAndHashLastEachGroupInItsOrder() {
		List<SortBean> contacts = new ArrayList<SortBean>();
		// The first character of each entry is its sort letter. Collections.sort is stable, so 3
		// before 4 and 1 before 2 survive only if the comparator ranks entries within the @ group
		// and the # group as equal.
		for (String entry : new String[] { "#1", "B王", "#2", "@3", "A李", "@4" }) {
			SortBean c = new SortBean();
			c.setSortLetter(entry.substring(0, 1));
			c.setName(entry);
			contacts.add(c);
		}
		Collections.sort(contacts, new PinyinComparator());
		List<String> names = new ArrayList<String>();
		for (SortBean c : contacts) {
			names.add(c.getName());
		}
		assertEquals(Arrays.asList("@3", "@4", "A李", "B王", "#1", "#2"), names);
	}

	/**
	 * clear() zeroes the seconds and milliseconds that set leaves alone. The month argument is
	 * 1-based and is shifted to Calendar's 0-based months.
	 */
	private static long millis(int year, int month, int day, int hour, int minute) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month - 1, day, hour, minute);
		return c.getTimeInMillis();
	}
}
