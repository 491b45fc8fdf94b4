/*
 * Stand-in for the school platform server: the missions (homework), i.e. the task lists of every role
 * (9, and 22, 28, 30 in the same form), publishing (11), the subjects for the filter (20), a student
 * doing a task (27), a parent signing a done task (29), and the statistics of 10, 31 and 32 computed
 * from the stored submissions, scores and signatures. A task holds "done" (student number ->
 * {endtime, score}) and "signed" (the student numbers whose parent signed). See PlatformServer.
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

class MissionApi {
	private static final int PAGE = 10;
	private final PlatformServer s;

	MissionApi(PlatformServer s) {
		this.s = s;
	}

	/** A SOAP call by its method name, or null when it is not this area's. */
	JSONObject soap(String name, Map<String, String> p) throws JSONException {
		return name.equals("taskTongji") ? statistics(task(PlatformServer.num(p.get("taskid"))), PlatformServer.num(p.get("cid"))) : null;
	}

	/** A REST call by its name and path segments, or null when it is not this area's. */
	JSONObject rest(String name, List<String> seg, Map<String, String> q) throws JSONException {
		switch (name) {
		case "finalTask":
			return tasks(s.user(seg.get(0)), seg.get(1), PlatformServer.num(seg.get(2)), PlatformServer.num(seg.get(3)),
					PlatformServer.num(seg.get(4)), PlatformServer.num(seg.get(5)), seg.get(6));
		case "courseTask":
			return tasks(s.user(seg.get(1)), "0", 0, PlatformServer.num(seg.get(0)), PlatformServer.num(seg.get(2)),
					PlatformServer.num(seg.get(3)), seg.get(4));
		case "parentsTask":
			return tasks(s.userByUid(PlatformServer.num(seg.get(0))), "0", 0, PlatformServer.num(seg.get(1)),
					PlatformServer.num(seg.get(2)), PlatformServer.num(seg.get(3)), "0");
		case "TimeTask":
			return tasks(s.user(seg.get(0)), seg.get(1), 0, 0, PlatformServer.num(seg.get(2)), PlatformServer.num(seg.get(3)), seg.get(4));
		case "addTask":
			return add(seg.get(0), s.user(seg.get(1)), seg.get(2), q.get("title"), q.get("content"));
		case "studentCourse":
			return subjects(s.user(seg.get(0)));
		case "studentDoTask":
			return doTask(s.userByUid(PlatformServer.num(seg.get(0))), task(PlatformServer.num(seg.get(1))));
		case "sign":
			return sign(s.userByUid(PlatformServer.num(seg.get(0))), task(PlatformServer.num(seg.get(1))));
		case "signInfor":
			return unsigned(task(PlatformServer.num(seg.get(0))), seg.get(1));
		case "findScoreList":
			return scores(s.userByUid(PlatformServer.num(seg.get(0))), PlatformServer.num(seg.get(1)));
		default:
			return null;
		}
	}

	private JSONObject task(int id) throws JSONException {
		for (JSONObject t : s.list("tasks"))
			if (t.getInt("content_id") == id && !t.optBoolean("deleted"))
				return t;
		return null;
	}

	private List<Integer> classes(JSONObject t) throws JSONException {
		List<Integer> l = new ArrayList<>();
		for (int i = 0; i < t.getJSONArray("classes").length(); i++)
			l.add(t.getJSONArray("classes").getInt(i));
		return l;
	}

	/** The students a task is for. */
	private List<JSONObject> students(JSONObject t) throws JSONException {
		List<JSONObject> l = new ArrayList<>();
		for (int c : classes(t))
			l.addAll(s.students(c));
		return l;
	}

	private static boolean signed(JSONObject t, String studentNo) throws JSONException {
		JSONArray a = t.getJSONArray("signed");
		for (int i = 0; i < a.length(); i++)
			if (a.getString(i).equals(studentNo))
				return true;
		return false;
	}

	private JSONArray classVo(JSONObject t) throws JSONException {
		JSONArray a = new JSONArray();
		for (int c : classes(t))
			a.put(new JSONObject().put("classesId", c).put("classesName", s.className(c)));
		return a;
	}

	// 9 (22, 28, 30): a teacher's own tasks, or the tasks of a student's classes (a parent sends the child's
	// number); day "yyyy-MM-dd" or "0"; state 1 done, 2 not done; older than "before" or newer than "after";
	// range "minId,maxId" asks for the changes to the tasks the app holds
	private JSONObject tasks(JSONObject u, String day, int state, int courseId, int before, int after, String range)
			throws JSONException {
		JSONObject r = new JSONObject().put("item", new JSONArray()).put("refreshSign", new JSONArray())
				.put("refreshDo", new JSONArray()).put("refreshDelete", new JSONArray());
		if (u == null)
			return new JSONObject().put("result", r);
		if (u.getString("role").equals("parent"))
			u = s.user(u.getString("child"));
		boolean teacher = u.getString("role").equals("teacher");
		String me = u.getString("userNo");
		List<Integer> mine = s.classIds(u);
		List<String> b = PlatformServer.split(range, ",");
		int min = b.isEmpty() ? 0 : PlatformServer.num(b.get(0)), max = b.isEmpty() ? 0 : PlatformServer.num(b.get(b.size() - 1));
		List<JSONObject> all = s.list("tasks");
		all.sort(Comparator.comparingInt((JSONObject t) -> t.optInt("content_id")).reversed());
		for (JSONObject t : all) {
			int id = t.getInt("content_id");
			if (teacher ? !t.getString("userNo").equals(me) : classes(t).stream().noneMatch(mine::contains))
				continue;
			JSONObject done = t.getJSONObject("done").optJSONObject(me);
			boolean inRange = max > 0 && id >= min && id <= max;
			if (t.optBoolean("deleted")) {
				if (inRange)
					r.getJSONArray("refreshDelete").put(id);
				continue;
			}
			int signs = 0, alls = students(t).size();
			for (JSONObject st : students(t))
				signs += signed(t, st.getString("userNo")) ? 1 : 0;
			if (inRange && teacher)
				r.getJSONArray("refreshSign").put(new JSONObject().put("discussId", id).put("count", signs).put("alls", alls));
			else if (inRange) {
				if (done != null)
					r.getJSONArray("refreshDo").put(new JSONObject().put("discussId", id));
				if (signed(t, me))
					r.getJSONArray("refreshSign").put(id);
			}
			if ((before > 0 && id >= before) || (after > 0 && id <= after) || (courseId > 0 && t.getInt("courseId") != courseId)
					|| (!day.equals("0") && !t.getString("strtime").startsWith(day)) || (state == 1 && done == null)
					|| (state == 2 && done != null) || (after <= 0 && r.getJSONArray("item").length() == PAGE))
				continue;
			JSONObject item = new JSONObject().put("content_id", id).put("title", t.getString("title"))
					.put("content", t.getString("content")).put("strtime", t.getString("strtime"));
			if (teacher) {
				boolean scored = false;
				for (String k : iterable(t.getJSONObject("done").keys()))
					scored |= t.getJSONObject("done").getJSONObject(k).has("score");
				item.put("question", scored).put("noSign", new JSONObject().put("noSign", alls - signs).put("alls", alls))
						.put("classVo", classVo(t));
			} else
				item.put("type", s.subjectName(t.getInt("courseId"))).put("courseId", t.getInt("courseId"))
						.put("question", done != null && done.has("score")).put("flag", done != null)
						.put("issign", signed(t, me)).put("endtime", done == null ? "" : done.getString("endtime"));
			r.getJSONArray("item").put(item);
		}
		return new JSONObject().put("result", r);
	}

	private static Iterable<String> iterable(java.util.Iterator<String> i) {
		return () -> i;
	}

	// 11: the due time comes as "yyyy-MM-dd_HH:mm:00"; one that is not later than now is refused
	private JSONObject add(String time, JSONObject t, String claId, String title, String content) throws JSONException {
		String due = time.replace('_', ' ');
		List<String> ids = PlatformServer.split(claId, ",");
		if (t == null || !t.getString("role").equals("teacher") || ids.isEmpty() || title == null || content == null
				|| !due.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d") || due.compareTo(PlatformServer.now()) <= 0)
			return new JSONObject().put("result", false).put("content_id", 0).put("allNum", 0)
					.put("classVo", new JSONArray()).put("time", "");
		JSONArray classes = new JSONArray();
		for (String c : ids)
			classes.put(PlatformServer.num(c));
		JSONObject task = new JSONObject().put("content_id", s.newId()).put("userNo", t.getString("userNo"))
				.put("courseId", t.getInt("courseid")).put("title", title).put("content", content)
				.put("strtime", PlatformServer.now()).put("due", due).put("classes", classes)
				.put("done", new JSONObject()).put("signed", new JSONArray());
		s.db.getJSONArray("tasks").put(task);
		return new JSONObject().put("result", true).put("content_id", task.getInt("content_id"))
				.put("allNum", students(task).size()).put("classVo", classVo(task)).put("time", task.getString("strtime"));
	}

	// 20: the subjects of the teachers of the student's classes (the keys say classes, the values are subjects)
	private JSONObject subjects(JSONObject u) throws JSONException {
		Map<Integer, JSONObject> l = new LinkedHashMap<>();
		List<Integer> mine = u == null ? new ArrayList<>() : s.classIds(u);
		for (JSONObject t : s.list("users"))
			if (t.getString("role").equals("teacher") && s.classIds(t).stream().anyMatch(mine::contains))
				l.put(t.getInt("courseid"), new JSONObject().put("classesId", t.getInt("courseid"))
						.put("classesName", s.subjectName(t.getInt("courseid"))));
		return new JSONObject().put("result", new JSONArray(l.values()));
	}

	// 27: the student has done the task (it keeps an earlier submission)
	private JSONObject doTask(JSONObject u, JSONObject t) throws JSONException {
		if (u == null || t == null || classes(t).stream().noneMatch(s.classIds(u)::contains))
			return new JSONObject().put("result", false);
		if (!t.getJSONObject("done").has(u.getString("userNo")))
			t.getJSONObject("done").put(u.getString("userNo"), new JSONObject().put("endtime", PlatformServer.now()));
		return new JSONObject().put("result", true);
	}

	// 29: the parent signs for the child, refused while the child has not done the task
	private JSONObject sign(JSONObject child, JSONObject t) throws JSONException {
		if (child == null || t == null || !t.getJSONObject("done").has(child.getString("userNo")))
			return new JSONObject().put("result", false);
		if (!signed(t, child.getString("userNo")))
			t.getJSONArray("signed").put(child.getString("userNo"));
		return new JSONObject().put("result", true);
	}

	// 10: in one class, handed in on time (f1), late (f2), not (f3); the scores in five bands
	private JSONObject statistics(JSONObject t, int classId) throws JSONException {
		int[] n = new int[8];
		if (t != null && classes(t).contains(classId))
			for (JSONObject st : s.students(classId)) {
				JSONObject d = t.getJSONObject("done").optJSONObject(st.getString("userNo"));
				n[d == null ? 2 : d.getString("endtime").compareTo(t.getString("due")) <= 0 ? 0 : 1]++;
				if (d != null && d.has("score")) {
					n[3 + Math.max(0, Math.min(4, d.getInt("score") / 10 - 5))]++;
				}
			}
		int all = n[0] + n[1] + n[2], scored = n[3] + n[4] + n[5] + n[6] + n[7];
		return new JSONObject().put("result", new JSONObject().put("f1", n[0]).put("f2", n[1]).put("f3", n[2])
				.put("all", all).put("all2", scored > 0 ? all : 0).put("s1", n[3]).put("s2", n[4]).put("s3", n[5])
				.put("s4", n[6]).put("s5", n[7]));
	}

	// 31: per class, the parents who have not signed, as "<student>家长"
	private JSONObject unsigned(JSONObject t, String classIds) throws JSONException {
		JSONArray a = new JSONArray();
		for (String c : PlatformServer.split(classIds, ",")) {
			if (t == null || !classes(t).contains(PlatformServer.num(c)))
				continue;
			JSONArray names = new JSONArray();
			for (JSONObject st : s.students(PlatformServer.num(c)))
				if (!signed(t, st.getString("userNo")))
					names.put(st.getString("name") + "家长");
			a.put(new JSONObject().put("grade", s.className(PlatformServer.num(c))).put("username", names));
		}
		return new JSONObject().put("result", new JSONObject().put("noSignPeople", a));
	}

	// 32: the student's last ten scores in a subject beside the average score of the student's classes in each task
	private JSONObject scores(JSONObject u, int courseId) throws JSONException {
		JSONArray level = new JSONArray(), level2 = new JSONArray(), names = new JSONArray();
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject t : s.list("tasks")) {
			JSONObject d = u == null ? null : t.getJSONObject("done").optJSONObject(u.getString("userNo"));
			if (!t.optBoolean("deleted") && t.getInt("courseId") == courseId && d != null && d.has("score"))
				l.add(t);
		}
		l.sort(Comparator.comparingInt(t -> t.optInt("content_id")));
		for (JSONObject t : l.subList(Math.max(0, l.size() - PAGE), l.size())) {
			int sum = 0, count = 0;
			List<Integer> mine = s.classIds(u);
			for (String k : iterable(t.getJSONObject("done").keys())) {
				JSONObject d = t.getJSONObject("done").getJSONObject(k);
				if (d.has("score") && s.classIds(s.user(k)).stream().anyMatch(mine::contains)) {
					sum += d.getInt("score");
					count++;
				}
			}
			level.put(t.getJSONObject("done").getJSONObject(u.getString("userNo")).getInt("score"));
			level2.put(sum / count);
			names.put(t.getString("title"));
		}
		return new JSONObject().put("result", new JSONObject().put("level", level).put("level2", level2).put("taskname", names));
	}
}
