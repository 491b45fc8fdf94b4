/*
 * Stores the signed-in account and app settings in two private SharedPreferences files, and reads
 * them back. SP_NAME holds the account profile, the contact-import and unread flags and the push
 * registration state. SET_NAME holds the sound, vibration and reminder switches, the user number
 * those switches belong to, and the server address and school name. update writes a whole
 * AccountInfo at login, and the many getters each read one key back with a default (null, "", 0,
 * -1 or false) when it is missing. Role and class lists pass through Convert, so they must be read
 * back with the matching decoder. The level helpers map an integral score to a level name or
 * number and draw it as icons.
 */
package com.syrenor.stpmessenger.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.syrenor.stpmessenger.R;
import com.syrenor.stpmessenger.STPMApplication;
import com.syrenor.stpmessenger.bean.AccountInfo;
import com.syrenor.stpmessenger.bean.BaseAccountInfo;
import com.syrenor.stpmessenger.bean.GC;
import com.syrenor.stpmessenger.constant.AccountRole;
import com.syrenor.stpmessenger.constant.PlatformCons;
import com.syrenor.stpmessenger.view.CheckSwitchButton;

public class AccountInfoSP {
	/**
	 * Preferences file for account data and per-account flags; clear empties this file alone.
	 */
	public final static String SP_NAME = "personalInfo";
	/**
	 * 全部账户信息
	 */
	public final static String PID = "pid";
	/**
	 * Stored as the int from Convert.role2int, not as the enum; decode with Convert.int2Role.
	 */
	public final static String ROLE = "role";
	public final static String PERNAME = "perName";
	public final static String PERNO = "perNo";
	public final static String SCHOOLNO = "schoolNo";
	public final static String USERNO = "userNo";
	public final static String PASSWORD = "password";
	public final static String NAME = "name";
	public final static String SEXUALITY = "sexuality";
	public final static String HEAD_URL = "headUrl";
	public final static String SUBJECT = "subject";
	public final static String SUBJECT_TYPE = "type";
	public final static String RELATIONSHIP = "relationship";
	public final static String RELATED_NAME = "relatedName";
	public final static String RELATED_ID = "relatedId";
	/**
	 * Holds the class list joined by Convert.gc2string, with items separated by ";"; read it back
	 * only with Convert.string2GC.
	 */
	public final static String GRADEE_CLASS = "gc";
	public final static String PHONE = "phone";
	public final static String LEVEL = "level";
	public final static String RANK = "rank";
	public final static String INTEGRAL = "integral";
	public final static String TOKEN = "token";
	public final static String STUID = "stuId";
	public final static String STUNO = "stuNo";
	public final static String CHILDRENNAME = "childrenName";

	/**
	 * The three switch keys below live in SET_NAME, not in SP_NAME, and they are not tied to any
	 * user number.
	 */
	public final static String VOICE = "voice";
	public final static String SHAKE = "shake";
	public final static String REMIND = "remind";
	/**
	 * Boolean flags recording whether push tag and alias registration went through; both read as
	 * false until they are set.
	 */
	public final static String REGISTER_TAG = "jtag";
	public final static String REGISTER_ALIAS = "jalias";
	/**
	 * Preferences file for settings that must outlive clear: the switches, their owning user
	 * number and the server settings.
	 */
	public final static String SET_NAME = "personalSet";

	// 联系人是否已入库
	public final static String STUCONTRACTSINSERTTODB = "stuContractsToDb";
	public final static String MSGSTUCONTACTSTODB = "msgStuContactsTODb";

	public final static String PARENTCONTRACTSINSERTTODB = "parentContractsToDb";
	public final static String TEACHERCONTACTSINSERTTODB = "teacherContactsToDb";
	public final static String NOTICE_ISNEW = "noticeIsNew";
	public final static String MSG_ISNEW = "msgIsNew";

