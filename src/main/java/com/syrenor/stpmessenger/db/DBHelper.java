/*
 * Creates and rebuilds the local SQLite cache for one account role. Three tables are always
 * created: posts (clazz), notices (notice) and one-to-one chat (message). The role given to the
 * constructor then adds its contact and mission tables, and unknown adds none. Column names come
 * from DBHelperInterface. SQLiteOpenHelper calls onCreate when the database file is new and
 * onUpgrade when the stored version is lower than version. onUpgrade drops the tables and calls
 * onCreate, so an upgrade discards all cached rows.
 */
package com.syrenor.stpmessenger.db;

import static android.provider.BaseColumns._ID;
import static com.syrenor.stpmessenger.db.DBHelperInterface._PUBLISHTIME;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.syrenor.stpmessenger.constant.AccountRole;
import com.syrenor.stpmessenger.db.DBHelperInterface.Clazz;
import com.syrenor.stpmessenger.db.DBHelperInterface.Contacts_Family;
import com.syrenor.stpmessenger.db.DBHelperInterface.Contacts_Student;
import com.syrenor.stpmessenger.db.DBHelperInterface.Contacts_Teacher;
import com.syrenor.stpmessenger.db.DBHelperInterface.MessageChat;
import com.syrenor.stpmessenger.db.DBHelperInterface.Notice;
import com.syrenor.stpmessenger.db.DBHelperInterface.Parent_Mission;
import com.syrenor.stpmessenger.db.DBHelperInterface.Student_Mission;
import com.syrenor.stpmessenger.db.DBHelperInterface.Teacher_Mission;

/**
 * 此为本地数据库操作类,创建各种缓存所用的数据库和表
 */
public class DBHelper extends SQLiteOpenHelper {

	/**
	 * Fixed at construction and read by both onCreate and onUpgrade, so one helper only ever
	 * builds and drops one role's tables.
	 */
	private AccountRole role;
	private final String CREATE_TABLE = "CREATE TABLE ";
	/**
	 * if exists lets onUpgrade drop a table that was never created without raising an error.
	 */
	private final String DROP_TABLE   = "DROP TABLE if exists ";
	/**
	 * Raising this number makes the next open run onUpgrade, which wipes and recreates the cache.
	 */
	private final static int version = 1;

	public DBHelper(Context context, String name, AccountRole accountRole) {
		// A null cursor factory means queries use the default cursor.
		super(context, name, null, version);
		role = accountRole;
	}

