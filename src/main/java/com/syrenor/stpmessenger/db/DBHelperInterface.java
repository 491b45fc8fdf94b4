/*
 * Defines the table and column names for the local cache, with one nested class per table, used by
 * DBHelper to build the schema. Every nested class implements BaseColumns, which adds _ID (the
 * text _id) and _COUNT. Column names are written into the database when a table is created, so
 * changing a value here without raising DBHelper's version leaves existing databases with the old
 * name.
 */
package com.syrenor.stpmessenger.db;

import android.provider.BaseColumns;

/**
 * 数据库字段名称接口类
 */
public final class DBHelperInterface {
	
	/**
	 * Shared column name for publish times.
	 */
	public static final String _PUBLISHTIME = "publishTime";

	/**内容圈数据表字段*/
	public static final class Clazz implements BaseColumns {
		
		public static final String TABLE_NAME = "clazz";

		/**
		 * CLAZZID maps to the column pid, and CLASSID below maps to clazzid, so the constant names
		 * and column names do not line up.
		 */
		public static final String CLAZZID = "pid";
		public static final String PUBLISH_USERNO = "publishUserNo";
		public static final String PUBLISH_NAME = "publishName";
		public static final String PUBLISH_HS_IMG = "publishHs";
		/**
		 * The column text is pubishNameEx. Queries must use this constant rather than retyping the
		 * name.
		 */
		public static final String PUBLISH_NAMEEX = "pubishNameEx";
		public static final String CONTENT = "content";
		public static final String PICS_URL = "picsurl";
		public static final String PICH_URL = "pichurl";
		/**
		 * Every PUBLISHTIME alias resolves to publishTime, so the same column name works across
		 * the tables that have it.
		 */
		public static final String PUBLISH_TIME = _PUBLISHTIME;
		public static final String FABULOUS_COUNT = "fabulouCount";
		public static final String FABULOUS = "fabulous";
		public static final String DISCUSS_COUNT = "discussCount";
		public static final String DISCUSS = "discuss";
		public static final String CLASSID = "clazzid";//所属班级id
		
		public static final String REFRESHTIME = "rTime";//刷新时间

	}

	/** 消息,公告列表字段 */
	public static final class Notice implements BaseColumns {

		public static final String TABLE_NAME = "notice";
		
		public static final String FIRSTID = "firstId";
		public static final String LASTID = "lastId";
		public static final String SPOKES_NAME = "spokes";
		public static final String SPOKES_NO = "spokesNo";
		public static final String SPOKES_EXTRA = "note";
		public static final String PUBLISHTIME = _PUBLISHTIME;
		public static final String CONTENT = "content";
		public static final String SENTO = "sendTo";
		/**
		 * The column is isNew here and isnew in the mission tables. SQLite matches column names
		 * case-insensitively, so both spellings reach the right column.
		 */
		public static final String ISNEW = "isNew";

	}

	/** 单聊列表字段 */
	public static final class MessageChat implements BaseColumns {
		
		/**
		 * The chat table is named message, while its text column is msg.
		 */
		public static final String TABLE_NAME = "message";
		
		public static final String MSGID = "msgId";
		public static final String ISSEND = "isSend";
		public static final String USERNO = "userNo";
		public static final String OPPOSITENO = "oppositeNo";
		public static final String MESSAGE = "msg";
		public static final String TIME = "time";
		public static final String ISNEW = "isNew";
		
	}

	/** 老师 作业列表字段 */
	public static final class Teacher_Mission implements BaseColumns {
		
		/**
		 * teacherMission is created only for the teacher role, so queries on it fail in other
		 * roles' databases.
		 */
		public static final String TABLE_NAME = "teacherMission";
		
		public static final String PID = "pid";
		public static final String SUBJECT = "subject";
		public static final String TITLE = "title";
		public static final String DESCRIBE = "describe";
		public static final String PUBLISHTIME = _PUBLISHTIME;
		public static final String CLASSES = "classes";
		public static final String ALL = "allCount";
		public static final String WEEK = "week";
		public static final String PDATE = "pdate";
		public static final String QUESTION = "question";
		public static final String DONE = "done";

	}
	
