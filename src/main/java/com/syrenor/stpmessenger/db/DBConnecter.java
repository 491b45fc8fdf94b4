/*
 * Stores and reads a per-account SQLite cache of contacts, chat messages, notices, class-circle
 * posts and teacher, student and parent tasks, all through static methods of one class. Each
 * public method that touches the database first takes the class-wide lock. It then calls open() to
 * build a DBHelper for the database named from userNo and role, runs its queries or writes, and
 * calls close(), which closes and clears the shared db and helper fields so the next call starts
 * from nothing. Writes of notices, messages, posts and tasks are upserts: they update by a server
 * id column first and insert only when no row changed. Most paged reads take an id boundary where
 * "0" or 0 means the first page, and they return at most ten rows ordered by that id descending.
 * releaseData trims tables by row count and by a ten-day window.
 */
package com.syrenor.stpmessenger.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.syrenor.stpmessenger.bean.ClazzBean;
import com.syrenor.stpmessenger.bean.ContactsParent;
import com.syrenor.stpmessenger.bean.ContactsStudent;
import com.syrenor.stpmessenger.bean.ContactsTeacher;
import com.syrenor.stpmessenger.bean.MessageBean;
import com.syrenor.stpmessenger.bean.MessageContacts;
import com.syrenor.stpmessenger.bean.MsgNoticeCount;
import com.syrenor.stpmessenger.bean.NoticeBean;
import com.syrenor.stpmessenger.bean.mission.MissionPatriarch;
import com.syrenor.stpmessenger.bean.mission.MissionStudent;
import com.syrenor.stpmessenger.bean.mission.MissionTeacher;
import com.syrenor.stpmessenger.constant.AccountRole;
import com.syrenor.stpmessenger.util.ConvertDate;
import com.syrenor.stpmessenger.util.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

/**
 * 该类的设计目的是用于同步各个表的查询操作， 避免出现多进程并发访问。由于各方查询访问很多，因此设计以同步方式操作数据库。
 */
public class DBConnecter {
	/**
	 * Monitor shared by every public database method. Holding it around open, the queries and
	 * close keeps one thread's close() from nulling db while another thread is still using it. The
	 * zero-length array serves only as an object to lock on.
	 */
	private static final byte[] lock = new byte[0];
	/**
	 * Shared handle set by open() and cleared by close(). It is only meant to be used between
	 * those two calls, inside a synchronized(lock) block.
	 */
	private static SQLiteDatabase db;
	/**
	 * Built lazily by open() for the current userNo and role. close() sets it back to null, so
	 * each call builds a fresh helper and the database name follows that call's userNo.
	 */
	private static DBHelper helper;

	// 消息
	private final static int MAX_NOTICE = 100;
	/**
	 * Row cap applied to the clazz table by releaseData. MAX_NOTICE caps the notice table at 100
	 * in the same way.
	 */
	private final static int MAX_ClAZZ = 60;
	private final static int MAX_MISSION = 10; //默认先设置为10条。

	/**
	 * 打开数据库
	 */
	private static void open(Context context, String userNo, AccountRole role) {
		// A helper is only created when none is held. After a normal close() the field is null, so
		// each call builds a helper from its own userNo and role.
		if (helper == null) {
			helper = new DBHelper(context, Utils.getDataBaseName(userNo), role);
		}
		// Reopens when the handle is missing or was closed. The handle returned by
		// getReadableDatabase is also used for every insert, update and delete in this class.
		if (db == null || !db.isOpen()) {
			db = helper.getReadableDatabase();
		}
	}

	/**
	 * 释放数据库资源
	 */
	private static void close() {
		// Closes the database before its helper, then clears both fields so the next open() starts
		// from scratch.
		if (db != null) {
			db.close();
		}
		if (helper != null) {
			helper.close();
		}
		db = null;
		helper = null;
	}

	/**
	 * 用于填充数据库--新账号 登录时
	 */
	public static void write(Context context, String userNo, AccountRole role) {
		// Only opens and closes the database, so any setup work DBHelper does when the database is
		// first opened happens here. No rows are written.
		synchronized (lock) {
			open(context, userNo, role);
			close();

		}
	}

	/**
	 * 用于释放数据库，按记录数量或按时间清理各表
	 */
	public static void releaseData(Context context, String userNo,
			AccountRole role) {
		synchronized (lock) {
			// Trims notice and clazz by row count, then trims the mission table of the given role
			// by age. Roles other than teacher, parent and student skip the age pass.
			open(context, userNo, role);
			// 按记录数量删除
			releaseTable_ByCount(db, "notice", MAX_NOTICE);
			releaseTable_ByCount(db, "clazz", MAX_ClAZZ);
			// 按时间规则删除
			switch (role) {
			case teacher:
				releaseTable_ByTime(db, "teacherMission");
				break;
			case parent:
				releaseTable_ByTime(db, "parentMission");
				break;
			case student:
				releaseTable_ByTime(db, "studentMission");
				break;
			default:
				break;
			}
			close();
		}
	}

	/**
	 * 用于清理表，以Count为参考依据清理
	 * 
	 * @param db
	 * @param tableName
	 * @param maxCount
	 */
	private static void releaseTable_ByCount(SQLiteDatabase db,
			String tableName, int maxCount) {
		// Reads every _id without ORDER BY and picks the row at position count - maxCount; all
		// rows with a smaller _id are then deleted. With 130 rows and a cap of 100, position 30 is
		// the 31st row. If rows come back in ascending _id order, the 30 rows before it are
		// removed and 100 remain.
		Cursor cursor = db.query(tableName, new String[] { "_id" },
				null, null, null, null, null);
		int count = cursor.getCount();
		// At or under the cap nothing is deleted and only a log line is written.
		if (count > maxCount) {
			int deletePosition = count - maxCount;
			// moveToPosition is zero-based, so for a positive maxCount the position count -
			// maxCount is at most count - 1 and falls inside the cursor.
			if (cursor.moveToPosition(deletePosition)) {
				int delete_Id = cursor.getInt(0);
				int delectedRowCount = 0;
				String whereClause = "_id<?";
				String[] whereArgs = new String[] { String
						.valueOf(delete_Id) };
				// The delete uses strictly less than, so the row found at deletePosition is itself
				// kept.
				delectedRowCount = db.delete(tableName, whereClause,
						whereArgs);
				Log.d("DBConnecter", "db delete / releaseTable: tableName="
						+ tableName + " deletePosition=" + deletePosition
						+ " delete_Id=" + delete_Id + " delectedRowCount="
						+ delectedRowCount);
			}
		} else {
			Log.d("DBConnecter", "db delete / releaseTable: tableName="
					+ tableName + " not need detele");
		}
		cursor.close();
	}

