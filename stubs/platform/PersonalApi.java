/*
 * Stand-in for the school platform server: the personal area, i.e. contacts (2, 3, 4), integral points
 * and rankings (5-8), notices (18, 33, 34, 35) and notes (19, 38), on the stored data. See PlatformServer.
 */
package platform;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class PersonalApi {
	private static final int PAGE = 10;
	private final PlatformServer s;

	PersonalApi(PlatformServer s) {
		this.s = s;
	}

	/** A SOAP call by its method name, or null when it is not this area's. */
	JSONObject soap(String name, Map<String, String> p) throws JSONException {
		switch (name) {
		case "contacts_student":
			return contactsStudent(s.user(p.get("userNo")));
		case "contacts_teacher":
			return contactsTeacher(s.user(p.get("userNo")));
		case "integral_personal": {
			JSONObject u = s.user(p.get("userNo"));
			return new JSONObject().put("integral", new JSONObject().put("integral", u == null ? 0 : u.getInt("integral")));
		}
		case "integral_classes":
			return ranking(s.students(PlatformServer.num(p.get("classId"))));
		case "integral_same":
		case "integral_all": {
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject u : s.list("users"))
				if (u.getString("role").equals("teacher")
						&& (name.equals("integral_all") || u.getInt("courseid") == PlatformServer.num(p.get("courseid"))))
					l.add(u);
			return ranking(l);
		}
		default:
			return null;
		}
	}

	/** A REST call by its name and path segments, or null when it is not this area's. */
	JSONObject rest(String name, List<String> seg, Map<String, String> q) throws JSONException {
		switch (name) {
		case "contacts_family":
			return contactsFamily(s.userByUid(PlatformServer.num(seg.get(0))));
		case "punishCla":
			return sendNotice(seg.get(1), s.user(seg.get(3)), seg.get(4), q.get("message"));
		case "punish":
			return sendNote(s.user(seg.get(3)), s.user(seg.get(4)), q.get("message"));
		case "findTeacherPunish":
			return sentNotices(seg.get(0), PlatformServer.num(seg.get(1)), PlatformServer.num(seg.get(2)));
		case "findStudentPunish":
			return notices("S", PlatformServer.num(seg.get(1)), PlatformServer.num(seg.get(2)), PlatformServer.num(seg.get(3)));
		case "findParentsPunish":
			return notices("P", PlatformServer.num(seg.get(0)), PlatformServer.num(seg.get(1)), PlatformServer.num(seg.get(2)));
		case "findMessagePunish":
			return notes(q.get("userNo"), q.get("touserNo"), PlatformServer.num(q.get("startid")), PlatformServer.num(q.get("endid")));
		default:
			return null;
		}
	}

	// 2: the students of the teacher's classes
	private JSONObject contactsStudent(JSONObject t) throws JSONException {
		if (t == null || !t.getString("role").equals("teacher"))
			return new JSONObject().put("result", "1003");
		JSONArray a = new JSONArray();
		for (int c : s.classIds(t))
			for (JSONObject u : s.students(c))
				a.put(new JSONObject().put("userNo", u.getString("userNo")).put("name", u.getString("name"))
						.put("sexuality", u.getString("sexuality")).put("gc", s.className(c)).put("gcid", String.valueOf(c))
						.put("phone", u.getString("phone")).put("mail", u.getString("email")).put("img", u.getString("head_path")));
		return new JSONObject().put("result", "1000").put("students", a);
	}

	// 3: the teachers of the student's classes
	private JSONObject contactsTeacher(JSONObject st) throws JSONException {
		if (st == null)
			return new JSONObject().put("result", "1003");
		List<Integer> mine = s.classIds(st);
		JSONArray a = new JSONArray();
		for (JSONObject t : s.list("users"))
			if (t.getString("role").equals("teacher") && s.classIds(t).stream().anyMatch(mine::contains))
				a.put(new JSONObject().put("uid", t.getInt("uid")).put("userNo", t.getString("userNo"))
						.put("name", t.getString("name")).put("phone", t.getString("phone"))
						.put("subject", s.subjectName(t.getInt("courseid"))).put("img", t.getString("head_path")));
		return new JSONObject().put("result", "1000").put("teachers", a);
	}

	// 4: the parents of the students of the teacher's classes
	private JSONObject contactsFamily(JSONObject t) throws JSONException {
		if (t == null || !t.getString("role").equals("teacher"))
			return new JSONObject().put("result", "1003");
		JSONArray a = new JSONArray();
		for (int c : s.classIds(t))
			for (JSONObject st : s.students(c)) {
				JSONObject p = s.parentOf(st.getString("userNo"));
				if (p != null)
					a.put(new JSONObject().put("parentsname", p.getString("name")).put("parentphone", p.getString("phone"))
							.put("parentsex", p.getString("sexuality")).put("parentmail", p.getString("email"))
							.put("student_id", st.getInt("uid")).put("studentname", st.getString("name")));
			}
		return new JSONObject().put("result", "1000").put("item", a);
	}

	// 6, 7, 8: names and points, highest first
	private JSONObject ranking(List<JSONObject> users) throws JSONException {
		users.sort(Comparator.comparingInt((JSONObject u) -> u.optInt("integral")).reversed());
		JSONArray a = new JSONArray();
		for (JSONObject u : users)
			a.put(new JSONObject().put("name", u.getString("name")).put("integral", String.valueOf(u.getInt("integral"))));
		return new JSONObject().put("result", "1000").put("integral_all", a);
	}

	// 18: claId is "<classes of the parents>&<classes of the students>", "0" for an empty side
	private JSONObject sendNotice(String title, JSONObject t, String claId, String message) throws JSONException {
		String[] sides = claId.split("&", -1);
		if (t == null || message == null || sides.length != 2)
			return new JSONObject().put("result", 1);
		int group = 0;
		String time = PlatformServer.now();
		for (int side = 0; side < 2; side++)
			for (String c : PlatformServer.split(sides[side], ",")) {
				if (PlatformServer.num(c) == 0)
					continue;
				int id = s.newId();
				group = group == 0 ? id : group;
				s.db.getJSONArray("notices").put(new JSONObject().put("id", id).put("group", group)
						.put("userNo", t.getString("userNo")).put("classId", PlatformServer.num(c)).put("to", side == 0 ? "P" : "S")
						.put("title", title).put("message", message).put("time", time));
			}
		return new JSONObject().put("result", group == 0 ? 1 : 0);
	}

	/** Paging by id, newest first: after > 0 gives newer ones, before > 0 older ones, both 0 the newest page. */
	private static boolean inPage(int id, int before, int after) {
		return (before <= 0 || id < before) && (after <= 0 || id > after);
	}

	// 33: the notices a teacher sent, one item per send with its class labels and row ids
	private JSONObject sentNotices(String userNo, int before, int after) throws JSONException {
		Map<Integer, JSONObject> groups = new LinkedHashMap<>();
		List<JSONObject> rows = s.list("notices");
		rows.sort(Comparator.comparingInt((JSONObject n) -> n.optInt("id")).reversed());
		for (JSONObject n : rows) {
			if (!n.getString("userNo").equals(userNo) || !inPage(n.getInt("group"), before, after))
				continue;
			JSONObject g = groups.get(n.getInt("group"));
			if (g == null) {
				if (groups.size() == PAGE)
					continue;
				groups.put(n.getInt("group"), g = new JSONObject().put("message", n.getString("message"))
						.put("time", n.getString("time")).put("touserNos", new JSONArray()).put("messageIds", new JSONArray()));
			}
			g.getJSONArray("touserNos").put(s.className(n.getInt("classId")) + (n.getString("to").equals("P") ? "家长" : "学生"));
			g.getJSONArray("messageIds").put(n.getInt("id"));
		}
		return new JSONObject().put("result", "1000").put("item", new JSONArray(groups.values()));
	}

	// 34, 35: the notices to the students ("S") or the parents ("P") of a class
	private JSONObject notices(String to, int classId, int before, int after) throws JSONException {
		List<JSONObject> rows = s.list("notices");
		rows.sort(Comparator.comparingInt((JSONObject n) -> n.optInt("id")).reversed());
		JSONArray a = new JSONArray();
		for (JSONObject n : rows)
			if (a.length() < PAGE && n.getString("to").equals(to) && n.getInt("classId") == classId
					&& inPage(n.getInt("id"), before, after)) {
				JSONObject from = s.user(n.getString("userNo"));
				a.put(new JSONObject().put("messageId", n.getInt("id")).put("message", n.getString("message"))
						.put("time", n.getString("time")).put("userNo", from == null ? "" : from.getString("name"))
						.put("touserNo", s.className(classId) + (to.equals("P") ? "家长" : "学生")));
			}
		return new JSONObject().put("result", "1000").put("item", a);
	}

	// 19: a note from one user to another
	private JSONObject sendNote(JSONObject from, JSONObject to, String message) throws JSONException {
		if (from == null || to == null || message == null)
			return new JSONObject().put("result", "1003");
		JSONObject n = new JSONObject().put("mid", s.newId()).put("from", from.getString("userNo"))
				.put("to", to.getString("userNo")).put("content", message).put("time", PlatformServer.now());
		s.db.getJSONArray("notes").put(n);
		return new JSONObject().put("result", "1011").put("all", new JSONObject().put("result", n.getInt("mid"))
				.put("message", message).put("userNo", n.getString("from")).put("touserNo", n.getString("to"))
				.put("time", n.getString("time")));
	}

	// 38: the conversation of two users, oldest first: newer than startid, else the page before endid
	private JSONObject notes(String me, String other, int startid, int endid) throws JSONException {
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject n : s.list("notes"))
			if ((n.getString("from").equals(me) && n.getString("to").equals(other)
					|| n.getString("from").equals(other) && n.getString("to").equals(me)) && inPage(n.getInt("mid"), endid, startid))
				l.add(n);
		l.sort(Comparator.comparingInt(n -> n.optInt("mid")));
		if (startid <= 0 && l.size() > PAGE)
			l = l.subList(l.size() - PAGE, l.size());
		JSONArray a = new JSONArray();
		for (JSONObject n : l) {
			JSONObject from = s.user(n.getString("from"));
			a.put(new JSONObject().put("mid", String.valueOf(n.getInt("mid"))).put("content", n.getString("content"))
					.put("time", n.getString("time")).put("name", from == null ? "" : from.getString("name"))
					.put("type", n.getString("from").equals(me) ? "1" : "0").put("muserNo", n.getString("from")));
		}
		return new JSONObject().put("result", "all").put("item", a);
	}
}
