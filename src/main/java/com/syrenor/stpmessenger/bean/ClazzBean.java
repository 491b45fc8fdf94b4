/*
 * Models one post in a class group together with its replies and likes. A post is built from a
 * server JSON object, with the publisher either read from that object or taken from arguments. Its
 * reply and like lists can be flattened to compact JSON strings with short keys and rebuilt from
 * them by the analysis methods. Like toggling, merging and adding adjust fabulousCount and
 * dissussCount alongside the lists, and compareTo orders posts by descending clazzId.
 */
package com.syrenor.stpmessenger.bean;

import android.text.TextUtils;

import com.syrenor.stpmessenger.STPMApplication;
import com.syrenor.stpmessenger.constant.PlatformCons;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class ClazzBean implements Comparable<ClazzBean>, Serializable {

	/**
	 * clazzId is read from the post's JSON. classId is supplied by the caller instead.
	 */
	private int clazzId;
	private int classId;
	private String publishName;
	private String publishNameEx; // 教师发教室那那的发的是职位
	private String publishUserNo;

	private String publishImg; // 发布者的头像
	private String[] imgs;
	/**
	 * Milliseconds since the epoch, parsed from the server's "strtime" text.
	 */
	private long publishTime;
	private String content;
	private int fabulousCount;
	/**
	 * This starts as the server's discuss_count, so it can differ from discusses.size() until
	 * addDisuss resets it to the list length.
	 */
	private int dissussCount;
	private String refreshTime;
	private ArrayList<Discuss> discusses;
	private ArrayList<FaublousBean> fabulous; // 点赞的人的列表

	/**
	 * imgs stays null here until one of the setImgs overloads runs, and getImgsStr reads
	 * imgs.length.
	 */
	public ClazzBean() {
		discusses = new ArrayList<Discuss>();
		fabulous = new ArrayList<FaublousBean>();
	}

	/**
	 * 根据服务器返回的json构造
	 * 
	 * @param o
	 *            server返回的json
	 * @param classId
	 *            班组id
	 * @param refreshTime
	 *            刷新时间
	 */
	public ClazzBean(JSONObject o, int classId, String refreshTime)
			throws JSONException {
		// getString and getInt throw JSONException when a key is missing, so every key read in
		// this constructor is required and a failure aborts construction.
		this.content = o.getString("content");
		this.setPublishTime(o.getString("strtime"));
		this.clazzId = o.getInt("clazzId");
		this.dissussCount = o.getInt("discuss_count");
		this.fabulousCount = o.getInt("fabulous_count");
		this.publishName = o.getString("name");
		this.publishImg = o.getString("img");
		this.publishNameEx = o.getString("name_ex");
		this.publishUserNo = o.getString("userNo");
		this.refreshTime = refreshTime;

		this.discusses = new ArrayList<Discuss>();
		this.fabulous = new ArrayList<FaublousBean>();

		JSONArray array = o.getJSONArray("disscuss_content");
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.getJSONObject(i);
			Discuss discuss = new Discuss();
			discuss.setByReplyName(item.getString("by_reply_name"));
			discuss.setByReplyNo(item.getString("by_reply_no"));
			discuss.setReplyName(item.getString("reply_name"));
			discuss.setReplyNo(item.getString("reply_no"));
			discuss.setReplyComment(item.getString("reply_comment"));
			discuss.setTime(item.getString("replytime"));
			discuss.setReplyId(item.getLong("replyid"));

			// Replies are deduplicated by replyId with a linear scan. For example, two items with
			// replyid 7 keep only the first.
			boolean had = false;

			for (int j = 0; j < discusses.size(); j++) {
				if (discusses.get(j).getReplyId() == discuss.getReplyId()) {
					had = true;
					break;
				}
			}
			if (!had) {
				discusses.add(discuss);
			}

		}

		JSONArray arrayfn = o.getJSONArray("dianzan");
		JSONArray arrayfno = o.getJSONArray("dianzanNo");

		// When dianzan and dianzanNo have equal lengths, they are paired by index as name and user
		// number. Otherwise each dianzan entry is taken as a user number with no name. For
		// example, 3 names and 2 numbers produce three beans whose names stay unset.
		if (arrayfno.length() == arrayfn.length()) {
			for (int i = 0; i < arrayfn.length(); i++) {
				FaublousBean f = new FaublousBean();
				f.setName(arrayfn.getString(i));
				f.setUserNo(arrayfno.getString(i));
				this.fabulous.add(f);
			}
		} else {
			for (int i = 0; i < arrayfn.length(); i++) {
				FaublousBean f = new FaublousBean();
				f.setUserNo(arrayfn.getString(i));
				this.fabulous.add(f);
			}
		}

		array = o.getJSONArray("image_path");

		// The array is sized to exactly the number of image_path entries, so an empty JSON array
		// gives an empty array, not null.
		imgs = new String[array.length()];

		for (int i = 0; i < array.length(); i++) {
			imgs[i] = array.getString(i);
		}

		this.classId = classId;
	}

	/**
	 * The publisher fields come from the arguments, and the JSON keys name, img, name_ex and
	 * userNo are not read. Unlike the other constructor, this one does not deduplicate replies by
	 * replyId.
	 */
	public ClazzBean(JSONObject o, int classId, String refreshTime,
			String headurl, String userNo, String name, String nameEx)
			throws JSONException {
		this.content = o.getString("content");
		this.setPublishTime(o.getString("strtime"));
		this.clazzId = o.getInt("clazzId");
		this.dissussCount = o.getInt("discuss_count");
		this.fabulousCount = o.getInt("fabulous_count");
		this.publishName = name;
		this.publishImg = headurl;
		this.publishNameEx = nameEx;
		this.publishUserNo = userNo;
		this.refreshTime = refreshTime;

		this.discusses = new ArrayList<Discuss>();
		this.fabulous = new ArrayList<FaublousBean>();

		JSONArray array = o.getJSONArray("disscuss_content");
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.getJSONObject(i);
			Discuss discuss = new Discuss();
			discuss.setByReplyName(item.getString("by_reply_name"));
			discuss.setByReplyNo(item.getString("by_reply_no"));
			discuss.setReplyName(item.getString("reply_name"));
			discuss.setReplyNo(item.getString("reply_no"));
			discuss.setReplyComment(item.getString("reply_comment"));
			discuss.setTime(item.getString("replytime"));
			discuss.setReplyId(item.getLong("replyid"));
			discusses.add(discuss);
		}

		JSONArray arrayfn = o.getJSONArray("dianzan");
		JSONArray arrayfno = o.getJSONArray("dianzanNo");

		if (arrayfno.length() == arrayfn.length()) {
			for (int i = 0; i < arrayfn.length(); i++) {
				FaublousBean f = new FaublousBean();
				f.setName(arrayfn.getString(i));
				f.setUserNo(arrayfno.getString(i));
				this.fabulous.add(f);
			}
		} else {
			for (int i = 0; i < arrayfn.length(); i++) {
				FaublousBean f = new FaublousBean();
				f.setUserNo(arrayfn.getString(i));
				this.fabulous.add(f);
			}
		}

		array = o.getJSONArray("image_path");

		imgs = new String[array.length()];

		for (int i = 0; i < array.length(); i++) {
			imgs[i] = array.getString(i);
		}

		this.classId = classId;
	}

	public void setClassId(int classId) {
		this.classId = classId;
	}

	public int getClassId() {
		return classId;
	}

	/**
	 * Returns "" for a null or empty list. Otherwise it writes {"item":[...]} with the short keys
	 * brn, brno, rn, rno, rc, t and i, replacing null strings with "". analysisDiscusses reads
	 * this same shape back.
	 */
	public String getDiscussJson() {

		if (this.discusses == null || this.discusses.size() == 0) {
			return "";
		}

		JSONStringer s = new JSONStringer();
		try {
			s.object();
			s.key("item").array();

			for (int i = 0; i < this.discusses.size(); i++) {
				s.object().key("brn")
						.value(this.discusses.get(i).getByReplyName() == null ? ""
								: this.discusses.get(i).getByReplyName())
						.key("brno")
						.value(this.discusses.get(i).getByReplyNo() == null ? ""
								: this.discusses.get(i).getByReplyNo())
						.key("rn")
						.value(this.discusses.get(i).getReplyName() == null ? ""
								: this.discusses.get(i).getReplyName())
						.key("rno")
						.value(this.discusses.get(i).getReplyNo() == null ? ""
								: this.discusses.get(i).getReplyNo())
						.key("rc")
						.value(this.discusses.get(i).getReplyComment() == null ? ""
								: this.discusses.get(i).getReplyComment())
						.key("t").value(this.discusses.get(i).getTime())
						.key("i").value(this.discusses.get(i).getReplyId())
						.endObject();
			}

			s.endArray().endObject();
		} catch (JSONException e) {
			e.printStackTrace();
			// A serialisation failure also yields "", so callers cannot tell it apart from an
			// empty list.
			return "";
		}

		return s.toString();
	}

	public void analysisDiscusses(String str) {
		// The list is reset before parsing. An empty input therefore leaves no replies, and a
		// parse error keeps only the items read before the bad one.
		if (this.discusses == null) {
			this.discusses = new ArrayList<Discuss>();
		} else {
			this.discusses.clear();
		}

		if (TextUtils.isEmpty(str)) {
			return;
		}

		try {
			JSONObject json = new JSONObject(str);
			JSONArray array = json.getJSONArray("item");
			for (int i = 0; i < array.length(); i++) {

				JSONObject item = array.getJSONObject(i);
				Discuss discuss = new Discuss();
				discuss.setByReplyName(item.getString("brn"));
				discuss.setByReplyNo(item.getString("brno"));
				discuss.setReplyName(item.getString("rn"));
				discuss.setReplyNo(item.getString("rno"));
				discuss.setReplyComment(item.getString("rc"));
				// Time is read back with getLong, so "t" must be numeric in the stored text.
				discuss.setTime(item.getLong("t"));
				discuss.setReplyId(item.getLong("i"));
				discusses.add(discuss);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * This uses the same wrapper shape as getDiscussJson, with keys n and no. A null name becomes
	 * "", but the user number is written as is.
	 */
	public String getFabulousJson() {
		if (this.fabulous == null || this.fabulous.size() == 0) {
			return "";
		}

		JSONStringer s = new JSONStringer();

		try {
			s.object();
			s.key("item");
			s.array();
			for (int i = 0; i < this.fabulous.size(); i++) {
				s.object().key("n").value(this.fabulous.get(i).getName() == null ? ""
								: this.fabulous.get(i).getName())
						.key("no").value(this.fabulous.get(i).getUserNo())
						.endObject();
			}
			s.endArray();
			s.endObject();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}

		return s.toString();
	}

	public void analysisFabulous(String str) {
		if (this.fabulous == null) {
			this.fabulous = new ArrayList<FaublousBean>();
		} else {
			this.fabulous.clear();
		}

		if (TextUtils.isEmpty(str)) {
			return;
		}

		try {
			JSONObject json = new JSONObject(str);
			JSONArray array = json.getJSONArray("item");
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.getJSONObject(i);
				FaublousBean f = new FaublousBean();
				f.setName(item.getString("n"));
				f.setUserNo(item.getString("no"));
				fabulous.add(f);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public int getClazzId() {
		return clazzId;
	}

	public String getPublishName() {
		return publishName;
	}

	public String getPublishNameEx() {
		return publishNameEx;
	}

	public String getPublishUserNo() {
		return publishUserNo;
	}

	public ArrayList<FaublousBean> getFabulous() {
		return fabulous;
	}

	public void setFabulous(ArrayList<FaublousBean> fabulous) {
		this.fabulous = fabulous;
	}

	public void setPublishUserNo(String publishUserNo) {
		this.publishUserNo = publishUserNo;
	}

	public String getPublishImg() {
		return publishImg;
	}

	/**
	 * The site prefix comes from PlatformCons.getDataBaseSite(). If publishImg is null,
	 * StringBuilder appends the text "null".
	 */
	public String getPublishImgWithPlatform() {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(PlatformCons.getDataBaseSite()).append(publishImg);
		return String.valueOf(stringBuilder);
	}

	public String[] getImgs() {
		return imgs;
	}

	public long getPublishTime() {
		return publishTime;
	}

	// 判断是否已经点了赞，若果没有点，返回true
	// 若果已经点赞了，去掉自己的点赞，返回false
	public boolean canFabuloused(String userNo, String userName) {

		Iterator<FaublousBean> i = fabulous.iterator();
		while (i.hasNext()) {
			FaublousBean f = i.next();
			if (TextUtils.isEmpty(f.getUserNo())) {
				if (f.getName().equals(userName)) {
					fabulous.remove(f);
					fabulousReduce();
					return false;
				} else {
					continue;
				}
			} else {
				if (f.getUserNo().equals(userNo)) {
					fabulous.remove(f);
					fabulousReduce();
					return false;
				} else {
					continue;
				}
			}
		}

		fabulous.add(new FaublousBean(userName, userNo));
		fabulousAdd();
		return true;
	}

	public String getTimeFormat() {
		// Anything over 86,400,000 ms old is shown as a full date. Zero or a negative gap, meaning
		// a future timestamp, gives "刚刚".
		long dt = System.currentTimeMillis() - publishTime;

		if (dt > 1000 * 60 * 60 * 24) {
			// 大于一天
			return new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss")
					.format(new Date(publishTime));
		} else if (dt <= 0) {
			return "刚刚";
		} else {
			StringBuffer sb = new StringBuffer();

			// Worked example: dt = 3,900,000 ms gives 65 minutes, so h=1 and m=5, producing
			// "1小时5分钟前". Exactly 120 minutes prints only "2小时前", and under one minute gives "刚刚".
			int mintue = (int) (dt / (60 * 1000));
			int h = mintue / 60;
			int m = mintue % 60;

			if (h != 0) {
				sb.append(h);
				sb.append("小时");
			}

			if (m != 0) {
				sb.append(m);
				sb.append("分钟");
			}

			if (sb.length() == 0) {
				sb.append("刚刚");
			} else {
				sb.append("前");
			}

			return sb.toString();
		}
	}

	public String getPublishTimeFormat() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(
				publishTime));
	}

	public String getContent() {
		return content;
	}

	public int getFabulousCount() {
		return fabulousCount;
	}

	public int getDissussCount() {
		return dissussCount;
	}

	public ArrayList<Discuss> getDiscusses() {
		return discusses;
	}

	public void setClazzId(int clazzId) {
		this.clazzId = clazzId;
	}

	public void setPublishName(String publishName) {
		this.publishName = publishName;
	}

	public void setPublishNameEx(String publishNameEx) {
		this.publishNameEx = publishNameEx;
	}

	public void setPublishImg(String publishImg) {
		this.publishImg = publishImg;
	}

	public void setImgs(String[] imgs) {
		this.imgs = imgs;
	}

	/**
	 * This is the inverse of getImgsStr. A null or empty string gives an empty array rather than
	 * null.
	 */
	public void setImgs(String str) {
		if (!TextUtils.isEmpty(str)) {
			imgs = str.split(",");
		} else {
			imgs = new String[0];
		}
	}

	public String getImgsStr() {
		StringBuffer b = new StringBuffer();

		// The paths are joined with commas and no trailing comma, so ["a","b"] becomes "a,b". A
		// path containing a comma would split into two on the way back through setImgs.
		for (int i = 0; i < imgs.length; i++) {
			if (i == imgs.length - 1) {
				b.append(imgs[i]);
			} else {
				b.append(imgs[i]);
				b.append(",");
			}
		}

		return b.toString();
	}

	public void setPublishTime(String publishTime) {

		// The text is parsed in the device's default time zone. On a ParseException, the post is
		// stamped with the current time instead.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			this.publishTime = sdf.parse(publishTime).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
			this.publishTime = System.currentTimeMillis();
		}
	}

	public void setPublishTime(long time) {
		this.publishTime = time;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setFabulousCount(int fabulousCount) {
		this.fabulousCount = fabulousCount;
	}

	public void fabulousAdd() {
		this.fabulousCount++;
	}

	public void fabulousReduce() {
		this.fabulousCount--;
	}

	public void setDissussCount(int dissussCount) {
		this.dissussCount = dissussCount;
	}

	public void disussAdd() {
		this.dissussCount++;
	}

	public void setDiscusses(ArrayList<Discuss> discusses) {
		this.discusses = discusses;
	}

	public String getRefreshTime() {
		return refreshTime;
	}

	public void setRefreshTime(String refreshTime) {
		this.refreshTime = refreshTime;
	}

	/**
	 * 复制一个班组的所有成员
	 * 
	 * @param anthor
	 */
	public void update(ClazzBean anthor) {
		// Every field except classId is copied. imgs is shared by reference, while the two lists
		// are refilled element by element, so this object's discusses and fabulous must not be
		// null.
		if (anthor != null) {
			this.clazzId = anthor.clazzId;
			this.publishName = anthor.publishName;
			this.publishNameEx = anthor.publishNameEx;
			this.publishUserNo = anthor.publishUserNo;
			this.publishImg = anthor.publishImg;
			this.imgs = anthor.imgs;
			this.publishTime = anthor.publishTime;
			this.content = anthor.content;
			this.fabulousCount = anthor.fabulousCount;
			this.dissussCount = anthor.dissussCount;
			this.refreshTime = anthor.refreshTime;

			this.discusses.clear();
			this.discusses.addAll(anthor.discusses);

			this.fabulous.clear();
			this.fabulous.addAll(anthor.fabulous);
		}

	}

	/**
	 * No replyid is read and no duplicate check is made. The count is then reset to the list size,
	 * dropping any server-supplied total.
	 */
	public void addDisuss(JSONObject json) throws JSONException {
		Discuss discuss = new Discuss();
		discuss.setByReplyName(json.getString("by_reply_name"));
		discuss.setByReplyNo(json.getString("by_reply_no"));
		discuss.setReplyComment(json.getString("reply_comment"));
		discuss.setReplyName(json.getString("reply_name"));
		discuss.setReplyNo(json.getString("reply_no"));
		discuss.setTime(json.getString("replytime"));

		discusses.add(discuss);

		this.dissussCount = discusses.size();
	}

	public void addDisuss(Discuss discuss) {
		discusses.add(discuss);

		this.dissussCount = discusses.size();
	}

	public boolean addFaublous(JSONObject json) throws JSONException {
		FaublousBean bean = new FaublousBean();
		bean.setName(json.getString("name"));
		bean.setUserNo(json.getString("userNo"));

		// A like is rejected when an entry with the same user number already exists. The method
		// returns false without changing the count.
		for (int i = 0; i < fabulous.size(); i++) {
			if (fabulous.get(i).getUserNo().equals(bean.getUserNo())) {
				return false;
			}
		}

		fabulous.add(bean);
		this.fabulousCount = fabulous.size();
		return true;
	}

	public ArrayList<ClazzNewMessageBean> upDateFaublous(
			ArrayList<FaublousBean> datas) {
		ArrayList<ClazzNewMessageBean> newMsg = new ArrayList<ClazzNewMessageBean>();

		for (int i = 0; i < datas.size(); i++) {
			// A new-like message is produced only when the incoming entry is not already in the
			// list (by FaublousBean equality) and this post was published by the current user from
			// STPMApplication.pInfo. The list is then fully replaced by datas.
			if (!fabulous.contains(datas.get(i))
					&& publishUserNo.equals(STPMApplication.pInfo.getUserNo())) {
				ClazzNewMessageBean bean = new ClazzNewMessageBean(clazzId,
						datas.get(i).getUserNo());
				bean.setSendUserName(datas.get(i).getName());
				bean.setZan(true);
				newMsg.add(bean);
			}
		}

		fabulous.clear();
		fabulous.addAll(datas);
		this.fabulousCount = fabulous.size();
		return newMsg;
	}

	@Override
	public String toString() {
		return "ClazzBean [clazzId=" + clazzId + ", classId=" + classId
				+ ", publishName=" + publishName + ", publishNameEx="
				+ publishNameEx + ", publishUserNo=" + publishUserNo
				+ ", publishImg=" + publishImg + ", imgs="
				+ Arrays.toString(imgs) + ", publishTime=" + publishTime
				+ ", content=" + content + ", fabulousCount=" + fabulousCount
				+ ", dissussCount=" + dissussCount + ", refreshTime="
				+ refreshTime + ", discusses=" + discusses + ", fabulous="
				+ fabulous + "]";
	}

	@Override
	public int compareTo(ClazzBean another) {
		// Higher clazzId sorts first. For example, comparing 5 with 3 returns -1, so 5 comes
		// before 3. Using comparisons instead of subtraction avoids int overflow.
		return clazzId < another.clazzId ? 1 : clazzId == another.clazzId ? 0
				: -1;
	}
}