	/**
	 * Server settings kept in SET_NAME; each reads back as "" until setServiceURL has run.
	 */
	public final static String SETTINGS_IP = "ip";
	public final static String SETTINGS_PCIIP = "picip";
	public final static String SETTINGS_SCHOOLNAME = "schoolName";

	/**
	 * Writes every profile field from info in one editor and commits synchronously, so the values
	 * can be read as soon as this returns. Keys that are not in this list, such as the flags and
	 * push state, keep their old values.
	 */
	public static void update(Context context, AccountInfo info) {
		long starttime = System.currentTimeMillis();
		SharedPreferences sp = context.getSharedPreferences(SP_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(PID, info.getId());
		// Convert.role2int switches on the enum, so info must carry a non-null role.
		editor.putInt(ROLE, Convert.role2int(info.getRole()));
		editor.putString(PERNAME, info.getPerName());
		editor.putInt(PERNO, info.getPerNo());
		editor.putString(SCHOOLNO, info.getSchoolNo());
		editor.putString(USERNO, info.getUserNo());
		editor.putString(PASSWORD, info.getPassWord());
		editor.putString(NAME, info.getName());
		editor.putString(SEXUALITY, info.getSexuality());
		editor.putString(HEAD_URL, info.getHeadUrl());
		editor.putString(SUBJECT, info.getSubject());
		editor.putInt(SUBJECT_TYPE, info.getType());
		editor.putString(RELATIONSHIP, info.getRelationShip());
		editor.putString(RELATED_NAME, info.getRelatedName());
		editor.putInt(RELATED_ID, info.getRelateId());
		editor.putString(GRADEE_CLASS, Convert.gc2string(info.getGcs()));
		editor.putString(PHONE, info.getPhone());
		editor.putInt(LEVEL, info.getLv());
		editor.putInt(RANK, info.getRank());
		editor.putInt(INTEGRAL, info.getInegral());
		// The token is always written as "" here, whatever info holds, so getBaseAccountInfo
		// returns "" for it after any update.
		editor.putString(TOKEN, "");
		editor.putString(STUID, info.getStuId());
		editor.putString(STUNO, info.getStuNo());
		editor.putString(CHILDRENNAME, info.getChildrenName());
		editor.commit();
		// Logs how many milliseconds the write took, measured from starttime.
		Log.e("login", "save user time=" + (System.currentTimeMillis() - starttime));
	}

	/**
	 * Records which user the SET_NAME switches belong to; getSetting compares this value with the
	 * current user.
	 */
	public static void saveUserNoToShareSet(String userNo, Context context) {
		SharedPreferences sp = context.getSharedPreferences(SET_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(USERNO, userNo);
		editor.commit();

	}

	/**
	 * Builds a short label from stored data, and only the role comes from info. A teacher gets the
	 * stored subject with a suffix, a student gets getClassAndGrade of the first stored class, and
	 * any other role, a missing value or a null info gets "".
	 */
	public static String readNameEx(Context context, BaseAccountInfo info) {
		if (info != null) {
			SharedPreferences sp = context.getSharedPreferences(SP_NAME,
					Context.MODE_PRIVATE);
			if (info.getRole() == AccountRole.teacher) {
				String subject = sp.getString(SUBJECT, null);
				if (subject != null) {
					return subject + "老师";
				} else
					return "";

			} else if (info.getRole() == AccountRole.student) {
				String classes = sp.getString(GRADEE_CLASS, null);

				if (classes != null) {
					GC[] gc = Convert.string2GC(classes);
					return gc[0].getClassAndGrade();
				}
				return "";
			}
			return "";
		}
		return "";
	}

	/**
	 * 获取发布家校圈时的用户信息
	 * 
	 * @param context
	 * @return 0:userno,1:name,2:cg,3:headUrl
	 */
	public static String[] getPublishClazzInfo(Context context) {
		// Slots are 0 user number, 1 name, 2 subject or class, 3 head URL; slot 2 stays null when
		// the role is neither teacher nor student.
		String[] info = new String[4];
		SharedPreferences sp = context.getSharedPreferences(SP_NAME,
				Context.MODE_PRIVATE);
		
		info[0] = sp.getString(USERNO, null);
		info[1] = sp.getString(NAME, "");
		// Defaults to 0, which int2Role maps to unknown, so with no stored role slot 2 stays null.
		int role = sp.getInt(ROLE, 0);
		AccountRole ar = Convert.int2Role(role);
		if (ar == AccountRole.teacher) {
			info[2] = sp.getString(SUBJECT, "");
		} else if (ar == AccountRole.student) {
			info[2] = Convert.string2GC(sp.getString(GRADEE_CLASS, ""))[0]
					.getClassAndGrade();
		}
		info[3] = sp.getString(HEAD_URL, "");
		return info;
	}

	public static String getHeadUrl(Context context) {
		SharedPreferences sp = context.getSharedPreferences(SP_NAME,
				Context.MODE_PRIVATE);
		// Prefixes the stored relative path with the site base; with no head URL stored, only the
		// base is returned.
		return PlatformCons.getDataBaseSite() + sp.getString(HEAD_URL, "");
	}

	/**
	 * Builds a light account object for session use. A missing role (-1) becomes unknown, a
	 * missing id becomes -1 and a missing password becomes "".
	 */
	public static BaseAccountInfo getBaseAccountInfo(Context context) {
		SharedPreferences sp = context.getSharedPreferences(SP_NAME,
				Context.MODE_PRIVATE);
		BaseAccountInfo info = new BaseAccountInfo(sp.getString(USERNO, null),
				Convert.int2Role(sp.getInt(ROLE, -1)), sp.getString(TOKEN,
						null));
		info.setHeadUrl(sp.getString(HEAD_URL, null));
		info.setId(sp.getInt(PID, -1));
		info.setPassWord(sp.getString(PASSWORD, ""));
		return info;
	}

	public static String getUserNo(Context context) {
		SharedPreferences sp = context.getSharedPreferences(SP_NAME,
				Context.MODE_PRIVATE);
		return sp.getString(USERNO, null);
	}

	public static int getLevel(Context context) {
		SharedPreferences sp = context.getSharedPreferences(SP_NAME,
				Context.MODE_PRIVATE);
		return sp.getInt(LEVEL, 0);
	}

	public static String getName(Context context) {
		SharedPreferences sp = context.getSharedPreferences(SP_NAME,
				Context.MODE_PRIVATE);
		return sp.getString(NAME, null);
	}

	public static String getSubject(Context context) {
		SharedPreferences sp = context.getSharedPreferences(SP_NAME,
				Context.MODE_PRIVATE);
		return sp.getString(SUBJECT, null);
	}

	/**
	 * Returns the stored int as text; it is "1" when no type was ever saved.
	 */
	public static String getSubjectType(Context context) {
		SharedPreferences sp = context.getSharedPreferences(SP_NAME,
				Context.MODE_PRIVATE);
		return String.valueOf(sp.getInt(SUBJECT_TYPE, 1));
	}

	public static String getPhone(Context context) {
		SharedPreferences sp = context.getSharedPreferences(SP_NAME,
				Context.MODE_PRIVATE);
		return sp.getString(PHONE, null);
	}

	public static int getInegral(Context context) {
		SharedPreferences sp = context.getSharedPreferences(SP_NAME,
				Context.MODE_PRIVATE);
		return sp.getInt(INTEGRAL, 0);
	}

	public static String getStuId(Context context) {
		SharedPreferences sp = context.getSharedPreferences(SP_NAME,
				Context.MODE_PRIVATE);
		return sp.getString(STUID, null);
	}

	public static String getStuNo(Context context) {
		SharedPreferences sp = context.getSharedPreferences(SP_NAME,
				Context.MODE_PRIVATE);
		return sp.getString(STUNO, null);
	}

	/**
	 * Returns the raw stored int, -1 if absent; use Convert.int2Role to get the enum.
	 */
	public static int getRole(Context context) {
		SharedPreferences sp = context.getSharedPreferences(SP_NAME,
				Context.MODE_PRIVATE);
		return sp.getInt(ROLE, -1);
	}

	public static String getChildrenName(Context context) {
		SharedPreferences sp = context.getSharedPreferences(SP_NAME,
				Context.MODE_PRIVATE);
		return sp.getString(CHILDRENNAME, null);
	}

	/**
	 * Removes every key in SP_NAME in one synchronous commit. SET_NAME is left untouched, so the
	 * switches and server settings survive a logout.
	 */
	public static void clear(Context context) {
		SharedPreferences sp = context.getSharedPreferences(SP_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.clear();
		editor.commit();
	}

	/**
	 * Returns the stored class list only when the stored user number matches baseInfo's number,
	 * ignoring case; otherwise, or when no list is stored, it returns null. This keeps one account
	 * from reading another account's classes.
	 */
	public static GC[] getGC(Context context, BaseAccountInfo baseInfo) {
		SharedPreferences sp = context.getSharedPreferences(SP_NAME,
				Context.MODE_PRIVATE);
		GC[] gcs = null;
		if (sp.getString(AccountInfoSP.USERNO, "").equalsIgnoreCase(
				baseInfo.getUserNo())) {
			String str = sp.getString(AccountInfoSP.GRADEE_CLASS, null);
			if (str != null) {
				gcs = Convert.string2GC(str);
			}
		}
		return gcs;
	}

	/**
	 * Both flags go in one commit, so a reader never sees one updated without the other.
	 */
	public static void setPushTagAndAliasStutas(Context context, boolean jTag,
			boolean jAlias) {
		SharedPreferences sp = context.getSharedPreferences(SP_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(REGISTER_TAG, jTag);
		editor.putBoolean(REGISTER_ALIAS, jAlias);
		editor.commit();
	}

	/**
	 * Index 0 is the tag flag and index 1 is the alias flag; each is false until set.
	 */
	public static boolean[] getPushTagAndAliasStutas(Context context) {
		boolean bools[] = new boolean[2];
		SharedPreferences sp = context.getSharedPreferences(SP_NAME,
				Context.MODE_PRIVATE);
		bools[0] = sp.getBoolean(REGISTER_TAG, false);
		bools[1] = sp.getBoolean(REGISTER_ALIAS, false);
		return bools;
	}

	public static String getSchoolNo(Context context) {
		SharedPreferences sp = context.getSharedPreferences(SP_NAME,
				Context.MODE_PRIVATE);
		return sp.getString(SCHOOLNO, null);
	}

	public static String getPassword(Context context) {
		SharedPreferences sp = context.getSharedPreferences(SP_NAME,
				Context.MODE_PRIVATE);
		return sp.getString(PASSWORD, null);
	}

	/**
	 * Overwrites only the password; the other profile keys stay as they are.
	 */
	public static void setPassword(Context context, String passWord) {
		SharedPreferences sp = context.getSharedPreferences(SP_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString(PASSWORD, passWord);
		edit.commit();
	}

	/**
	 * Reads the owner number written by saveUserNoToShareSet, or null if it was never saved.
	 */
	public static String getUserNoFromSet(Context context) {
		SharedPreferences sp = context.getSharedPreferences(SET_NAME,
				Context.MODE_PRIVATE);
		return sp.getString(USERNO, null);
	}

	/**
	 * The contact-import flags below each mark one contact set as stored in the local database.
	 * Each defaults to false, and because they sit in SP_NAME, clear resets them all.
	 */
	public static void setStuContractsInsertToDb(Context context, boolean onOff) {
		SharedPreferences sp = context.getSharedPreferences(SP_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(STUCONTRACTSINSERTTODB, onOff);
		editor.commit();
	}

	public static boolean getStuContractsInsertToDb(Context context) {
		SharedPreferences sp = context.getSharedPreferences(SP_NAME,
				Context.MODE_PRIVATE);
		return sp.getBoolean(STUCONTRACTSINSERTTODB, false);
	}

	public static void setMsgStuContractsInsertToDb(Context context,
			boolean onOff) {
		SharedPreferences sp = context.getSharedPreferences(SP_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(MSGSTUCONTACTSTODB, onOff);
		editor.commit();
	}

	public static boolean getMsgStuContractsInsertToDb(Context context) {
		SharedPreferences sp = context.getSharedPreferences(SP_NAME,
				Context.MODE_PRIVATE);
		return sp.getBoolean(MSGSTUCONTACTSTODB, false);
	}

	public static void setParentContractsInsertToDb(Context context,
			boolean onOff) {
		SharedPreferences sp = context.getSharedPreferences(SP_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(PARENTCONTRACTSINSERTTODB, onOff);
		editor.commit();
	}

	public static boolean getParentContractsInsertToDb(Context context) {
		SharedPreferences sp = context.getSharedPreferences(SP_NAME,
				Context.MODE_PRIVATE);
		return sp.getBoolean(PARENTCONTRACTSINSERTTODB, false);
	}

	public static void setTeacherContractsInsertToDb(Context context,
			boolean onOff) {
		SharedPreferences sp = context.getSharedPreferences(SP_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(TEACHERCONTACTSINSERTTODB, onOff);
		editor.commit();
	}

	public static boolean getTeacherContractsInsertToDb(Context context) {
		SharedPreferences sp = context.getSharedPreferences(SP_NAME,
				Context.MODE_PRIVATE);
		return sp.getBoolean(TEACHERCONTACTSINSERTTODB, false);
	}

	/**
	 * Unread markers for notices and messages; both read as false when unset or after clear.
	 */
	public static void setNoticeIsNew(Context context, boolean onOff) {
		SharedPreferences sp = context.getSharedPreferences(SP_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(NOTICE_ISNEW, onOff);
		editor.commit();
	}

	public static boolean getNoticeIsNew(Context context) {
		SharedPreferences sp = context.getSharedPreferences(SP_NAME,
				Context.MODE_PRIVATE);
		return sp.getBoolean(NOTICE_ISNEW, false);
	}

	public static void setMsgIsNew(Context context, boolean onOff) {
		SharedPreferences sp = context.getSharedPreferences(SP_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(MSG_ISNEW, onOff);
		editor.commit();
	}

	public static boolean getMsgIsNew(Context context) {
		SharedPreferences sp = context.getSharedPreferences(SP_NAME,
				Context.MODE_PRIVATE);
		return sp.getBoolean(MSG_ISNEW, false);
	}

	/**
	 * 根据积分获取等级名称
	 * 
	 * @param result
	 * @return
	 */
	public static String getlevel(int result) {
		// Maps a score to one of sixteen level names using half-open bands, where each lower bound
		// is included and each upper bound excluded; for example, 250 falls in [201, 301), the
		// third band. A negative score matches no band and returns null. The bounds must match
		// getIntLevel.
		String level = null;
		if (result >= 0 && result < 61) {
			level = "新手初级";
		} else if (result >= 61 && result < 201) {
			level = "新手中级";
		} else if (result >= 201 && result < 301) {
			level = "新手高级";
		} else if (result >= 301 && result < 601) {
			level = "高人初级";
		} else if (result >= 601 && result < 801) {
			level = "高人中级";
		} else if (result >= 801 && result < 1001) {
			level = "高人高级";
		} else if (result >= 1001 && result < 1201) {
			level = "高人特级";
		} else if (result >= 1201 && result < 2401) {
			level = "达人初级";
		} else if (result >= 2401 && result < 2701) {
			level = "达人中级";
		} else if (result >= 2701 && result < 3001) {
			level = "达人高级";
		} else if (result >= 3001 && result < 3301) {
			level = "达人特级";
		} else if (result >= 3301 && result < 6601) {
			level = "狂人初级";
		} else if (result >= 6601 && result < 7001) {
			level = "狂人中级";
		} else if (result >= 7001 && result < 7401) {
			level = "狂人高级";
		} else if (result >= 7401 && result < 7801) {
			level = "狂人特级";
		} else if (result >= 7801) {
			level = "神人";
		}
		return level;
	}

	/**
	 * 根据积分获取等级数值
	 * 
	 * @param result
	 * @return
	 */
	public static int getIntLevel(int result) {
		// Same bands as getlevel, numbered 1 to 16: 250 gives 3, 1500 gives 8 and 7801 or more
		// gives 16. A negative score gives -1.
		int level = -1;
		if (result >= 0 && result < 61) {
			level = 1;
		} else if (result >= 61 && result < 201) {
			level = 2;
		} else if (result >= 201 && result < 301) {
			level = 3;
		} else if (result >= 301 && result < 601) {
			level = 4;
		} else if (result >= 601 && result < 801) {
			level = 5;
		} else if (result >= 801 && result < 1001) {
			level = 6;
		} else if (result >= 1001 && result < 1201) {
			level = 7;
		} else if (result >= 1201 && result < 2401) {
			level = 8;
		} else if (result >= 2401 && result < 2701) {
			level = 9;
		} else if (result >= 2701 && result < 3001) {
			level = 10;
		} else if (result >= 3001 && result < 3301) {
			level = 11;
		} else if (result >= 3301 && result < 6601) {
			level = 12;
		} else if (result >= 6601 && result < 7001) {
			level = 13;
		} else if (result >= 7001 && result < 7401) {
			level = 14;
		} else if (result >= 7401 && result < 7801) {
			level = 15;
		} else if (result >= 7801) {
			level = 16;
		}
		return level;
	}

	/**
	 * 显示等级图标
	 * 
	 * @param result
	 */
	public static void toStar(int result, LinearLayout layoutImage,
			Context context) {
		// Draws the level as icons: level / 4 moons followed by level % 4 stars. For example, 250
		// gives level 3, which is 0 moons and 3 stars, and 1500 gives level 8, which is 2 moons
		// and no stars.
		int score = getIntLevel(result);
		int x;
		int y;
		// Empties the layout first so that repeated calls replace the icons instead of adding
		// more.
		layoutImage.removeAllViews();
		x = score / 4;
		y = score % 4;
		Log.e("TAG", score + "score" + x + "x" + y + "y");
		// x stays below 4 for levels up to 15; level 16 gives x = 4 and shows a single sun
		// instead. A negative score gives level -1, so x = 0 and y = -1, and no icon is added.
		if (x < 4) {
			for (int i = 0; i < x; i++) {
				LinearLayout.LayoutParams LParams1 = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.MATCH_PARENT);
				ImageView imageMoon = new ImageView(context);
				imageMoon.setImageResource(R.drawable.moon);
				layoutImage.addView(imageMoon, LParams1);

			}
			for (int j = 0; j < y; j++) {
				LinearLayout.LayoutParams LParams1 = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.MATCH_PARENT);
				ImageView imageStar = new ImageView(context);
				imageStar.setImageResource(R.drawable.star_level);
				// Index x + j places each star after the x moons already added.
				layoutImage.addView(imageStar, x + j, LParams1);
			}
		} else {
			LinearLayout.LayoutParams LParams1 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			ImageView imageSun = new ImageView(context);
			imageSun.setImageResource(R.drawable.sunshine);
			layoutImage.addView(imageSun, LParams1);
		}

	}

	/**
	 * 更新积分值
	 * 
	 * @param context
	 */
	public static void updateIntegral(Context context, int integral) {
		// Updates only the integral key; the stored LEVEL value is not recomputed here.
		SharedPreferences sp = context.getSharedPreferences(SP_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(INTEGRAL, integral);
		editor.commit();
		
	}

	/**
	 * Each switch setter writes one key in SET_NAME and commits right away. getSetting honours the
	 * value only while saveUserNoToShareSet holds the current user's number.
	 */
	public static void voiceSet(Context context, boolean b) {
		SharedPreferences sp = context.getSharedPreferences(SET_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(VOICE, b);
		editor.commit();
	}

	public static void shakeSet(Context context, boolean b) {
		SharedPreferences sp = context.getSharedPreferences(SET_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(SHAKE, b);
		editor.commit();
	}

	public static void reMindSet(Context context, boolean b) {
		SharedPreferences sp = context.getSharedPreferences(SET_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(REMIND, b);
		editor.commit();
	}

	public static boolean[] getSetting(Context context) {
		SharedPreferences sp = context.getSharedPreferences(SET_NAME,
				Context.MODE_PRIVATE);
		// When the saved owner matches, a missing key still defaults to true, so every switch
		// starts on.
		boolean[] valueArr = new boolean[3];// 0:voice软件声音,1:shake软件震动,2:remind信息提醒
		// Stored switches count only when the current user number equals the one saved by
		// saveUserNoToShareSet (when a switch is set and at log out). The switch keys are not per
		// user, so a different user gets all three on instead of the previous user's choices.
		if (STPMApplication.pInfo.getUserNo()!=null && STPMApplication.pInfo.getUserNo().equals(getUserNoFromSet(context))) {
			valueArr[0] = sp.getBoolean(VOICE, true);
			valueArr[1] = sp.getBoolean(SHAKE, true);
			valueArr[2] = sp.getBoolean(REMIND, true);
		} else {

			valueArr[0] = valueArr[1] = valueArr[2] = true;
		}
		return valueArr;

	}

	public static void initSwitchBtn(CheckSwitchButton b1,
			CheckSwitchButton b2, CheckSwitchButton b3, Context context) {
		// 0:voice,1:shake,2:remind
		boolean[] arr = getSetting(context);
		// Each button is set in both branches, so a button left checked from earlier is also reset
		// to match the stored state.
		if (arr[0]) {
			b1.setChecked(true);
		} else {
			b1.setChecked(false);
		}

		if (arr[1]) {
			b2.setChecked(true);
		} else {
			b2.setChecked(false);
		}

		if (arr[2]) {
			b3.setChecked(true);
		} else {
			b3.setChecked(false);
		}

	}

	/**
	 * Stores the address, the picture address and the school name together in SET_NAME, so they
	 * survive clear.
	 */
	public static void setServiceURL(Context context, String ip,
			String picIp, String schoolName) {
		SharedPreferences sp = context.getSharedPreferences(SET_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(SETTINGS_IP, ip);
		editor.putString(SETTINGS_PCIIP, picIp);
		editor.putString(SETTINGS_SCHOOLNAME, schoolName);
		editor.commit();
	}

	/**
	 * Returns only the two addresses; getServiceName reads the school name separately. Missing
	 * values come back as "".
	 */
	public static String[] getServiceURl(Context context) {
		String[] valueArr = new String[2];// 0:ip,1:picIp
		SharedPreferences sp = context.getSharedPreferences(SET_NAME,
				Context.MODE_PRIVATE);
		valueArr[0] = sp.getString(SETTINGS_IP, "");
		valueArr[1] = sp.getString(SETTINGS_PCIIP, "");
		return valueArr;
	}

	public static String getServiceIp(Context context) {
		SharedPreferences sp = context.getSharedPreferences(SET_NAME,
				Context.MODE_PRIVATE);
		return sp.getString(SETTINGS_IP, "");
	}

	public static String getServicePicip(Context context) {
		SharedPreferences sp = context.getSharedPreferences(SET_NAME,
				Context.MODE_PRIVATE);
		return sp.getString(SETTINGS_PCIIP, "");
	}

	public static String getServiceName(Context context) {
		SharedPreferences sp = context.getSharedPreferences(SET_NAME,
				Context.MODE_PRIVATE);
		return sp.getString(SETTINGS_SCHOOLNAME, "");
	}
	
	
}