	/**
	 * Builds each table with a plain CREATE TABLE, so it must only run on a database without these
	 * tables. An existing table of the same name raises an SQLiteException.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

		// 内容圈
		String contentSQL = CREATE_TABLE + Clazz.TABLE_NAME + "("
				+ _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ Clazz.CLAZZID + " INTEGER, "
				+ Clazz.PUBLISH_USERNO + " TEXT, "
				+ Clazz.PUBLISH_NAME + " TEXT, "
				+ Clazz.PUBLISH_HS_IMG + " TEXT, "
				+ Clazz.PUBLISH_NAMEEX + " TEXT, "
				+ Clazz.CONTENT + " TEXT,"
				+ Clazz.PICS_URL + " TEXT,"
				+ Clazz.PICH_URL + " TEXT,"
				+ Clazz.PUBLISH_TIME + " long, "
				+ Clazz.FABULOUS_COUNT + " INTEGER, "
				+ Clazz.FABULOUS + " TEXT, "
				+ Clazz.DISCUSS_COUNT + " INTEGER, "
				+ Clazz.DISCUSS + " TEXT, "
				+ Clazz.CLASSID + " INTEGER, "
				+Clazz.REFRESHTIME + " TEXT"
				+ ")";
		// The pid column holds Clazz.CLAZZID, and the clazzid column holds Clazz.CLASSID, the
		// class id.
		db.execSQL(contentSQL);
		
		// 动态,公告
		String msgNoticSQL = CREATE_TABLE + Notice.TABLE_NAME + "("
				+ _ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ Notice.FIRSTID + " INTEGER,"
				+ Notice.LASTID + " INTEGER,"
				+ Notice.SPOKES_NAME + " TEXT,"
				+ Notice.SPOKES_NO + " INTEGER,"
				+ Notice.SPOKES_EXTRA + " TEXT,"
				+ _PUBLISHTIME + " long,"
				+ Notice.CONTENT + " TEXT,"
				+ Notice.SENTO + " TEXT,"
				+ Notice.ISNEW + " bool"
			    + ")";
		// The declared types long and bool contain no INT, TEXT, BLOB or REAL marker, so SQLite
		// gives them NUMERIC affinity and stores millisecond times and 0/1 flags as integers.
		db.execSQL(msgNoticSQL);
        
		// 单聊列表
		String msgChat = CREATE_TABLE + MessageChat.TABLE_NAME + "("
                + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ MessageChat.MSGID + " INTEGER,"
				+ MessageChat.ISSEND + " bool,"
				+ MessageChat.USERNO + " TEXT,"
				+ MessageChat.OPPOSITENO + " TEXT,"
				+ MessageChat.MESSAGE + " TEXT,"
				+ MessageChat.TIME + " long,"
				+ MessageChat.ISNEW + " bool"
				+ ")";
        // Each chat row stores both user numbers and an isSend flag, so all chats share this one
        // table.
        db.execSQL(msgChat);
        
		// role must not be null, because a switch on a null enum throws NullPointerException.
		// unknown creates no role tables.
		switch (role) {
		// Teachers get student and parent contact lists plus their own mission table.
		case teacher:

			// 老师通讯录 (主键列名为 id, 不是 _id)
			String contactsStudentSQL = CREATE_TABLE
					+ Contacts_Student.TABLE_NAME
					+ "(" + "id" + " INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ Contacts_Student.PID + " INTEGER, " 
					+ Contacts_Student.NAME + " TEXT, "
					+ Contacts_Student.SEXUALITY + " TEXT, "
					+ Contacts_Student.AGE + " TEXT, " 
					+ Contacts_Student.GRADE_CLASS + " TEXT,"
					+ Contacts_Student.GC_ID + " INTEGER, "
					+ Contacts_Student.PHONE + " TEXT, "
					+ Contacts_Student.TEL + " TEXT," 
					+ Contacts_Student.MAIL + " TEXT,"
					+ Contacts_Student.USERNO + " TEXT,"
					+ Contacts_Student.IMG + " TEXT"
					+ ")";
			db.execSQL(contactsStudentSQL);

			// 老师通讯录 家长列表
			String contactsFamilySQL = CREATE_TABLE
					+ Contacts_Family.TABLE_NAME + "("
					+ _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ Contacts_Family.PID + " INTEGER, "
					+ Contacts_Family.NAME + " TEXT, "
					+ Contacts_Family.SEXUALITY + " TEXT, "
					+ Contacts_Family.AGE + " INTEGER, "
					+ Contacts_Family.CHILD + " TEXT, "
					+ Contacts_Family.CHILD_PID + " INTEGER, "
					+ Contacts_Family.RELATIONSHIP + " TEXT, "
					+ Contacts_Family.GC + " TEXT, "
					+ Contacts_Family.GC_ID + " INTEGER, "
					+ Contacts_Family.PHONE + " TEXT, "
					+ Contacts_Family.TEL + " TEXT, "
					+ Contacts_Family.MAIL + " TEXT" 
					+ ")";
			db.execSQL(contactsFamilySQL);

			// 老师 作业列表
			String teacherMissionSQL = CREATE_TABLE
					+ Teacher_Mission.TABLE_NAME + "("
					+ _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ Teacher_Mission.PID + " INTEGER, "
					+ Teacher_Mission.SUBJECT + " INTEGER, "
					+ Teacher_Mission.TITLE + " TEXT, "
					+ Teacher_Mission.DESCRIBE + " TEXT, "
					+ _PUBLISHTIME + " long, " 
					+ Teacher_Mission.CLASSES + " TEXT, "
					+ Teacher_Mission.ALL + " INTEGER, "
					+ Teacher_Mission.WEEK + " TEXT, " 
					+ Teacher_Mission.PDATE + " TEXT, "
					+ Teacher_Mission.QUESTION + " INTEGER, "
					+ Teacher_Mission.DONE + " INTEGER" 
					+ ")";
			db.execSQL(teacherMissionSQL);

			break;
		// Parents and students both get a contactsTeacher table with the same column names, so
		// code that reads that table works for either role.
		case parent:
			
			// 家长 作业列表
			String parentMissionSQL = CREATE_TABLE
					+ Parent_Mission.TABLE_NAME
					+ "(" + _ID
					+ " INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ Parent_Mission.PID + " INTEGER, "
					+ Parent_Mission.SUBJECT + " TEXT, " 
					+ Parent_Mission.SUBJECTID + " INTEGER,"
					+ Parent_Mission.TITLE + " TEXT, " 
					+ Parent_Mission.DESCRIBE + " TEXT, "
					+ Parent_Mission.PUBLISHTIME + " long, "
					+ Parent_Mission.ISNEW + " integer, " 
					+ Parent_Mission.ISSIGN + " text,"
					+ Parent_Mission.DONE + " integer,"
					+ Parent_Mission.COMPLETE + " integer,"
					+ Parent_Mission.ENDTIME + " text,"
					+ Parent_Mission.WEEK + " text,"
					+ Parent_Mission.PDATE + " text"
					+ ")";
			// Parent missions add issign, complete and endtime columns that the student mission
			// table lacks.
			db.execSQL(parentMissionSQL);

			// 家长 老师列表
			String contactsTeacherSQL = CREATE_TABLE
					+ Contacts_Teacher.TABLE_NAME
					+ "(" + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ Contacts_Teacher.PID + " INTEGER, "
					+ Contacts_Teacher.NAME + " TEXT, "
					+ Contacts_Teacher.USERNO + " TEXT, " 
					+ Contacts_Teacher.IMG + " TEXT, "
					+ Contacts_Teacher.SEXUALITY + " TEXT, " 
					+ Contacts_Teacher.AGE + " inetger, "
					+ Contacts_Teacher.SUBJECT + " integer, "
					+ Contacts_Teacher.PHONE + " text" 
					+ ")";
			db.execSQL(contactsTeacherSQL);

			break;
		case student:
			
			// 学生 作业列表
			String studentMissionSQL = CREATE_TABLE
					+ Student_Mission.TABLE_NAME
					+ "(" + _ID
					+ " INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ Student_Mission.PID + " INTEGER, "
					+ Student_Mission.SUBJECT + " text, "
					+ Student_Mission.SUBJECTID + " INTEGER,"
					+ Student_Mission.TITLE + " TEXT, "
					+ Student_Mission.DESCRIBE + " TEXT, "
					+ Student_Mission.PUBLISHTIME + " long, "
					+ Student_Mission.ISNEW + " integer, " 
					+ Student_Mission.DONE + " integer,"
					+ Student_Mission.WEEK + " text,"
					+ Student_Mission.PDATE + " text"
					+ ")";
			db.execSQL(studentMissionSQL);

			// 学生 老师列表
			String contactsTeacherSQL1 = CREATE_TABLE
					+ Contacts_Teacher.TABLE_NAME
					+ "(" + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ Contacts_Student.PID + " INTEGER, " 
					+ Contacts_Student.NAME + " TEXT, "
					+ Contacts_Student.USERNO + " TEXT, " 
					+ Contacts_Student.IMG + " TEXT, "
					+ Contacts_Student.SEXUALITY + " TEXT, " 
					+ Contacts_Student.AGE + " inetger, "
					+ Contacts_Teacher.SUBJECT + " integer, " 
					+ Contacts_Student.PHONE + " text" 
					+ ")";
			// Built from Contacts_Student constants. Their values pid, name, userNo, img, sex, age
			// and phone equal the Contacts_Teacher ones, so the columns match the parent version.
			db.execSQL(contactsTeacherSQL1);

			break;
		// unknown, the only remaining role, creates no role tables.
		default:
			break;
		}
	}

	/**
	 * Drops the three shared tables and the current role's tables, then rebuilds through onCreate.
	 * The drops must come first because the CREATE TABLE statements in onCreate fail on tables
	 * that still exist.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		// 内容圈
		String contentSQL = DROP_TABLE + Clazz.TABLE_NAME;
		db.execSQL(contentSQL);

		// 动态,公告
		String msgNoticSQL = DROP_TABLE + Notice.TABLE_NAME;
		db.execSQL(msgNoticSQL);

		// 单聊列表
		String msgChat = DROP_TABLE + MessageChat.TABLE_NAME;
		db.execSQL(msgChat);
        
		// Tables that belong to a role other than the current one are not dropped here.
		switch (role) {

		case teacher:

			// 老师 作业列表
			String teacherMissionSQL = DROP_TABLE
					+ Teacher_Mission.TABLE_NAME;
			db.execSQL(teacherMissionSQL);

			// 老师 学生列表
			String contactsStudentSQL = DROP_TABLE
					+ Contacts_Student.TABLE_NAME;
			db.execSQL(contactsStudentSQL);

			// 老师 家长列表
			String contactsFamilySQL = DROP_TABLE
					+ Contacts_Family.TABLE_NAME;
			db.execSQL(contactsFamilySQL);

			break;

		case parent:

			// 家长 作业列表
			String parentMissionSQL = DROP_TABLE
					+ Parent_Mission.TABLE_NAME;
			db.execSQL(parentMissionSQL);

			// 家长 老师列表
			String contactsTeacherSQL = DROP_TABLE
					+ Contacts_Teacher.TABLE_NAME;
			db.execSQL(contactsTeacherSQL);

			break;

		case student:

			// 学生 作业列表
			String studentMissionSQL = DROP_TABLE
					+ Student_Mission.TABLE_NAME;
			db.execSQL(studentMissionSQL);

			// 学生 老师列表
			String contactsTeacherSQL1 = DROP_TABLE
					+ Contacts_Teacher.TABLE_NAME;
			db.execSQL(contactsTeacherSQL1);

			break;
		default:
			break;
		}
		// Recreates an empty schema at the new version. Rows are not carried over.
		this.onCreate(db);
	}

}