	/**老师 通讯录 所带 学生列表字段*/
	public static final class Contacts_Student implements BaseColumns {
		
		/**
		 * DBHelper creates this table with id instead of _id as its key, so the inherited _ID does
		 * not name a real column there.
		 */
		public static final String TABLE_NAME = "contactsStudent";
		
		public static final String PID = "pid";
	 	public static final String NAME = "name";
	 	public static final String SEXUALITY = "sex";
	 	public static final String AGE = "age";
	 	/**
	 	 * GRADE_CLASS and GC are both gc, so they name one column. contactsStudent is created with
	 	 * GRADE_CLASS.
	 	 */
	 	public static final String GRADE_CLASS = "gc";
	 	public static final String GC = "gc";
	 	public static final String GC_ID = "gcId";
	 	public static final String PHONE = "phone";
	 	public static final String TEL = "tel";
	 	public static final String MAIL = "mail";
	 	public static final String USERNO = "userNo";
	 	public static final String IMG = "img";

	}

	/** 老师 通讯录 家长 列表字段 */
	public static final class Contacts_Family implements BaseColumns {
		
		public static final String TABLE_NAME = "contactsFamily";
		
		public static final String PID = "pid";
	 	public static final String NAME = "name";
	 	public static final String SEXUALITY = "sex";
	 	public static final String AGE = "age";
	 	public static final String CHILD = "child";
	 	public static final String CHILD_PID = "childPid";
	 	public static final String RELATIONSHIP = "relationship";
	 	public static final String GC = "gc";
	 	public static final String GC_ID = "gcId";
	 	public static final String PHONE = "phone";
	 	public static final String TEL = "tel";
	 	public static final String MAIL = "mail";

	}

	/** 家长 作业列表字段 */
	public static final class Parent_Mission implements BaseColumns {
		
		/**
		 * Parent_Mission and Student_Mission share pid, subject, subjectId, title, describe,
		 * publishTime, isnew, done, week and pdate. Parents also have issign, complete and
		 * endtime.
		 */
		public static final String TABLE_NAME = "parentMission";
		
		public static final String PID = "pid";
		public static final String SUBJECT = "subject";
		public static final String SUBJECTID = "subjectId";
		public static final String TITLE = "title";
		public static final String DESCRIBE = "describe";
		public static final String PUBLISHTIME = _PUBLISHTIME;//发布时间
		public static final String ISNEW = "isnew";
		public static final String ISSIGN = "issign";
		public static final String DONE = "done";
		public static final String COMPLETE = "complete";
		public static final String ENDTIME = "endtime";
		public static final String WEEK = "week";
		public static final String PDATE = "pdate";

	}

	/** 家长 老师列表字段 */
	public static final class Contacts_Teacher implements BaseColumns {
		
		/**
		 * Used in both parent and student databases, built either from these columns or from
		 * Contacts_Student constants with equal values.
		 */
		public static final String TABLE_NAME = "contactsTeacher";
		
		public static final String PID = "pid";
		public static final String NAME = "name";
		public static final String USERNO = "userNo";
		public static final String IMG = "img";
		public static final String SEXUALITY = "sex";
		public static final String AGE = "age";
		public static final String SUBJECT = "subject";
		public static final String PHONE = "phone";

	}

	/** 学生 作业列表字段 */
	public static final class Student_Mission implements BaseColumns {
		
		public static final String TABLE_NAME = "studentMission";
		
		public static final String PID = "pid";
		public static final String SUBJECT = "subject";
		public static final String SUBJECTID = "subjectId";
		public static final String TITLE = "title";
		public static final String DESCRIBE = "describe";
		public static final String PUBLISHTIME = _PUBLISHTIME;//发布时间
		public static final String ISNEW = "isnew";
		public static final String DONE = "done";
		public static final String WEEK = "week";
		public static final String PDATE = "pdate";

	}

}