	/**
	 * 用于清理表，以时间为参考依据清理清理
	 * 
	 * @param db
	 * @param tableName
	 */
	private static void releaseTable_ByTime(SQLiteDatabase db, String tableName) {
		// Ten days in milliseconds: 1000 * 3600 * 24 * 10 = 864,000,000, which still fits in int
		// before being widened to long.
		long deteleTime = 1000 * 3600 * 24 * 10; // 十天
		String columnName = "publishTime";
		int delectedRowCount = 0;
		// Sorting by publishTime ascending puts the oldest time on the first row and the newest on
		// the last, so one query gives both ends of the range.
		Cursor cursor = db.query(
				tableName,
				new String[] {
						"_id",
						columnName }, null, null, null, null, columnName
						+ " ASC");
		// An empty table skips the delete entirely. The log then formats the unchanged ten-day
		// length as if it were a time.
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			long min = cursor.getLong(1);
			int min_Id = cursor.getInt(0);
			cursor.moveToLast();
			long max = cursor.getLong(1);
			int max_Id = cursor.getInt(0);
			// Nothing is deleted unless the first and last publish times are more than ten days
			// apart.
			long differ = Math.abs(min - max);
			if (differ > deteleTime) {
				// 删除比最新记录早十天以上的记录
				deteleTime = (min > max ? min : max) - deteleTime;
				String whereClause = columnName + "<?";
				String[] whereArgs = new String[] { String.valueOf(deteleTime) };
				delectedRowCount = db
						.delete(tableName, whereClause, whereArgs);
				// Rows with no publishTime are dropped too, but only on a pass where the ten-day
				// spread triggered the delete. Their number is not added to the logged count.
				db.delete(tableName, columnName + " is null", null);
			}
		}
		// The formatter is used only to render the cutoff in the log message, in local time.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");
		Log.d("DBConnecter", "db delete / releaseTable: tableName=" + tableName
				+ " deleteTime=" + sdf.format(new Date(deteleTime)) + "-"
				+ deteleTime + " delectedRowCount=" + delectedRowCount);
		cursor.close();
	}

	/**
	 * 通用表插入数据测试方法
	 */
	public static void insert(Context context, String userNo, AccountRole role) {
		synchronized (lock) {
			open(context, userNo, role);
			// Writes one clazz row of fixed sample values with a random publish day. It is a plain
			// insert, so each call adds another row.
			ContentValues cv = new ContentValues();
			cv.put("pid", 1);
			cv.put("content", "哈哈哈");
			cv.put("discussCount", 5);
			cv.put("publishName", "张三");
			Calendar calendar = Calendar.getInstance();
			Random random = new Random();
			// nextInt(30) yields 0 to 29. Calendar counts months from zero, so index 5 is the
			// sixth month. A day of 0 is rolled back by the lenient calendar to the last day of
			// the month before.
			int day = random.nextInt(30);
			calendar.set(2015, 5, day, 12, 32, 22);
			cv.put("publishTime", calendar.getTimeInMillis());
			db.insert("clazz", null, cv);
			close();
		}
	}

	/**
	 * 将联系人数据插入数据库的联系人表中
	 * 
	 * @param context
	 * @param datas
	 */
	public static void insertContactsTeacher(Context context, String userNo,
			AccountRole role, List<ContactsTeacher> datas) {
		synchronized (lock) {
			open(context, userNo, role);
			// Plain inserts with no check for existing rows, so calling this twice with the same
			// list doubles the contacts. clearTeacherContacts empties the table.
			for (int i = 0; i < datas.size(); i++) {
				ContentValues values = new ContentValues();
				values.put("pid", datas.get(i).getpId());
				values.put("age", datas.get(i).getAge());
				values.put("img", datas.get(i).getImg());
				values.put("name", datas.get(i).getName());
				values.put("phone", datas.get(i).getPhone());
				values.put("sex", datas.get(i).getSexuality());
				values.put("subject", datas.get(i).getSubject());
				values.put("userNo", datas.get(i).getUserNo());
				db.insert("contactsTeacher", null, values);
			}
			close();
		}
	}

	/**
	 * 查询学生信息
	 * 
	 * @param context
	 * @param userNo
	 * @return
	 */
	public static List<ContactsStudent> query(Context context, String userNo,
			AccountRole role) {
		// Holds one ContactsStudent per row with only name, img and phone set; it is empty when
		// the table has no rows.
		List<ContactsStudent> list = new ArrayList<ContactsStudent>();
		synchronized (lock) {
			open(context, userNo, role);
			// Columns are looked up by name rather than position, so the order in the projection
			// does not matter for the reads below.
			Cursor cursor = db.query("contactsStudent", new String[] { "id",
					"name", "img", "phone" }, null, null, null, null, null);
			while (cursor.moveToNext()) {
				String name = cursor.getString(cursor.getColumnIndex("name"));
				String img = cursor.getString(cursor.getColumnIndex("img"));
				String phone = cursor
						.getString(cursor.getColumnIndex("phone"));
				ContactsStudent stu = new ContactsStudent();
				stu.setName(name);
				stu.setImg(img);
				stu.setPhone(phone);
				list.add(stu);
			}
			cursor.close();
			close();
		}
		return list;

	}

	public static ArrayList<MessageContacts> queryMessageContactsStudent(
			Context context, String userNo, AccountRole role) {
		ArrayList<MessageContacts> result = new ArrayList<MessageContacts>();
		synchronized (lock) {
			open(context, userNo, role);

			// Columns are read by position, so the projection order name, gc, img, userNo, phone
			// must match the getString indexes. gc becomes the extra name shown with the contact.
			Cursor c = db.query("contactsStudent", new String[] {
					"name", "gc", "img", "userNo", "phone" }, null, null, null,
					null, null);

			while (c.moveToNext()) {
				MessageContacts mc = new MessageContacts();
				mc.setName(c.getString(0));
				mc.setExtraName(c.getString(1));
				mc.setImgUrl(c.getString(2));
				mc.setUserNo(c.getString(3));
				mc.setPhone(c.getString(4));
				result.add(mc);
			}

			c.close();

			close();
		}
		return result;
	}

	public static ArrayList<MessageContacts> queryMessageContactsParent(
			Context context, String userNo, AccountRole role) {
		ArrayList<MessageContacts> result = new ArrayList<MessageContacts>();
		synchronized (lock) {
			open(context, userNo, role);

			// Only name, child and phone are copied out. The extra name is the child column
			// followed by the suffix, and a NULL child yields the text null before it because Java
			// string concatenation prints null that way.
			Cursor cursor = db.query("contactsFamily",
					new String[] { "name", "gc", "child", "childPid", "phone",
							"mail" }, null, null, null, null, null);

			while (cursor.moveToNext()) {
				MessageContacts mc = new MessageContacts();
				mc.setName(cursor.getString(0));
				mc.setExtraName(cursor.getString(2) + "家长");
				mc.setPhone(cursor.getString(4));
				result.add(mc);
			}
			cursor.close();
			close();
		}
		return result;
	}

	public static ArrayList<MessageContacts> queryMessageContactsTeacher(
			Context context, String userNo, AccountRole role) {
		ArrayList<MessageContacts> result = new ArrayList<MessageContacts>();
		synchronized (lock) {
			open(context, userNo, role);

			// Read by position in the order name, subject, img, userNo; the subject becomes the
			// extra name shown with each teacher.
			Cursor c = db.query("contactsTeacher", new String[] {
					"name", "subject", "img", "userNo" }, null, null, null,
					null, null);

			while (c.moveToNext()) {
				MessageContacts mc = new MessageContacts();
				mc.setName(c.getString(0));
				mc.setExtraName(c.getString(1));
				mc.setImgUrl(c.getString(2));
				mc.setUserNo(c.getString(3));
				result.add(mc);
			}
			close();
		}
		return result;
	}

	/**
	 * 学生插入联系人列表
	 * 
	 * @param context
	 * @param userNo
	 * @param list
	 */
	public static void insertContractsStu(Context context, String userNo,
			AccountRole role, List<ContactsStudent> list) {
		synchronized (lock) {
			open(context, userNo, role);
			for (int i = 0; i < list.size(); i++) {
				ContentValues cv = new ContentValues();
				cv.put("pid", list.get(i).getPid());
				cv.put("name", list.get(i).getName());
				cv.put("sex", list.get(i).getSex());
				cv.put("age", list.get(i).getAge());
				// This constant is replaced further down: ContentValues keeps the later put for
				// the same key, so gc ends up holding getGc().
				cv.put("gc", 1);
				cv.put("gcId", list.get(i).getGcId());
				cv.put("phone", list.get(i).getPhone());
				// tel is filled from getPhone() as well, so phone and tel store the same value.
				cv.put("tel", list.get(i).getPhone());
				cv.put("mail", list.get(i).getMail());
				cv.put("userNo", list.get(i).getUserNo());
				cv.put("img", list.get(i).getImg());
				cv.put("gc", list.get(i).getGc());
				db.insert("contactsStudent", null, cv);
			}
			close();
		}
	}

	/**
	 * 向表中插入家长联系人数据
	 * 
	 * @param context
	 * @param userNo
	 * @param list
	 */
	public static void insertContactsParent(Context context, String userNo,
			AccountRole role, List<ContactsParent> list) {
		synchronized (lock) {
			open(context, userNo, role);
			// Inserts only phone, name, mail, child and sex. Like the other contact inserts it
			// never updates, so repeated calls add duplicate rows.
			for (int i = 0; i < list.size(); i++) {
				ContentValues values = new ContentValues();
				values.put("phone", list.get(i).getPhone());
				values.put("name", list.get(i).getName());
				values.put("mail", list.get(i).getMail());
				values.put("child", list.get(i).getChildName());
				values.put("sex", list.get(i).getSex());
				db.insert("contactsFamily", null, values);
			}
			close();
		}
	}

	/**
	 * 清楚学生表中数据
	 * 
	 * @param context
	 * @param userNo
	 */
	public static void clearStuContracts(Context context, String userNo,
			AccountRole role) {
		synchronized (lock) {
			open(context, userNo, role);
			// 清空表格所有数据及重置_id
			db.execSQL("delete from contactsStudent");
			// Setting seq to 0 makes the next AUTOINCREMENT insert receive _id 1. The update
			// matches no row when the table has no sqlite_sequence entry yet.
			db.execSQL("update sqlite_sequence set seq=0 where name='contactsStudent'");
			close();
		}
	}

	/**
	 * 清楚家长表中原有数据
	 * 
	 * @param context
	 * @param userNo
	 */
	public static void clearParentContracts(Context context, String userNo,
			AccountRole role) {
		synchronized (lock) {
			open(context, userNo, role);
			// 清空表格所有数据及重置_id
			db.execSQL("delete from contactsFamily");
			// Same reset as for the student contacts, applied to contactsFamily.
			db.execSQL("update sqlite_sequence set seq=0 where name='contactsFamily'");
			close();
		}
	}

	/**
	 * 清楚老师表中原有数据
	 * 
	 * @param context
	 * @param userNo
	 */
	public static void clearTeacherContacts(Context context, String userNo,
			AccountRole role) {
		synchronized (lock) {
			open(context, userNo, role);
			// 清空表格所有数据及重置_id
			db.execSQL("delete from contactsTeacher");
			// Same reset as for the student contacts, applied to contactsTeacher.
			db.execSQL("update sqlite_sequence set seq=0 where name='contactsTeacher'");
			close();
		}
	}

	/**
	 * 查询与指定用户的10条消息（msgId小于id，id为0时取最新的），按时间正序返回
	 * 
	 * @param context
	 * @param userNo
	 * @param id
	 * @param oppositeNo
	 * @return
	 */
	public static LinkedList<MessageBean> queryMsgTen(Context context,
			String userNo, AccountRole role, int id, String oppositeNo) {
		// The cursor fills list newest first; newList receives the reversed copy that is returned.
		LinkedList<MessageBean> list = new LinkedList<MessageBean>();
		LinkedList<MessageBean> newList = new LinkedList<MessageBean>();
		synchronized (lock) {
			open(context, userNo, role);
			String sql;
			Cursor cursor;
			// An id of 0 requests the newest page; any other id keeps only messages whose msgId is
			// below it. Both queries sort by msgId descending and keep ten rows, so the newest ten
			// below the boundary come back.
			if (id == 0) {
				sql = "select * from message where oppositeNo=? order by msgId desc limit 10";
				cursor = db.rawQuery(sql, new String[] { oppositeNo });
			} else {
				sql = "select * from message where msgId<? and oppositeNo=? order by msgId desc limit 10";
				cursor = db.rawQuery(sql,
						new String[] { id + "", oppositeNo });
			}
			// oppositeNo is taken from the argument rather than the row; the other fields are read
			// by column name.
			while (cursor.moveToNext()) {
				MessageBean bean = new MessageBean();
				long time = cursor.getLong(cursor.getColumnIndex("time"));
				String msg = cursor.getString(cursor.getColumnIndex("msg"));
				int msgId = cursor.getInt(cursor.getColumnIndex("msgId"));

				int isSend = cursor.getInt(cursor.getColumnIndex("isSend"));
				bean.setMessage(msg);
				bean.setMsgId(msgId);
				bean.setSend(isSend);
				bean.setTime(time);
				bean.setOppositeNo(oppositeNo);
				list.add(bean);
			}
			Log.e("----------", list
					.toString());
			// Reverses newest-first rows into oldest-first order. With msgIds 1 to 25 and id 0,
			// the query returns 25 down to 16 and the result is 16 up to 25. Passing 16 next gives
			// 6 up to 15.
			for (int i = list.size() - 1; i >= 0; i--) {
				newList.add(list.get(i));
			}
			Log.e("+++++++++", newList
					.toString());
			cursor.close();
			close();
		}
		return newList;
	}

	/**
	 * 获取指定用户聊天框总数
	 * 
	 * @param context
	 * @param userNo
	 * @param oppositeNo
	 *            聊天对象
	 * @return
	 */
	public static int queryCountOfMsg(Context context, String userNo,
			AccountRole role, String oppositeNo) {
		int count;
		synchronized (lock) {
			open(context, userNo, role);

			// Counts by fetching every row for this contact and taking the cursor size.
			String sql = "select * from message where oppositeNo=?";
			Cursor cursor = db.rawQuery(sql, new String[] {oppositeNo});
			count = cursor.getCount();

			cursor.close();
			close();
		}
		Log.e("------", "***************count" + count);
		return count;
	}

	/**
	 * 获取指定用户的信息中的最大id
	 * 
	 * @param context
	 * @param userNo
	 * @return
	 */
	public static int queryLargestMsgId(Context context, String userNo,
			AccountRole role, String oppositeNo) {
		synchronized (lock) {
			open(context, userNo, role);
			// -1 is returned when there are no messages with this contact.
			int id = -1;
			String sql = "select msgId from message where oppositeNo=? order by msgId desc limit 1";
			Cursor cursor = db.rawQuery(sql, new String[] { oppositeNo });
			if (cursor.moveToNext()) {
				id = cursor.getInt(0);
			}
			cursor.close();
			close();
			return id;
		}
	}

	/**
	 * 查询与某个人的未读消息
	 * 
	 * @param context
	 * @param userNo
	 * @param role
	 * @param who
	 * @return
	 */
	public static int queryCountOfPersonalMsg(Context context, String userNo,
			AccountRole role, String who) {
		synchronized (lock) {
			open(context, userNo, role);

			// SQLite column names are not case-sensitive, so issend here is the isSend column that
			// insertMessage writes. Only rows from this contact with issend 0 and isNew 1 are
			// counted.
			String sql = "select * from message where issend = '0' and isNew = '1' and oppositeNo = ?";
			Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(who) });

			int count = cursor.getCount();

			cursor.close();
			close();

			return count;
		}
	}

	/**
	 * 查询所有未读消息
	 * 
	 * @param context
	 * @param userNo
	 * @param role
	 * @return
	 */
	public static int queryCountOfAllMsg(Context context, String userNo,
			AccountRole role) {
		synchronized (lock) {
			open(context, userNo, role);

			// Same filter as queryCountOfPersonalMsg without the contact condition, so the count
			// covers all contacts.
			String sql = "select * from message where issend='0' and isNew='1'";
			Cursor cursor = db.rawQuery(sql, null);
			Log.e("db", "cursor:" + cursor.toString());
			int count = cursor.getCount();
			Log.e("db", "conut for msg:" + count);
			cursor.close();
			close();

			return count;
		}
	}

	/**
	 * 查询某个老师的个人通知的消息
	 * 
	 * @param context
	 * @param userNo
	 * @param role
	 * @return
	 */
	public static int queryCountOfPersonalNotice(Context context,
			String userNo, AccountRole role) {
		synchronized (lock) {
			open(context, userNo, role);

			// Counts every notice still flagged new. queryNoticeAll clears this flag, so the count
			// drops to zero after a full notice read.
			String sql = "select * from notice where isNew = '1'";
			Cursor cursor = db.rawQuery(sql, null);

			int count = cursor.getCount();

			cursor.close();
			close();

			return count;
		}
	}

	/**
	 * 查询通知消息的有多少人发的（根据spokesNo来查询）
	 * 
	 * @param context
	 * @param userNo
	 * @param role
	 * @return
	 */
	public static int queryCountOfWhoSendNotice(Context context, String userNo,
			AccountRole role) {
		// HashMap keys act as a set. Each distinct spokesNo among unread notices counts once, and
		// all rows with a NULL spokesNo together count as one key. Three unread notices from A, A
		// and B give 2.
		HashMap<String, String> map = new HashMap<String, String>();
		synchronized (lock) {
			open(context, userNo, role);

			String sql = "select spokesNo from notice where isNew = '1'";
			Cursor cursor = db.rawQuery(sql, null);

			Log.e("db", "cursor of notice:" + cursor.getCount());
			while (cursor.moveToNext()) {
				String spokesNo = cursor.getString(0);
				Log.e("db", "spokesNo" + spokesNo);
				map.put(spokesNo, spokesNo);
			}
			int count = map.size();
			cursor.close();
			close();

			Log.e("db", "map of noticeSend:" + map.size());

			return count;
		}
	}

	/**
	 * 插入老师任务
	 * 
	 * @param context
	 * @param userNo
	 * @param role
	 * @param list
	 */
	public static void insertMissionTeacher(Context context, String userNo,
			AccountRole role, List<MissionTeacher> list) {
		synchronized (lock) {
			open(context, userNo, role);
			// Upsert by pid: it updates first and inserts only when no row matched, so downloading
			// the same task again refreshes it instead of duplicating it. pdate holds the publish
			// day from ConvertDate.millisToDay, which selectMissionTeacher filters on.
			for (int i = 0; i < list.size(); i++) {
				ContentValues cv = new ContentValues();
				cv.put("pid", list.get(i).getId());
				cv.put("subject", list.get(i).getSubject());
				cv.put("title", list.get(i).getTitle());
				cv.put("describe", list.get(i).getDescribe());
				cv.put("publishTime", list.get(i).getPublishTime());
				cv.put("classes", list.get(i).getClasses());
				cv.put("allCount", list.get(i).getAll());
				cv.put("done", list.get(i).getDone());
				cv.put("week", list.get(i).getWeek());
				cv.put("question", list.get(i).getQuestion());
				cv.put("pdate",
						ConvertDate.millisToDay(list.get(i).getPublishTime()));
				int c = db.update("teacherMission", cv, "pid=?",
						new String[] { String.valueOf(list.get(i).getId()) });
				if (c <= 0) {
					db.insert("teacherMission", null, cv);
				}
			}
			close();
		}
	}

	/**
	 * 查询老师任务表
	 * 
	 * @param context
	 * @param userNo
	 * @param role
	 * @return
	 */
	public static List<MissionTeacher> queryMissionTeacher(Context context,
			String userNo, AccountRole role) {
		List<MissionTeacher> list = new ArrayList<MissionTeacher>();
		synchronized (lock) {
			open(context, userNo, role);
			// Reads all rows in table order with no paging. Unlike queryMissionTeacherPage, id,
			// question and classes are not set on the returned beans.
			Cursor cursor = db.query("teacherMission", new String[] {
					"subject", "title", "describe", "publishTime", "allCount",
					"done", "week" }, null, null, null, null, null);
			while (cursor.moveToNext()) {
				String subject = cursor.getString(cursor
						.getColumnIndex("subject"));
				String title = cursor
						.getString(cursor.getColumnIndex("title"));
				String describe = cursor.getString(cursor
						.getColumnIndex("describe"));
				long publishTime = cursor.getLong(cursor
						.getColumnIndex("publishTime"));
				int allCount = cursor.getInt(cursor.getColumnIndex("allCount"));
				int done = cursor.getInt(cursor.getColumnIndex("done"));
				String week = cursor.getString(cursor.getColumnIndex("week"));
				MissionTeacher mt = new MissionTeacher();
				mt.setSubject(subject);
				mt.setTitle(title);
				mt.setDescribe(describe);
				mt.setPublishTime(publishTime);
				mt.setAll(allCount);
				mt.setDone(done);
				mt.setWeek(week);
				list.add(mt);
			}
			cursor.close();
			close();
		}
		return list;
	}

	/**
	 * 查询老师任务
	 * 
	 * @param context
	 * @param userNo
	 * @param role
	 * @param firstloadID
	 * @return
	 */
	public static LinkedList<MissionTeacher> queryMissionTeacherPage(
			Context context, String userNo, AccountRole role, String firstloadID) {
		LinkedList<MissionTeacher> list = new LinkedList<MissionTeacher>();
		synchronized (lock) {
			open(context, userNo, role);
			String sql;
			Cursor cursor;
			// The string "0" selects the ten highest pids; any other value returns the ten pids
			// just below it. With pids 1 to 30, "0" gives 30 down to 21, and "21" then gives 20
			// down to 11.
			if ("0".equals(firstloadID)) {
				sql = "select * from teacherMission order by pid desc limit 10";
				cursor = db.rawQuery(sql, null);
			} else {
				sql = "select * from teacherMission where pid<? order by pid desc limit 10";
				cursor = db.rawQuery(sql, new String[] { firstloadID });
			}
			while (cursor.moveToNext()) {
				int pid = cursor.getInt(cursor.getColumnIndex("pid"));
				String subject = cursor.getString(cursor
						.getColumnIndex("subject"));
				String title = cursor
						.getString(cursor.getColumnIndex("title"));
				String describe = cursor.getString(cursor
						.getColumnIndex("describe"));
				long publishTime = cursor.getLong(cursor
						.getColumnIndex("publishTime"));
				int allCount = cursor.getInt(cursor.getColumnIndex("allCount"));
				int done = cursor.getInt(cursor.getColumnIndex("done"));
				int question = cursor.getInt(cursor.getColumnIndex("question"));
				String week = cursor.getString(cursor.getColumnIndex("week"));
				String classes = cursor.getString(cursor
						.getColumnIndex("classes"));
				MissionTeacher mt = new MissionTeacher();
				mt.setId(pid);
				mt.setSubject(subject);
				mt.setTitle(title);
				mt.setDescribe(describe);
				mt.setPublishTime(publishTime);
				mt.setAll(allCount);
				mt.setDone(done);
				mt.setQuestion(question);
				mt.setWeek(week);
				mt.setClasses(classes);
				list.add(mt);
			}
			cursor.close();
			close();
		}
		return list;
	}

	/**
	 * 更新老师任务单条数据
	 * 
	 * @param context
	 * @param userNo
	 * @param role
	 * @param unsign
	 * @param id
	 */
	public static void updateMissionTeacher(Context context, String userNo,
			AccountRole role, int unsign, int id) {
		synchronized (lock) {
			open(context, userNo, role);
			// The done != ? guard leaves the row untouched when done already equals unsign. pid
			// and both values are bound as integers.
			String sql = "update teacherMission set done = ? where pid = ? and done != ?";
			db.execSQL(sql, new Integer[] { unsign, id, unsign });
			close();
		}
	}

	/**
	 * 插入信息
	 * 
	 * @param context
	 * @param userNo
	 * @param role
	 * @param list
	 */
	public static void insertNotice(Context context, String userNo,
			AccountRole role, LinkedList<NoticeBean> list) {
		synchronized (lock) {
			open(context, userNo, role);
			// Upsert keyed on firstId rather than _id, so a notice with a known firstId is
			// overwritten in place. isNew is a boolean, which Android stores as 1 or 0, and the
			// counting queries test it against 1.
			for (int i = 0; i < list.size(); i++) {
				ContentValues values = new ContentValues();
				values.put("content", list.get(i).getContent());
				values.put("publishTime", list.get(i).getPublishTime());
				values.put("note", list.get(i).getSpokesExtra());
				values.put("spokes", list.get(i).getSpokesName());
				values.put("spokesNo", list.get(i).getSpokesUserNo());
				values.put("sendTo", list.get(i).getSendTo());
				values.put("isNew", list.get(i).isNew());
				values.put("firstId", list.get(i).getFirstId());
				values.put("lastId", list.get(i).getLastId());
				int c = db.update("notice", values, "firstId=?",
						new String[] { String.valueOf(list.get(i).getFirstId()) });
				if (c <= 0) {
					db.insert("notice", null, values);
				}
			}
			close();
		}
	}

	public static ArrayList<NoticeBean> queryNoticeAll(Context context,
			String userNo, AccountRole role) {
		ArrayList<NoticeBean> datas = new ArrayList<NoticeBean>();
		synchronized (lock) {
			open(context, userNo, role);
			// Rows come back newest publishTime first. firstId, lastId and isNew are not read into
			// the beans.
			Cursor c = db.query("notice", new String[] { "spokesNo",
					"spokes", "note", "content", "publishTime", "sendTo" },
					null, null, null, null, "publishTime DESC");
			while (c.moveToNext()) {
				NoticeBean data = new NoticeBean();
				data.setSpokesUserNo(c.getString(0));
				data.setSpokesName(c.getString(1));
				data.setSpokesExtra(c.getString(2));
				data.setContent(c.getString(3));
				data.setPublishTime(c.getLong(4));
				data.setSendTo(c.getString(5));
				datas.add(data);
			}
			c.close();

			// 清除未读状态。
			ContentValues values = new ContentValues();
			values.put("isNew", false);
			db.update("notice", values, "isNew=?",
					new String[] { "1" });
			close();
		}
		return datas;
	}

	public static void deleteNotice(Context context, String userNo,
			AccountRole role) {
		synchronized (lock) {
			open(context, userNo, role);
			// A null where clause deletes every notice row. The _id sequence is not reset here,
			// unlike in the contact clears.
			db.delete("notice", null, null);
			close();
		}
	}

	public static void insertMessage(Context context, String userNo,
			AccountRole role, LinkedList<MessageBean> list, boolean isNew) {
		synchronized (lock) {
			open(context, userNo, role);
			// Upsert keyed on msgId. Every bean in the list receives the same isNew flag from the
			// argument, whatever the bean itself holds.
			for (int i = 0; i < list.size(); i++) {
				ContentValues values = new ContentValues();
				values.put("msgId", list.get(i).getMsgId());
				values.put("userNo", list.get(i).getUserNo());
				values.put("oppositeNo", list.get(i).getOppositeNo());
				values.put("msg", list.get(i).getMessage());
				values.put("time", list.get(i).getTime());
				values.put("isNew", isNew);
				values.put("isSend", list.get(i).isSend());

				int c = db.update("message", values, "msgId=?",
						new String[] { String.valueOf(list.get(i).getMsgId()) });
				if (c <= 0) {
					db.insert("message", null, values);
				}
			}
			close();
		}
	}

	public static ArrayList<MessageBean> queryMessageWithUserNo(
			Context context, String userNo, AccountRole role, String oppositeNo) {
		ArrayList<MessageBean> result = new ArrayList<MessageBean>();
		synchronized (lock) {
			open(context, userNo, role);
			// Returns every message with this contact in table order, with only isSend, msg and
			// time filled.
			Cursor c = db.query("message",
					new String[] { "isSend", "msg", "time" }, "oppositeNo=?",
					new String[] { oppositeNo }, null, null, null);
			while (c.moveToNext()) {
				MessageBean bean = new MessageBean();
				bean.setSend(c.getInt(0));
				bean.setMessage(c.getString(1));
				bean.setTime(c.getLong(2));
				result.add(bean);
			}
			c.close();
			close();
		}
		return result;
	}

	public static ArrayList<String> queryMessageNew(Context context,
			String userNo, AccountRole role) {
		ArrayList<String> result = new ArrayList<String>();
		synchronized (lock) {
			open(context, userNo, role);

			// Collects each contact with at least one message flagged new, once each, in the order
			// the rows come back. The contains check on the list keeps duplicates out.
			Cursor c = db.query("message",
					new String[] { "oppositeNo" }, "isNew=?",
					new String[] { "1" }, null, null, null);
			while (c.moveToNext()) {
				String s = c.getString(0);
				if (!result.contains(s)) {
					result.add(s);
				}
			}
			c.close();
			close();
		}
		return result;
	}

	public static void upDateMessageNew2Old(Context context, String userNo,
			AccountRole role, String oppositeNo) {
		synchronized (lock) {
			open(context, userNo, role);
			ContentValues values = new ContentValues();
			values.put("isNew", false);
			// Clears isNew on every message with this contact, whatever its isSend value.
			// queryMessageNew then stops listing the contact, and the unread counts for it drop to
			// zero.
			db.update("message", values, "oppositeNo=?",
					new String[] { oppositeNo });
			close();
		}
	}

	/**
	 * 删除所有消息
	 * 
	 * @param context
	 * @param userNo
	 * @param role
	 */
	public static void deleteMessage(Context context, String userNo,
			AccountRole role) {
		synchronized (lock) {
			open(context, userNo, role);

			// A null where clause removes every message for this account.
			db.delete("message", null, null);
			close();
		}
	}
	
	/**
	 * 查询从某人发来的所有消息
	 * @param context
	 * @param userNo
	 * @param role
	 * @param oppositeNo
	 * @return
	 */
	public static ArrayList<MessageBean> qureyMessageFormOpposite(Context context,
			String userNo, AccountRole role, String oppositeNo) {
		ArrayList<MessageBean> result = new ArrayList<MessageBean>();
		synchronized (lock) {
			Log.e("qurey", userNo);
			open(context, userNo, role);
			Log.e("asd", "asdwsss");
			// Same query and mapping as queryMessageWithUserNo, with extra logging of the account,
			// the row count and each bean.
			Cursor c = db.query("message",
					new String[] { "isSend", "msg", "time" }, "oppositeNo=?",
					new String[] { oppositeNo }, null, null, null);
			Log.e("asd",c.getCount()+"");
			
			while (c.moveToNext()) {
				MessageBean bean = new MessageBean();
				bean.setSend(c.getInt(0));
				bean.setMessage(c.getString(1));
				bean.setTime(c.getLong(2));
				Log.e("asdf", bean.toString());
				result.add(bean);
			}
			c.close();

			close();
		}
		return result;
	}

	/**
	 * 学生任务插入数据库
	 * 
	 * @param context
	 * @param userNo
	 * @param role
	 * @param list
	 */
	public static void insertMissionStudent(Context context, String userNo,
			AccountRole role, List<MissionStudent> list) {
		synchronized (lock) {
			open(context, userNo, role);

			// Upsert by pid, like the teacher tasks. isnew comes from the bean, and pdate from
			// ConvertDate.millisToDay for the date filter in selectMissionStudent.
			for (int i = 0; i < list.size(); i++) {
				ContentValues cv = new ContentValues();
				cv.put("pid", list.get(i).getId());
				cv.put("subject", list.get(i).getSubject());
				cv.put("subjectId", list.get(i).getSubjectId());
				cv.put("title", list.get(i).getTitle());
				cv.put("describe", list.get(i).getDescribe());
				cv.put("publishTime", list.get(i).getPublishTime());
				cv.put("done", list.get(i).getDone());
				cv.put("week", list.get(i).getWeek());
				cv.put("isnew", list.get(i).getIsNew());
				cv.put("pdate",
						ConvertDate.millisToDay(list.get(i).getPublishTime()));
				int c = db.update("studentMission", cv, "pid=?",
						new String[] { String.valueOf(list.get(i).getId()) });
				if (c <= 0) {
					db.insert("studentMission", null, cv);
				}
			}
			close();
		}
	}

	/**
	 * 查询学生任务
	 * 
	 * @param context
	 * @param userNo
	 * @param role
	 * @return
	 */
	public static int queryMissionStudent(Context context, String userNo,
			AccountRole role) {
		synchronized (lock) {
			open(context, userNo, role);
			// Counts rows by loading them all and reading the cursor size.
			String sql = "select * from studentMission";
			Cursor cursor = db.rawQuery(sql, null);
			int rowCount = cursor.getCount();
			cursor.close();
			close();
			return rowCount;
		}
	}

	/**
	 * 查询信息中lastId的最大值
	 * 
	 * @param context
	 * @param userNo
	 * @param role
	 * @return
	 */
	public static int queryNoticeLagestId(Context context, String userNo,
			AccountRole role) {
		synchronized (lock) {
			open(context, userNo, role);

			// -1 means the notice table is empty. Otherwise the largest lastId is found by sorting
			// descending and keeping one row.
			int id = -1;
			String sql = "select lastId from notice order by lastId desc limit 1";
			Cursor cursor = db.rawQuery(sql, null);
			if (cursor.moveToNext()) {
				id = cursor.getInt(0);
			}
			cursor.close();
			close();
			return id;
		}
	}

	/**
	 * 查询信息中的十条数据
	 * 
	 * @param context
	 * @param userNo
	 * @param role
	 * @param id
	 * @return
	 */
	public static LinkedList<NoticeBean> queryNoticeTen(Context context,
			String userNo, AccountRole role, int id) {
		LinkedList<NoticeBean> list = new LinkedList<NoticeBean>();
		synchronized (lock) {
			open(context, userNo, role);

			String sql;
			Cursor cursor;
			// An id of 0 gives the ten notices with the highest firstId; any other id gives the
			// ten just below it. Unlike queryMsgTen the rows are not reversed, so the list stays
			// newest first.
			if (id == 0) {
				sql = "select * from notice order by firstId desc limit 10";
				cursor = db.rawQuery(sql, null);
			} else {
				sql = "select * from notice where firstId<? order by firstId desc limit 10";
				cursor = db.rawQuery(sql, new String[] { id + "" });
			}
			while (cursor.moveToNext()) {
				long time = cursor.getLong(cursor.getColumnIndex("publishTime"));
				String content = cursor.getString(cursor
						.getColumnIndex("content"));
				String senTo = cursor.getString(cursor.getColumnIndex("sendTo"));
				int firstId = cursor.getInt(cursor.getColumnIndex("firstId"));
				int lastId = cursor.getInt(cursor.getColumnIndex("lastId"));
				String extraName = cursor.getString(cursor
						.getColumnIndex("note"));
				// spokesName and spokesUserNo are not set here; the note column becomes the spokes
				// extra.
				NoticeBean notice = new NoticeBean();
				notice.setPublishTime(time);
				notice.setContent(content);
				notice.setSendTo(senTo);
				notice.setFirstId(firstId);
				notice.setLastId(lastId);
				Log.e("-----------------firstId"
						, firstId + "");
				Log.e("-----------------lastId"
						, lastId + "");
				notice.setSpokesExtra(extraName);
				list.add(notice);
			}
			cursor.close();
			close();
		}
		return list;
	}

	/**
	 * 查询学生任务十条数据利用分页查询
	 * 
	 * @param context
	 * @param userNo
	 * @param role
	 * @param firstloadID
	 * @return
	 */
	public static LinkedList<MissionStudent> queryMissionStudentPage(
			Context context, String userNo, AccountRole role, String firstloadID) {
		LinkedList<MissionStudent> list = new LinkedList<MissionStudent>();
		synchronized (lock) {
			open(context, userNo, role);
			String sql;
			Cursor cursor;
			// Same paging rule as queryMissionTeacherPage: "0" starts from the highest pid, and
			// any other value returns the ten pids below it.
			if ("0".equals(firstloadID)) {
				sql = "select * from studentMission order by pid desc limit 10";
				cursor = db.rawQuery(sql, null);
			} else {
				sql = "select * from studentMission where pid<? order by pid desc limit 10";
				cursor = db.rawQuery(sql, new String[] { firstloadID });
			}
			while (cursor.moveToNext()) {
				int pid = cursor.getInt(cursor.getColumnIndex("pid"));
				String subject = cursor.getString(cursor
						.getColumnIndex("subject"));
				int subjectId = cursor.getInt(cursor
						.getColumnIndex("subjectId"));
				String title = cursor
						.getString(cursor.getColumnIndex("title"));
				String describe = cursor.getString(cursor
						.getColumnIndex("describe"));
				long publishTime = cursor.getLong(cursor
						.getColumnIndex("publishTime"));
				int isnew = cursor.getInt(cursor.getColumnIndex("isnew"));
				int done = cursor.getInt(cursor.getColumnIndex("done"));
				String week = cursor.getString(cursor.getColumnIndex("week"));
				MissionStudent mt = new MissionStudent();
				mt.setId(pid);
				mt.setSubject(subject);
				mt.setSubjectId(subjectId);
				mt.setTitle(title);
				mt.setDescribe(describe);
				mt.setPublishTime(publishTime);
				mt.setIsNew(isnew);
				mt.setDone(done);
				mt.setWeek(week);
				list.add(mt);
			}
			cursor.close();
			close();
		}
		return list;
	}

	/**
	 * 学生任务单条数据更新到数据库
	 * 
	 * @param context
	 * @param userNo
	 * @param role
	 * @param id
	 */
	public static void updateMissionStudent(Context context, String userNo,
			AccountRole role, int id) {
		synchronized (lock) {
			open(context, userNo, role);
			// One-way flag: only a row whose isnew is 0 is switched to 1, so repeated calls change
			// nothing further.
			String sql = "update studentMission set isnew = 1 where isnew = 0 and pid = ? ";
			db.execSQL(sql, new Integer[] { id });
			close();
		}
	}

	/**
	 * 根据科目类型和条数查询
	 * 
	 * @param context
	 * @param userNo
	 * @param role
	 * @param type
	 * @param limit
	 * @return
	 */
	public static LinkedList<MissionStudent> querySubjectStudent(
			Context context, String userNo, AccountRole role, String type,
			String limit) {
		LinkedList<MissionStudent> list = new LinkedList<MissionStudent>();
		synchronized (lock) {
			open(context, userNo, role);
			// type is matched against subjectId, and limit goes straight into the LIMIT clause, so
			// it may be a count such as "5" or an offset pair such as "10,5". Rows come newest
			// publishTime first, and subjectId is not set on the beans.
			Cursor cursor = db.query("studentMission", new String[] {
					"pid", "subject", "title", "describe", "publishTime",
					"isnew", "done", "week" }, "subjectId=?",
					new String[] { type }, null, null, "publishTime desc",
					limit);
			while (cursor.moveToNext()) {
				int pid = cursor.getInt(cursor.getColumnIndex("pid"));
				String subject = cursor.getString(cursor
						.getColumnIndex("subject"));
				String title = cursor
						.getString(cursor.getColumnIndex("title"));
				String describe = cursor.getString(cursor
						.getColumnIndex("describe"));
				long publishTime = cursor.getLong(cursor
						.getColumnIndex("publishTime"));
				int isnew = cursor.getInt(cursor.getColumnIndex("isnew"));
				int done = cursor.getInt(cursor.getColumnIndex("done"));
				String week = cursor.getString(cursor.getColumnIndex("week"));
				MissionStudent mt = new MissionStudent();
				mt.setId(pid);
				mt.setSubject(subject);
				mt.setTitle(title);
				mt.setDescribe(describe);
				mt.setPublishTime(publishTime);
				mt.setIsNew(isnew);
				mt.setDone(done);
				mt.setWeek(week);
				list.add(mt);
			}
			cursor.close();
			close();
		}
		return list;
	}

	/**
	 * 根据查询条件查询出需要的班级圈记录 查询班级圈的记录--首次打开与下拉刷新
	 * 
	 * @param context
	 * @param userNo
	 * @param role
	 * @param clazzId
	 * @param classId
	 * @param limitQuery
	 * @return
	 */
	public static ArrayList<ClazzBean> queryClazz(Context context,
			String userNo, AccountRole role, int clazzId, int classId,
			int limitQuery) {
		ArrayList<ClazzBean> result = new ArrayList<ClazzBean>();
		synchronized (lock) {
			open(context, userNo, role);
			// The clazzId argument bounds the pid column, while classId matches the clazzid
			// column. Rows are ordered newest publishTime first and limited to limitQuery rows
			// from offset 0. With clazzId 500, classId 3 and limitQuery 20, the result is up to 20
			// posts of class 3 whose pid is below 500.
			Cursor c = db.query("clazz", new String[] {
					"publishUserNo", "publishName", "publishHs",
					"pubishNameEx", "content", "picsurl", "publishTime",
					"fabulouCount", "fabulous", "discussCount", "discuss",
					"pid", "clazzid", "rTime" }, "pid<? and clazzid=?",
					new String[] { String.valueOf(clazzId),
							String.valueOf(classId) }, null, null,
					"publishTime DESC", "0," + limitQuery);
			// Values are read by position, so each index must follow the projection order. pid
			// feeds setClazzId and clazzid feeds setClassId, and the stored fabulous and discuss
			// strings are handed to the analysis methods.
			while (c.moveToNext()) {
				ClazzBean bean = new ClazzBean();
				bean.setPublishUserNo(c.getString(0));
				bean.setPublishName(c.getString(1));
				bean.setPublishImg(c.getString(2));
				bean.setPublishNameEx(c.getString(3));
				bean.setContent(c.getString(4));
				bean.setImgs(c.getString(5));
				bean.setPublishTime(c.getLong(6));
				bean.setFabulousCount(c.getInt(7));
				bean.analysisFabulous(c.getString(8));
				bean.setDissussCount(c.getInt(9));
				bean.analysisDiscusses(c.getString(10));
				bean.setClazzId(c.getInt(11));
				bean.setClassId(c.getInt(12));
				bean.setRefreshTime(c.getString(13));
				result.add(bean);
			}
			c.close();
			close();
		}
		return result;

	}

	/**
	 * 查询对应班级圈id的班级圈记录
	 * 
	 * @param context
	 * @param userNo
	 * @param role
	 * @param clazzId
	 * @return
	 */
	public static ClazzBean queryClazzFormId(Context context, String userNo,
			AccountRole role, int clazzId) {
		synchronized (lock) {
			open(context, userNo, role);
			// null is returned when no row has this pid; otherwise only the first match is used.
			ClazzBean bean = null;
			Cursor c = db.query("clazz", new String[] { "publishUserNo",
					"publishName", "publishHs", "pubishNameEx", "content",
					"picsurl", "publishTime", "fabulouCount", "fabulous",
					"discussCount", "discuss", "pid", "clazzid", "rTime" },
					"pid=?", new String[] { String.valueOf(clazzId) }, null,
					null, null);
			if (c.moveToNext()) {
				bean = new ClazzBean();
				bean.setPublishUserNo(c.getString(0));
				bean.setPublishName(c.getString(1));
				bean.setPublishImg(c.getString(2));
				bean.setPublishNameEx(c.getString(3));
				bean.setContent(c.getString(4));
				bean.setImgs(c.getString(5));
				bean.setPublishTime(c.getLong(6));
				bean.setFabulousCount(c.getInt(7));
				bean.analysisFabulous(c.getString(8));
				bean.setDissussCount(c.getInt(9));
				bean.analysisDiscusses(c.getString(10));
				bean.setClazzId(c.getInt(11));
				bean.setClassId(c.getInt(12));
				bean.setRefreshTime(c.getString(13));
			}
			c.close();
			close();
			return bean;
		}
	}

	/**
	 * 查询数组中对应班级圈id的班级圈记录
	 * 
	 * @param context
	 * @param userNo
	 * @param role
	 * @param ids
	 * @return
	 */
	public static ArrayList<ClazzBean> queryClazzFormIds(Context context,
			String userNo, AccountRole role, ArrayList<Integer> ids) {
		synchronized (lock) {
			ArrayList<ClazzBean> result = new ArrayList<ClazzBean>();
			open(context, userNo, role);
			// Runs one query per id. Ids with no row are skipped, so the result can be shorter
			// than ids, and the posts found keep the order of ids.
			for (int i = 0; i < ids.size(); i++) {
				Cursor c = db.query("clazz", new String[] {
						"publishUserNo", "publishName", "publishHs",
						"pubishNameEx", "content", "picsurl", "publishTime",
						"fabulouCount", "fabulous", "discussCount",
						"discuss", "pid", "clazzid", "rTime" }, "pid=?",
						new String[] { String.valueOf(ids.get(i)) }, null,
						null, null);
				if (c.moveToNext()) {
					ClazzBean bean = new ClazzBean();
					bean.setPublishUserNo(c.getString(0));
					bean.setPublishName(c.getString(1));
					bean.setPublishImg(c.getString(2));
					bean.setPublishNameEx(c.getString(3));
					bean.setContent(c.getString(4));
					bean.setImgs(c.getString(5));
					bean.setPublishTime(c.getLong(6));
					bean.setFabulousCount(c.getInt(7));
					bean.analysisFabulous(c.getString(8));
					bean.setDissussCount(c.getInt(9));
					bean.analysisDiscusses(c.getString(10));
					bean.setClazzId(c.getInt(11));
					bean.setClassId(c.getInt(12));
					bean.setRefreshTime(c.getString(13));
					result.add(bean);
				}
			}
			close();
			return result;
		}
	}

	/**
	 * 查询家长查询自己孩子发布的班级圈记录
	 * 
	 * @param context
	 * @param userNo
	 *            帐号
	 * @param role
	 *            帐号角色
	 * @param searchUserNo
	 *            家长要查看的孩子的userNo
	 * @param classId
	 *            班级id
	 * @param smallId
	 *            要查找比此id小的班级圈记录
	 * @return
	 */
	public static ArrayList<ClazzBean> queryClazzFromUserAndClassId(
			Context context, String userNo, AccountRole role,
			String searchUserNo, int classId, int smallId) {
		synchronized (lock) {
			ArrayList<ClazzBean> result = new ArrayList<ClazzBean>();
			open(context, userNo, role);
			// Filters on publisher, class and pid below smallId, newest pid first, ten rows at
			// most. Passing a smallId above every stored pid returns the first page.
			Cursor c = db.query("clazz", new String[] {
					"publishUserNo", "publishName", "publishHs",
					"pubishNameEx", "content", "picsurl", "publishTime",
					"fabulouCount", "fabulous", "discussCount", "discuss",
					"pid", "clazzid", "rTime" },
					"publishUserNo=? and clazzid=? and pid<?", new String[] {
							searchUserNo, String.valueOf(classId),
							String.valueOf(smallId) }, null, null, "pid DESC",
					"0,10");
			while (c.moveToNext()) {
				ClazzBean bean = new ClazzBean();
				bean.setPublishUserNo(c.getString(0));
				bean.setPublishName(c.getString(1));
				bean.setPublishImg(c.getString(2));
				bean.setPublishNameEx(c.getString(3));
				bean.setContent(c.getString(4));
				bean.setImgs(c.getString(5));
				bean.setPublishTime(c.getLong(6));
				bean.setFabulousCount(c.getInt(7));
				bean.analysisFabulous(c.getString(8));
				bean.setDissussCount(c.getInt(9));
				bean.analysisDiscusses(c.getString(10));
				bean.setClazzId(c.getInt(11));
				bean.setClassId(c.getInt(12));
				bean.setRefreshTime(c.getString(13));
				result.add(bean);
			}
			close();
			return result;
		}
	}

	/**
	 * 插入班级圈记录到数据库
	 * 
	 * @param context
	 * @param userNo
	 * @param role
	 * @param datas
	 */
	public static void insertClazz(Context context, String userNo,
			AccountRole role, List<ClazzBean> datas) {
		// Sorts the caller's list in place by ClazzBean's natural order before writing, outside
		// the lock.
		if (datas != null && datas.size() > 0) {
			Collections.sort(datas);
		}
		synchronized (lock) {
			open(context, userNo, role);
			// Upsert keyed on pid, which holds the bean's clazzId, while the clazzid column holds
			// its classId.
			for (int i = 0; i < datas.size(); i++) {
				ContentValues values = new ContentValues();
				values.put("content", datas.get(i).getContent());
				values.put("pid", datas.get(i).getClazzId());
				values.put("publishUserNo", datas.get(i).getPublishUserNo());
				values.put("publishName", datas.get(i).getPublishName());
				values.put("pubishNameEx", datas.get(i).getPublishNameEx());
				values.put("publishHs", datas.get(i).getPublishImg());
				values.put("publishTime", datas.get(i).getPublishTime());
				values.put("picsurl", datas.get(i).getImgsStr());

				values.put("discussCount", datas.get(i).getDissussCount());
				values.put("discuss", datas.get(i).getDiscussJson());

				values.put("fabulouCount", datas.get(i).getFabulousCount());
				values.put("fabulous", datas.get(i).getFabulousJson());
				values.put("clazzid", datas.get(i).getClassId());
				values.put("rTime", datas.get(i).getRefreshTime());

				int count = db
						.update("clazz", values, "pid=?",
								new String[] { String.valueOf(datas.get(i)
										.getClazzId()) });
				if (count <= 0) {
					db.insert("clazz", null, values);
				}
			}
			close();
		}
	}

	/**
	 * 新班级圈发布成功，存入数据库，以便以后再次进入加载
	 * 
	 * @param context
	 * @param userNo
	 * @param role
	 * @param datas
	 * @param clazzIds
	 * @return
	 */
	public static boolean insertClazzPublish(Context context, String userNo,
			AccountRole role, List<ClazzBean> datas, int... clazzIds) {
		boolean result = false;
		// A size mismatch returns false without opening the database. true is set only after every
		// row has been written.
		if (datas.size() == clazzIds.length) {
			// clazzIds[i] goes with the i-th bean, both in the order the classes were sent.
			synchronized (lock) {
				open(context, userNo, role);
				for (int i = 0; i < datas.size(); i++) {
					ContentValues values = new ContentValues();
					values.put("content", datas.get(i).getContent());
					values.put("pid", datas.get(i).getClazzId());
					values.put("publishUserNo", datas.get(i).getPublishUserNo());
					values.put("publishName", datas.get(i).getPublishName());
					values.put("pubishNameEx", datas.get(i).getPublishNameEx());
					values.put("publishHs", datas.get(i).getPublishImg());
					values.put("publishTime", datas.get(i).getPublishTime());
					values.put("picsurl", datas.get(i).getImgsStr());

					values.put("discussCount", datas.get(i).getDissussCount());
					values.put("discuss", datas.get(i).getDiscussJson());

					values.put("fabulouCount", datas.get(i).getFabulousCount());
					values.put("fabulous", datas.get(i).getFabulousJson());
					// Takes the class id from the argument array instead of the bean's
					// getClassId(). If two beans share a clazzId, they write the same pid row and
					// the later one wins.
					values.put("clazzid", clazzIds[i]);
					values.put("rTime", datas.get(i).getRefreshTime());
					int count = db
							.update("clazz", values, "pid=?",
									new String[] { String.valueOf(datas.get(i)
											.getClazzId()) });
					if (count <= 0) {
						db.insert("clazz", null, values);
					}
				}
				result = true;
				close();
			}
		}
		return result;
	}

	/**
	 * 更新班级圈记录信息
	 * 
	 * @param context
	 * @param userNo
	 * @param role
	 * @param data
	 */
	public static void updateClazz(Context context, String userNo,
			AccountRole role, ClazzBean data) {
		synchronized (lock) {
			open(context, userNo, role);
			// Although named update, this inserts a new row when no row with the bean's clazzId
			// exists.
			ContentValues values = new ContentValues();
			values.put("content", data.getContent());
			values.put("pid", data.getClazzId());
			values.put("publishUserNo", data.getPublishUserNo());
			values.put("publishName", data.getPublishName());
			values.put("pubishNameEx", data.getPublishNameEx());
			values.put("publishHs", data.getPublishImg());
			values.put("publishTime", data.getPublishTime());
			values.put("picsurl", data.getImgsStr());

			values.put("discussCount", data.getDissussCount());
			values.put("discuss", data.getDiscussJson());

			values.put("fabulouCount", data.getFabulousCount());
			values.put("fabulous", data.getFabulousJson());
			values.put("clazzid", data.getClassId());
			values.put("rTime", data.getRefreshTime());

			int count = db
					.update("clazz", values, "pid=?",
							new String[] { String.valueOf(data.getClazzId()) });
			if (count <= 0) {
				db.insert("clazz", null, values);
			}
			close();
		}
	}

	/**
	 * 更新班级圈记录信息--批量更新
	 * 
	 * @param context
	 * @param userNo
	 * @param role
	 * @param datas
	 */
	public static void updateClazz(Context context, String userNo,
			AccountRole role, ArrayList<ClazzBean> datas) {
		synchronized (lock) {
			open(context, userNo, role);
			// Batch form of the same upsert: one update-then-insert per bean, all inside a single
			// open and close.
			for (int i = 0; i < datas.size(); i++) {
				ContentValues values = new ContentValues();
				values.put("content", datas.get(i).getContent());
				values.put("pid", datas.get(i).getClazzId());
				values.put("publishUserNo", datas.get(i).getPublishUserNo());
				values.put("publishName", datas.get(i).getPublishName());
				values.put("pubishNameEx", datas.get(i).getPublishNameEx());
				values.put("publishHs", datas.get(i).getPublishImg());
				values.put("publishTime", datas.get(i).getPublishTime());
				values.put("picsurl", datas.get(i).getImgsStr());

				values.put("discussCount", datas.get(i).getDissussCount());
				values.put("discuss", datas.get(i).getDiscussJson());

				values.put("fabulouCount", datas.get(i).getFabulousCount());
				values.put("fabulous", datas.get(i).getFabulousJson());
				values.put("clazzid", datas.get(i).getClassId());
				values.put("rTime", datas.get(i).getRefreshTime());

				int count = db
						.update("clazz", values, "pid=?",
								new String[] { String.valueOf(datas.get(i)
										.getClazzId()) });
				if (count <= 0) {
					db.insert("clazz", null, values);
				}
			}
			close();
		}
	}

	/**
	 * 更新数据加载的参考时间
	 * 
	 * @param context
	 * @param userNo
	 * @param role
	 * @param clazzId
	 * @param refreshTime
	 */
	public static void updateClazzRefreshTime(Context context, String userNo,
			AccountRole role, int clazzId, String refreshTime) {
		synchronized (lock) {
			open(context, userNo, role);
			ContentValues contentValues = new ContentValues();
			contentValues.put("rTime", refreshTime);
			// Changes only rTime. Unlike updateClazz it never inserts, so an unknown clazzId
			// changes nothing.
			db.update("clazz", contentValues, "pid=?",
					new String[] { String.valueOf(clazzId) });
			close();
		}
	}

	/**
	 * 删除班级圈记录
	 * 
	 * @param context
	 * @param userNo
	 * @param role
	 * @param clazzId
	 */
	public static void deleteClazz(Context context, String userNo,
			AccountRole role, int clazzId) {
		synchronized (lock) {
			open(context, userNo, role);
			db.delete("clazz", "pid=?", new String[] { String
					.valueOf(clazzId) });
			close();
		}
	}

	/**
	 * 删除多条班级圈记录
	 * 
	 * @param context
	 * @param userNo
	 * @param role
	 * @param clazzIds
	 */
	public static void deleteClazz(Context context, String userNo,
			AccountRole role, List<Integer> clazzIds) {
		synchronized (lock) {
			open(context, userNo, role);
			// Deletes one pid per statement; ids with no row are simply not matched.
			for (int i = 0; i < clazzIds.size(); i++) {
				db.delete("clazz", "pid=?", new String[] { String
						.valueOf(clazzIds.get(i)) });
			}
			close();
		}
	}

	/**
	 * 删除多条班级圈记录
	 * 
	 * @param context
	 * @param userNo
	 * @param role
	 * @param clazzIds
	 */
	public static void deleteClazz(Context context, String userNo,
			AccountRole role, int... clazzIds) {
		synchronized (lock) {
			open(context, userNo, role);
			for (int i = 0; i < clazzIds.length; i++) {
				db.delete("clazz", "pid=?", new String[] { String
						.valueOf(clazzIds[i]) });
			}
			close();
		}
	}

	/**
	 * 获取消息与个人通知的总数以及是否有未读消息、未读个人通知的数据对象。
	 * 
	 * @param context
	 * @param userNo
	 * @param role
	 * @return
	 */
	public static MsgNoticeCount queryMsgNoticeCount(Context context,
			String userNo, AccountRole role) {
		MsgNoticeCount mnc = new MsgNoticeCount();
		synchronized (lock) {
			open(context, userNo, role);
			Cursor c = null;
			// message messageNew
			c = db.query("message", new String[] { "_id" }, null,
					null, null, null, null);
			mnc.setMsgCount(c.getCount());
			c = db.query("message", new String[] { "_id" }, "isNew=?",
					new String[] { "1" }, null, null, null);
			// The flag is true as soon as at least one message still has isNew set to 1.
			mnc.setHadNewMsg(c.getCount() > 0);
			// notice noticeNew
			c = db.query("notice", new String[] { "_id" }, null,
					null, null, null, null);
			mnc.setNoticeCount(c.getCount());
			c = db.query("notice", new String[] { "_id" }, "isNew=?",
					new String[] { "1" }, null, null, null);
			mnc.setHadNewNotice(c.getCount() > 0);
			c.close();
			close();
		}
		return mnc;
	}
	
	// -----------mission---------------------

	/**
	 * 家长事务记录插入数据库
	 * 
	 * @param context
	 * @param userNo
	 * @param role
	 * @param list
	 */
	public static void insertMissionPatriarch(Context context, String userNo,
			AccountRole role, List<MissionPatriarch> list) {
		synchronized (lock) {
			open(context, userNo, role);

			// Upsert by pid that also carries the parent-only columns complete, issign and
			// endtime. endtime is the column selectMissionPatriarch tests for its status filter.
			for (int i = 0; i < list.size(); i++) {
				ContentValues cv = new ContentValues();
				cv.put("pid", list.get(i).getId());
				cv.put("subject", list.get(i).getSubject());
				cv.put("subjectId", list.get(i).getSubjectId());
				cv.put("title", list.get(i).getTitle());
				cv.put("describe", list.get(i).getDescribe());
				cv.put("publishTime", list.get(i).getPublishTime());
				cv.put("done", list.get(i).getDone());
				cv.put("complete", list.get(i).getComplete());
				cv.put("week", list.get(i).getWeek());
				cv.put("isnew", list.get(i).getIsNew());
				
				cv.put("issign", list.get(i).getIsSign());
				cv.put("endtime", list.get(i).getEndTime());

				cv.put("pdate",
						ConvertDate.millisToDay(list.get(i).getPublishTime()));
				
				int c = db.update("parentMission", cv, "pid=?",
						new String[] { String.valueOf(list.get(i).getId()) });
				if (c <= 0) {
					db.insert("parentMission", null, cv);
				}
			}
			close();
		}
	}

	/**
	 * 查询家长任务十条数据利用分页查询
	 * 
	 * @param context
	 * @param userNo
	 * @param role
	 * @param firstloadID
	 * @return
	 */
	public static LinkedList<MissionPatriarch> queryMissionPatriarchPage(
			Context context, String userNo, AccountRole role, String firstloadID) {
		LinkedList<MissionPatriarch> list = new LinkedList<MissionPatriarch>();
		synchronized (lock) {
			open(context, userNo, role);
			String sql;
			Cursor cursor;
			if ("0".equals(firstloadID)) {
				sql = "select * from parentMission order by pid desc limit 10";
				cursor = db.rawQuery(sql, null);
			} else {
				sql = "select * from parentMission where pid<? order by pid desc limit 10";
				cursor = db.rawQuery(sql, new String[] { firstloadID });
			}
			while (cursor.moveToNext()) {
				int pid = cursor.getInt(cursor.getColumnIndex("pid"));
				String subject = cursor.getString(cursor
						.getColumnIndex("subject"));
				int subjectId = cursor.getInt(cursor
						.getColumnIndex("subjectId"));
				String title = cursor
						.getString(cursor.getColumnIndex("title"));
				String describe = cursor.getString(cursor
						.getColumnIndex("describe"));
				long publishTime = cursor.getLong(cursor
						.getColumnIndex("publishTime"));
				int isnew = cursor.getInt(cursor.getColumnIndex("isnew"));
				
				// issign is read as a string, while isnew, done and complete are read as ints.
				String issign = cursor.getString(cursor.getColumnIndex("issign"));
				
				int done = cursor.getInt(cursor.getColumnIndex("done"));
				int complete = cursor.getInt(cursor.getColumnIndex("complete"));
				String week = cursor.getString(cursor.getColumnIndex("week"));
				MissionPatriarch mt = new MissionPatriarch();
				mt.setId(pid);
				mt.setSubject(subject);
				mt.setSubjectId(subjectId);
				mt.setTitle(title);
				mt.setDescribe(describe);
				mt.setPublishTime(publishTime);
				mt.setIsNew(isnew);
				
				mt.setIsSign(issign);
				
				mt.setDone(done);
				mt.setComplete(complete);
				mt.setWeek(week);
				list.add(mt);
			}
			cursor.close();
			close();
		}
		return list;
	}

	/**
	 * 家长任务记录条数
	 * 
	 * @param context
	 * @param userNo
	 * @param role
	 * @return
	 */
	public static int queryMissionPatriarchCount(Context context,
			String userNo, AccountRole role) {
		synchronized (lock) {
			open(context, userNo, role);
			String sql = "select * from parentMission";
			Cursor cursor = db.rawQuery(sql, null);
			int rowCount = cursor.getCount();
			cursor.close();
			close();
			return rowCount;
		}
	}

	/**
	 * 更新家长任务的isnew
	 * 
	 * @param context
	 * @param userNo
	 * @param role
	 * @param cur
	 *            要更新的值
	 * @param id
	 * @param old
	 */
	public static void updateMissionPatriarch(Context context, String userNo,
			AccountRole role, int cur, int id, int old) {
		synchronized (lock) {
			open(context, userNo, role);
			// Compare-and-set: isnew changes from old to cur only while the row still holds old,
			// so a caller holding a stale value does not overwrite a newer one.
			String sql = "update parentMission set isnew = ? where pid = ? and isnew = ?";
			db.execSQL(sql, new Integer[] { cur, id, old });
			close();
		}
	}
	
	/**
	 * 更新家长签字状态
	 * 
	 * @param context
	 * @param userNo
	 * @param role
	 * @param cur 要更新签字为用户名
	 * @param id
	 * @param old 用户名
	 */
	public static void updateMissionSign(Context context, String userNo,
			AccountRole role, String cur, String id, String old) {
		synchronized (lock) {
			open(context, userNo, role);
			// Same compare-and-set on issign; id is bound as text and compared to pid.
			String sql = "update parentMission set issign = ? where pid = ? and issign=?";
			db.execSQL(sql, new String[] { cur, id, old });
			close();
		}
	}
	
	/**
	 * 家长点击完成任务
	 * @param context
	 * @param userNo
	 * @param role
	 * @param cur 要更新的完成时间
	 * @param id
	 * @param old 原完成时间
	 */
	public static void updateMissionFinish(Context context, String userNo,
			AccountRole role, String cur, String id, String old) {
		synchronized (lock) {
			open(context, userNo, role);
			// endtime changes from old to cur only when the stored value equals old. SQL equality
			// is never true for NULL, so a row whose endtime is NULL is left unchanged.
			String sql = "update parentMission set endtime = ? where pid = ? and endtime=? ";
			db.execSQL(sql, new String[] { cur, id, old });
			close();
		}
	}
	
	
	/**
	 * 根据id、科目类型、状态和日期进行分页查找学生任务
	 * @param context
	 * @param userNo
	 * @param role
	 * @param firstloadID
	 * @param type
	 * @param status
	 * @param pdate 
	 * @return
	 */
	public static LinkedList<MissionStudent> selectMissionStudent(
			Context context, String userNo, AccountRole role,
			String firstloadID, String type, String status, String pdate) {
		LinkedList<MissionStudent> list = new LinkedList<MissionStudent>();
		synchronized (lock) {
			open(context, userNo, role);
			String sql;
			Cursor cursor;
			// Picks one of 24 fixed queries. firstloadID "0" means the first page, otherwise pid
			// must be below it; type "0" means all subjects, otherwise subjectId must equal it;
			// pdate "0" means any day, otherwise pdate must equal it. status "0" adds no isnew
			// filter, "2" requires isnew 0, and any other value requires isnew to equal status.
			// For example, firstloadID "57", type "3", pdate "0" and status "1" select pid<57 and
			// subjectId=3 and isnew=1.
			if ("0".equals(firstloadID)) {
				if ("0".equals(type)) {
					if("0".equals(pdate)){
						if("0".equals(status)){
							sql = "select * from studentMission order by pid desc limit 10";
							cursor = db.rawQuery(sql, null);
						}else if("2".equals(status)){
							sql = "select * from studentMission where isnew=0 order by pid desc limit 10";
							cursor = db.rawQuery(sql, null);
						}else{
							sql = "select * from studentMission where isnew=? order by pid desc limit 10";
							cursor = db.rawQuery(sql, new String[] { status });
						}
						
						
					}else{
						if("0".equals(status)){
							sql = "select * from studentMission where pdate=? order by pid desc limit 10";
							cursor = db.rawQuery(sql, new String[] {pdate });
						}else if("2".equals(status)){
							sql = "select * from studentMission where pdate=? and isnew=0 order by pid desc limit 10";
							cursor = db.rawQuery(sql, new String[] {pdate });
						}else {
							sql = "select * from studentMission where pdate=? and isnew=? order by pid desc limit 10";
							cursor = db.rawQuery(sql, new String[] {pdate, status });
						}
						
					}
				} else {
					if("0".equals(pdate)){
						if("0".equals(status)){
							sql = "select * from studentMission where subjectId=? order by pid desc limit 10";
							cursor = db.rawQuery(sql, new String[] { type });
						}else if("2".equals(status)){
							sql = "select * from studentMission where subjectId=? and isnew=0 order by pid desc limit 10";
							cursor = db.rawQuery(sql, new String[] { type });
						}else{
							sql = "select * from studentMission where subjectId=? and isnew=? order by pid desc limit 10";
							cursor = db.rawQuery(sql, new String[] { type,status });
						}
						
					}else{
						if("0".equals(status)){
							sql = "select * from studentMission where subjectId=? and pdate=? order by pid desc limit 10";
							cursor = db.rawQuery(sql, new String[] { type,pdate });
						}else if("2".equals(status)){
							sql = "select * from studentMission where subjectId=? and pdate=? and isnew=0 order by pid desc limit 10";
							cursor = db.rawQuery(sql, new String[] { type,pdate });
						}else{
							sql = "select * from studentMission where subjectId=? and pdate=? and isnew=? order by pid desc limit 10";
							cursor = db.rawQuery(sql, new String[] { type,pdate,status });
						}
						
					}
				}
			} else {
				if ("0".equals(type)) {
					if("0".equals(pdate)){
						if("0".equals(status)){
							sql = "select * from studentMission where pid<? order by pid desc limit 10";
							cursor = db.rawQuery(sql, new String[] { firstloadID });
						}else if("2".equals(status)){
							sql = "select * from studentMission where pid<? and isnew=0 order by pid desc limit 10";
							cursor = db.rawQuery(sql, new String[] { firstloadID });
						}else{
							sql = "select * from studentMission where pid<? and isnew=? order by pid desc limit 10";
							cursor = db.rawQuery(sql, new String[] { firstloadID,status });
						}
						
					}else{
						if("0".equals(status)){
							sql = "select * from studentMission where pid<? and pdate=? order by pid desc limit 10";
							cursor = db.rawQuery(sql, new String[] { firstloadID,pdate});
						}else if("2".equals(status)){
							sql = "select * from studentMission where pid<? and pdate=? and isnew=0 order by pid desc limit 10";
							cursor = db.rawQuery(sql, new String[] { firstloadID,pdate});
						}else{
							sql = "select * from studentMission where pid<? and pdate=? and isnew=? order by pid desc limit 10";
							cursor = db.rawQuery(sql, new String[] { firstloadID,pdate,status});
						}
						
					}
				} else {
					if("0".equals(pdate)){
						if("0".equals(status)){
							sql = "select * from studentMission where pid<? and subjectId=? order by pid desc limit 10";
							cursor = db.rawQuery(sql, new String[] { firstloadID, type });
						}else if("2".equals(status)){
							sql = "select * from studentMission where pid<? and subjectId=? and isnew=0 order by pid desc limit 10";
							cursor = db.rawQuery(sql, new String[] { firstloadID, type });
						}else{
							sql = "select * from studentMission where pid<? and subjectId=? and isnew=? order by pid desc limit 10";
							cursor = db.rawQuery(sql, new String[] { firstloadID, type,status });
						}
						
					}else{
						if("0".equals(status)){
							sql = "select * from studentMission where pid<? and subjectId=? and pdate=? order by pid desc limit 10";
							cursor = db.rawQuery(sql, new String[] { firstloadID, type,pdate });
						}else if("2".equals(status)){
							sql = "select * from studentMission where pid<? and subjectId=? and pdate=? and isnew=0 order by pid desc limit 10";
							cursor = db.rawQuery(sql, new String[] { firstloadID, type,pdate });
						}else{
							sql = "select * from studentMission where pid<? and subjectId=? and pdate=? and isnew=? order by pid desc limit 10";
							cursor = db.rawQuery(sql, new String[] { firstloadID, type,pdate,status });
						}
						
					}
				}

			}
			// Every branch sorts by pid descending with limit 10, so the mapping below is the same
			// for all of them.
			while (cursor.moveToNext()) {
				int pid = cursor.getInt(cursor.getColumnIndex("pid"));
				String subject = cursor.getString(cursor
						.getColumnIndex("subject"));
				int subjectId = cursor.getInt(cursor
						.getColumnIndex("subjectId"));
				String title = cursor
						.getString(cursor.getColumnIndex("title"));
				String describe = cursor.getString(cursor
						.getColumnIndex("describe"));
				long publishTime = cursor.getLong(cursor
						.getColumnIndex("publishTime"));
				int isnew = cursor.getInt(cursor.getColumnIndex("isnew"));
				int done = cursor.getInt(cursor.getColumnIndex("done"));
				String week = cursor.getString(cursor.getColumnIndex("week"));
				MissionStudent mt = new MissionStudent();
				mt.setId(pid);
				mt.setSubject(subject);
				mt.setSubjectId(subjectId);
				mt.setTitle(title);
				mt.setDescribe(describe);
				mt.setPublishTime(publishTime);
				mt.setIsNew(isnew);
				mt.setDone(done);
				mt.setWeek(week);
				list.add(mt);
			}
			cursor.close();
			close();
		}
		return list;
	}
	
	/**
	 * 查询老师任务
	 * 
	 * @param context
	 * @param userNo
	 * @param role
	 * @param firstloadID
	 * @param pdate
	 * @return
	 */
	public static LinkedList<MissionTeacher> selectMissionTeacher(Context context,
			String userNo, AccountRole role, String firstloadID, String pdate) {
		LinkedList<MissionTeacher> list = new LinkedList<MissionTeacher>();
		synchronized (lock) {
			open(context, userNo, role);
			String sql;
			Cursor cursor;
			// Four branches: "0" for firstloadID drops the pid bound and "0" for pdate drops the
			// day filter. The bound arguments follow the placeholder order, which puts pdate
			// before firstloadID in the last branch.
			if ("0".equals(firstloadID)) {
				if("0".equals(pdate)){
					sql = "select * from teacherMission order by pid desc limit 10";
					cursor = db.rawQuery(sql, null);
				}else{
					sql = "select * from teacherMission where pdate=? order by pid desc limit 10";
					cursor = db.rawQuery(sql, new String[]{pdate});
				}
				
			} else {
				if("0".equals(pdate)){
					sql = "select * from teacherMission where pid<? order by pid desc limit 10";
					cursor = db.rawQuery(sql, new String[] { firstloadID });
				}else{
					sql = "select * from teacherMission where pdate=? and pid<? order by pid desc limit 10";
					cursor = db.rawQuery(sql, new String[] { pdate,firstloadID });
				}
			}
			while (cursor.moveToNext()) {
				int pid = cursor.getInt(cursor.getColumnIndex("pid"));
				String subject = cursor.getString(cursor
						.getColumnIndex("subject"));
				String title = cursor
						.getString(cursor.getColumnIndex("title"));
				String describe = cursor.getString(cursor
						.getColumnIndex("describe"));
				long publishTime = cursor.getLong(cursor
						.getColumnIndex("publishTime"));
				int allCount = cursor.getInt(cursor.getColumnIndex("allCount"));
				int done = cursor.getInt(cursor.getColumnIndex("done"));
				int question = cursor.getInt(cursor.getColumnIndex("question"));
				String week = cursor.getString(cursor.getColumnIndex("week"));
				String classes = cursor.getString(cursor
						.getColumnIndex("classes"));
				MissionTeacher mt = new MissionTeacher();
				mt.setId(pid);
				mt.setSubject(subject);
				mt.setTitle(title);
				mt.setDescribe(describe);
				mt.setPublishTime(publishTime);
				mt.setAll(allCount);
				mt.setDone(done);
				mt.setQuestion(question);
				mt.setWeek(week);
				mt.setClasses(classes);
				list.add(mt);
			}
			cursor.close();
			close();
		}
		return list;
	}
	
	/**
	 * 根据id、科目类型、状态和日期进行分页查找家长任务
	 * @param context
	 * @param userNo
	 * @param role
	 * @param firstloadID
	 * @param type
	 * @param status
	 * @param pdate
	 * @return
	 */
	public static LinkedList<MissionPatriarch> selectMissionPatriarch(
			Context context, String userNo, AccountRole role,
			String firstloadID, String type, String status,String pdate) {
		LinkedList<MissionPatriarch> list = new LinkedList<MissionPatriarch>();
		synchronized (lock) {
			open(context, userNo, role);
			String sql;
			Cursor cursor = null;
			// Uses the same 0-means-no-filter rules as selectMissionStudent, but status tests
			// endtime: "2" keeps rows whose endtime is the empty string and "1" keeps rows whose
			// endtime is not empty. A NULL endtime matches neither test.
			if ("0".equals(firstloadID)) {
				if ("0".equals(type)) {
					if("0".equals(pdate)){
						if("0".equals(status)){
							sql = "select * from parentMission order by pid desc limit 10";
							cursor = db.rawQuery(sql, null);
						}else if("2".equals(status)){
							sql = "select * from parentMission where endtime=='' order by pid desc limit 10";
							cursor = db.rawQuery(sql, null);
						}else if("1".equals(status)){
							sql = "select * from parentMission where endtime!='' order by pid desc limit 10";
							cursor = db.rawQuery(sql, null);
						}
						
					}else{
						if("0".equals(status)){
							sql = "select * from parentMission where pdate=? order by pid desc limit 10";
							cursor = db.rawQuery(sql, new String[] {pdate });
						}else if("2".equals(status)){
							sql = "select * from parentMission where pdate=? and endtime=='' order by pid desc limit 10";
							cursor = db.rawQuery(sql, new String[] {pdate });
						}else if("1".equals(status)){
							sql = "select * from parentMission where pdate=? and endtime!='' order by pid desc limit 10";
							cursor = db.rawQuery(sql, new String[] {pdate });
						}
					}
					
				} else {
					if("0".equals(pdate)){
						if("0".equals(status)){
							sql = "select * from parentMission where subjectId=? order by pid desc limit 10";
							cursor = db.rawQuery(sql, new String[] { type });
						}else if("2".equals(status)){
							sql = "select * from parentMission where subjectId=? and endtime=='' order by pid desc limit 10";
							cursor = db.rawQuery(sql, new String[] { type });
						}else if("1".equals(status)){
							sql = "select * from parentMission where subjectId=? and endtime!='' order by pid desc limit 10";
							cursor = db.rawQuery(sql, new String[] { type });
						}
					}else{
						if("0".equals(status)){
							sql = "select * from parentMission where subjectId=? and pdate=? order by pid desc limit 10";
							cursor = db.rawQuery(sql, new String[] { type,pdate });
						}else if("2".equals(status)){
							sql = "select * from parentMission where subjectId=? and pdate=? and endtime=='' order by pid desc limit 10";
							cursor = db.rawQuery(sql, new String[] { type,pdate });
						}else if("1".equals(status)){
							sql = "select * from parentMission where subjectId=? and pdate=? and endtime!='' order by pid desc limit 10";
							cursor = db.rawQuery(sql, new String[] { type,pdate });
						}
					}
				
				}
			} else {
				
				if ("0".equals(type)) {
					if("0".equals(pdate)){
						if("0".equals(status)){
							sql = "select * from parentMission where pid<? order by pid desc limit 10";
							cursor = db.rawQuery(sql, new String[] { firstloadID });
						}else if("2".equals(status)){
							sql = "select * from parentMission where pid<? and endtime=='' order by pid desc limit 10";
							cursor = db.rawQuery(sql, new String[] { firstloadID });
						}else if("1".equals(status)){
							sql = "select * from parentMission where pid<? and endtime!='' order by pid desc limit 10";
							cursor = db.rawQuery(sql, new String[] { firstloadID });
						}
					}else{
						if("0".equals(status)){
							sql = "select * from parentMission where pid<? and pdate=? order by pid desc limit 10";
							cursor = db.rawQuery(sql, new String[] { firstloadID, pdate });
						}else if("2".equals(status)){
							sql = "select * from parentMission where pid<? and pdate=? and endtime=='' order by pid desc limit 10";
							cursor = db.rawQuery(sql, new String[] { firstloadID, pdate });
						}else if("1".equals(status)){
							sql = "select * from parentMission where pid<? and pdate=? and endtime!='' order by pid desc limit 10";
							cursor = db.rawQuery(sql, new String[] { firstloadID, pdate });
						}
					}
				} else {
					if("0".equals(pdate)){
						if("0".equals(status)){
							sql = "select * from parentMission where pid<? and subjectId=? order by pid desc limit 10";
							cursor = db.rawQuery(sql, new String[] { firstloadID, type });
						}else if("2".equals(status)){
							sql = "select * from parentMission where pid<? and subjectId=? and endtime=='' order by pid desc limit 10";
							cursor = db.rawQuery(sql, new String[] { firstloadID, type });
						}else if("1".equals(status)){
							sql = "select * from parentMission where pid<? and subjectId=? and endtime!='' order by pid desc limit 10";
							cursor = db.rawQuery(sql, new String[] { firstloadID, type });
						}
					}else{
						if("0".equals(status)){
							sql = "select * from parentMission where pid<? and subjectId=? and pdate=? order by pid desc limit 10";
							cursor = db.rawQuery(sql, new String[] { firstloadID, type,pdate });
						}else if("2".equals(status)){
							sql = "select * from parentMission where pid<? and subjectId=? and pdate=? and endtime=='' order by pid desc limit 10";
							cursor = db.rawQuery(sql, new String[] { firstloadID, type,pdate });
						}else if("1".equals(status)){
							sql = "select * from parentMission where pid<? and subjectId=? and pdate=? and endtime!='' order by pid desc limit 10";
							cursor = db.rawQuery(sql, new String[] { firstloadID, type,pdate });
						}
					}
				}

			}
			while (cursor.moveToNext()) {
				int pid = cursor.getInt(cursor.getColumnIndex("pid"));
				String subject = cursor.getString(cursor
						.getColumnIndex("subject"));
				int subjectId = cursor.getInt(cursor
						.getColumnIndex("subjectId"));
				String title = cursor
						.getString(cursor.getColumnIndex("title"));
				String describe = cursor.getString(cursor
						.getColumnIndex("describe"));
				long publishTime = cursor.getLong(cursor
						.getColumnIndex("publishTime"));
				int isnew = cursor.getInt(cursor.getColumnIndex("isnew"));
				
				String issign = cursor.getString(cursor.getColumnIndex("issign"));
				
				int done = cursor.getInt(cursor.getColumnIndex("done"));
				int complete = cursor.getInt(cursor.getColumnIndex("complete"));
				String week = cursor.getString(cursor.getColumnIndex("week"));
				MissionPatriarch mt = new MissionPatriarch();
				mt.setId(pid);
				mt.setSubject(subject);
				mt.setSubjectId(subjectId);
				mt.setTitle(title);
				mt.setDescribe(describe);
				mt.setPublishTime(publishTime);
				mt.setIsNew(isnew);
				
				mt.setIsSign(issign);
				
				mt.setDone(done);
				mt.setComplete(complete);
				mt.setWeek(week);
				list.add(mt);
			}
			cursor.close();
			close();
		}
		return list;
	}
	
	/**
	 * 查询表中最小和最大的pid，以"最小,最大"的形式返回
	 * @param context
	 * @param userNo
	 * @param role
	 * @param tableName
	 * @return
	 */
	public static String refreshMission(
			Context context, String userNo, AccountRole role,String tableName) {
		String result = "0";
		synchronized (lock) {
			open(context, userNo, role);
			// Ascending pid, so the first row gives the smallest pid and the last the largest.
			// Pids 3, 9 and 40 give "3,40"; an empty table gives "0".
			String sql = "select * from "+tableName+" order by pid asc";
			// tableName is placed directly into the SQL text, so it must name a table with a pid
			// column.
			Cursor cursor =db.rawQuery(sql, null);
			// A table with a single row returns the same pid twice, such as "5,5".
			if(cursor!=null && cursor.moveToFirst()){
				
				int first =cursor.getInt(cursor.getColumnIndex("pid"));
				result=String.valueOf(first);
				cursor.moveToLast();
				int last = cursor.getInt(cursor.getColumnIndex("pid"));
				result += "," + String.valueOf(last);
			}
			cursor.close();
			close();
		}
		return result;
	}

	/**
	 * 删除任务记录
	 * 
	 * @param context
	 * @param userNo
	 * @param role
	 * @param id
	 * @param tableName
	 */
	public static void deleteMission(Context context, String userNo,
			AccountRole role, int id,String tableName) {
		synchronized (lock) {
			open(context, userNo, role);
			// tableName is placed directly into the SQL text and must name a table with a pid
			// column, such as teacherMission, studentMission or parentMission. Only id is bound.
			String sql = "delete from "+tableName+" where pid = ? ";
			db.execSQL(sql, new Integer[] { id });
			close();
		}
	}

}
