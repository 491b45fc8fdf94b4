/*
 * Exercises DBConnecter's per-account storage under Robolectric by writing notices, tasks and
 * messages for an account number and role, then reading them back through the same static calls.
 * releaseData trims what is stored. The teacher task query pages by an id passed as a string. The
 * largest-id lookups return -1 for an account never written, and two threads query at once to show
 * overlapping calls don't throw. Each test uses its own account number, so rows written by one
 * test never reach another test's asserts.
 */
package com.syrenor.stpmessenger.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;

import com.syrenor.stpmessenger.bean.MessageBean;
import com.syrenor.stpmessenger.bean.NoticeBean;
import com.syrenor.stpmessenger.bean.mission.MissionTeacher;
import com.syrenor.stpmessenger.constant.AccountRole;

@RunWith(RobolectricTestRunner.class)
public class DBConnecterTest {
	/**
	 * Milliseconds in one day; task publish times are built from it, so a task 11 * DAY before the
	 * newest falls outside a ten-day window and one 9 * DAY before falls inside.
	 */
	private static final long DAY = 24L * 3600 * 1000;
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void releaseDataKeepsNewestHundredNoticesAndTenDaysOfTasks() {
		// Notice i gets publish time i * 1000, so n105 is the newest and n1 the oldest; with 105
		// stored, keeping 100 must drop n1 through n5.
		LinkedList<NoticeBean> notices = new LinkedList<NoticeBean>();
		for (int i = 1; i <= 105; i++) {
			NoticeBean notice = new NoticeBean();
			notice.setFirstId(i);
			notice.setContent("n" + i);
			notice.setPublishTime(i * 1000L);
			notices.add(notice);
		}
		DBConnecter.insertNotice(context, "t001", AccountRole.teacher, notices);
		// The three task times count back from this instant: "old" is 11 days before it and
		// "recent" 9 days before it.
		long newest = 1000 * DAY;
		DBConnecter.insertMissionTeacher(context, "t001", AccountRole.teacher,
				Arrays.asList(task(1, newest - 11 * DAY, "old"), task(2, newest - 9 * DAY, "recent"), task(3, newest, "new")));

		// One call trims both notices and tasks for this account, so the asserts below check both
		// kinds together.
		DBConnecter.releaseData(context, "t001", AccountRole.teacher);

		ArrayList<NoticeBean> left = DBConnecter.queryNoticeAll(context, "t001", AccountRole.teacher);
		assertEquals(100, left.size());
		// Notices come back newest first, so index 0 is n105 and index 99, the hundredth, is n6.
		assertEquals("n105", left.get(0).getContent());
		assertEquals("n6", left.get(99).getContent());
		List<MissionTeacher> tasks = DBConnecter.queryMissionTeacherPage(context, "t001", AccountRole.teacher, "0");
		// Task 1, eleven days older than the newest, is gone; the rest come back by id descending.
		assertEquals(Arrays.asList(3, 2), ids(tasks));
	}

	@Test
	public void teacherTasksPageDownByIdAndAStoredIdIsReplaced() {
		List<MissionTeacher> tasks = new ArrayList<MissionTeacher>();
		for (int id = 1; id <= 12; id++) {
			tasks.add(task(id, id * DAY, "t" + id));
		}
		DBConnecter.insertMissionTeacher(context, "t002", AccountRole.teacher, tasks);
		// Writing id 12 again replaces its stored row instead of adding a second, so the first
		// page still holds ten distinct ids and id 12 carries the new title.
		DBConnecter.insertMissionTeacher(context, "t002", AccountRole.teacher, Arrays.asList(task(12, 12 * DAY, "changed")));

		List<MissionTeacher> first = DBConnecter.queryMissionTeacherPage(context, "t002", AccountRole.teacher, "0");
		assertEquals(Arrays.asList(12, 11, 10, 9, 8, 7, 6, 5, 4, 3), ids(first));
		assertEquals("changed", first.get(0).getTitle());
		assertEquals("[12-初一1班, 15-初一2班]", first.get(0).getClasses());
		// The page argument is the id to continue below: "0" gives the first page, and passing 3,
		// the last id of that page, gives only 2 and 1.
		List<MissionTeacher> next = DBConnecter.queryMissionTeacherPage(context, "t002", AccountRole.teacher, "3");
		assertEquals(Arrays.asList(2, 1), ids(next));
	}

	@Test
	public void largestIdsAreReadFromEachAccountsOwnFile() {
		NoticeBean notice = new NoticeBean();
		notice.setFirstId(7);
		notice.setLastId(9);
		DBConnecter.insertNotice(context, "t003", AccountRole.teacher, new LinkedList<NoticeBean>(Arrays.asList(notice)));
		MessageBean note = new MessageBean();
		note.setMsgId(5);
		note.setOppositeNo("s001");
		DBConnecter.insertMessage(context, "t003", AccountRole.teacher, new LinkedList<MessageBean>(Arrays.asList(note)), false);

		// The notice's largest id is its lastId 9, not its firstId 7.
		assertEquals(9, DBConnecter.queryNoticeLagestId(context, "t003", AccountRole.teacher));
		// Nothing was ever stored for t004, so both lookups give -1 instead of failing.
		assertEquals(-1, DBConnecter.queryNoticeLagestId(context, "t004", AccountRole.teacher));
		assertEquals(5, DBConnecter.queryLargestMsgId(context, "t003", AccountRole.teacher, "s001"));
		assertEquals(-1, DBConnecter.queryLargestMsgId(context, "t004", AccountRole.teacher, "s001"));
	}

	@Test
	public void unreadCountsWaitForTheOtherThreadsDatabaseWork() throws Exception {
		// A one-slot array, because the lambda can only capture an effectively final local; it
		// carries the other thread's exception back to the asserting thread.
		Throwable[] failed = { null };
		Thread counter = new Thread(() -> {
			try {
				for (int i = 0; i < 40; i++) {
					DBConnecter.queryCountOfAllMsg(context, "t005", AccountRole.teacher);
				}
			} catch (Throwable e) {
				failed[0] = e;
			}
		});
		counter.start();
		for (int i = 0; i < 40; i++) {
			DBConnecter.queryNoticeAll(context, "t005", AccountRole.teacher);
		}
		// join must come before the assert, so the check sees failed[0] only after the counting
		// thread has finished all 40 queries.
		counter.join();
		assertNull(failed[0]);
	}

	private static MissionTeacher task(int id, long publishTime, String title) {
		// Apart from id, publish time and title, every task has the same fields; the classes
		// string is the one the paging test expects back unchanged.
		return new MissionTeacher(id, "2", "星期一", publishTime, title, "练习", 3, 3, "[12-初一1班, 15-初一2班]", 0);
	}

	private static List<Integer> ids(List<MissionTeacher> tasks) {
		List<Integer> ids = new ArrayList<Integer>();
		for (MissionTeacher task : tasks) {
			ids.add(task.getId());
		}
		return ids;
	}
}
