/*
 * Stand-in for the school platform server: the class circle, i.e. the feed with its "changes since"
 * tokens (12-16), one user's posts (17), comments (21), likes (23), publishing with pictures (24) and
 * deleting (26), on the stored posts. A token is the server's change sequence number: every comment,
 * like and deletion is stamped with the number it raised the sequence to. See PlatformServer.
 */
package platform;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ClazzApi {
	private static final int PAGE = 10;
	private final PlatformServer s;

	ClazzApi(PlatformServer s) {
		this.s = s;
	}

	/** A SOAP call by its method name, or null when it is not this area's. */
	JSONObject soap(String name, Map<String, String> p) throws JSONException {
		switch (name) {
		case "claz_dicuss":
			return comment(s.user(p.get("userNo")), post(PlatformServer.num(p.get("discussId"))), p.get("replyId"), p.get("content"));
		case "clazz_faublous":
			return like(s.user(p.get("userNo")), post(PlatformServer.num(p.get("discussId"))));
		case "clazz_publish":
			return publish(s.user(p.get("userNo")), p.get("claid"), p.get("content"), p.get("image"));
		default:
			return null;
		}
	}

	/** A REST call by its name and path segments, or null when it is not this area's. */
	JSONObject rest(String name, List<String> seg, Map<String, String> q) throws JSONException {
		switch (name) {
		case "clazz":
			return feed(PlatformServer.num(seg.get(0)), PlatformServer.num(seg.get(1)), PlatformServer.num(seg.get(2)),
					seg.get(3), seg.get(4));
		case "personDiscuss": {
			List<JSONObject> l = new ArrayList<>();
			int before = PlatformServer.num(seg.get(2));
			for (JSONObject p : posts(PlatformServer.num(seg.get(1))))
				if (p.getString("userNo").equals(seg.get(0)) && (before <= 0 || p.getInt("clazzId") < before))
					l.add(p);
			return new JSONObject().put("result", "1000").put("item", items(l.subList(0, Math.min(PAGE, l.size()))));
		}
		case "delDiscuss": {
			JSONObject p = post(PlatformServer.num(seg.get(0)));
			if (p != null)
				p.put("deleted", true).put("delSeq", ++s.seq);
			return new JSONObject().put("result", p == null ? "1001" : "1000");
		}
		default:
			return null;
		}
	}

	/** A post by id, deleted or not. */
	private JSONObject post(int id) throws JSONException {
		for (JSONObject p : s.list("posts"))
			if (p.getInt("clazzId") == id)
				return p;
		return null;
	}

	/** The live posts of a class, newest first. */
	private List<JSONObject> posts(int classId) throws JSONException {
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject p : s.list("posts"))
			if (p.getInt("classId") == classId && !p.optBoolean("deleted"))
				l.add(p);
		l.sort(Comparator.comparingInt((JSONObject p) -> p.optInt("clazzId")).reversed());
		return l;
	}

	// 12-16: a newer than b (b > 0), older than a (a > 0), none (a = -1) or the newest page, plus for each
	// token with its id range "min,max" the comments, likes and deletions made since that token
	private JSONObject feed(int classId, int a, int b, String times, String ranges) throws JSONException {
		List<JSONObject> l = new ArrayList<>();
		if (a != -1)
			for (JSONObject p : posts(classId))
				if ((a <= 0 || p.getInt("clazzId") < a) && (b <= 0 || p.getInt("clazzId") > b))
					l.add(p);
		if (b <= 0 && l.size() > PAGE)
			l = l.subList(0, PAGE);
		JSONArray reply = new JSONArray(), good = new JSONArray(), deleted = new JSONArray();
		List<String> tokens = PlatformServer.split(times, ","), bounds = PlatformServer.split(ranges, "&");
		for (int i = 0; i < tokens.size() && i < bounds.size(); i++) {
			int since = PlatformServer.num(tokens.get(i));
			List<String> r = PlatformServer.split(bounds.get(i), ",");
			int min = PlatformServer.num(r.get(0)), max = PlatformServer.num(r.get(r.size() - 1));
			for (JSONObject p : s.list("posts")) {
				int id = p.getInt("clazzId");
				if (p.getInt("classId") != classId || id < min || id > max)
					continue;
				if (p.optBoolean("deleted")) {
					if (p.getInt("delSeq") > since)
						deleted.put(id);
					continue;
				}
				JSONArray c = p.getJSONArray("comments");
				for (int j = 0; j < c.length(); j++)
					if (c.getJSONObject(j).optInt("seq") > since)
						reply.put(comment(c.getJSONObject(j)).put("discussId", id));
				if (p.optInt("likeSeq") > since) {
					JSONArray likes = p.getJSONArray("likes");
					for (int j = 0; j < likes.length(); j++) {
						JSONObject u = s.user(likes.getString(j));
						good.put(new JSONObject().put("discussId", id).put("userNo", likes.getString(j))
								.put("name", u == null ? "" : u.getString("name")));
					}
				}
			}
		}
		return new JSONObject().put("result", "1000").put("time", String.valueOf(s.seq)).put("item", items(l))
				.put("reply", reply).put("good", good).put("refreshDelete", deleted);
	}

	private JSONArray items(List<JSONObject> posts) throws JSONException {
		JSONArray a = new JSONArray();
		for (JSONObject p : posts) {
			JSONObject u = s.user(p.getString("userNo"));
			JSONArray comments = new JSONArray(), names = new JSONArray(), c = p.getJSONArray("comments"), likes = p.getJSONArray("likes");
			for (int j = 0; j < c.length(); j++)
				comments.put(comment(c.getJSONObject(j)));
			for (int j = 0; j < likes.length(); j++)
				names.put(name(likes.getString(j)));
			a.put(new JSONObject().put("clazzId", p.getInt("clazzId")).put("content", p.getString("content"))
					.put("strtime", p.getString("strtime")).put("discuss_count", c.length()).put("fabulous_count", likes.length())
					.put("name", name(p.getString("userNo"))).put("img", u == null ? "" : u.getString("head_path"))
					.put("name_ex", label(u)).put("userNo", p.getString("userNo")).put("disscuss_content", comments)
					.put("dianzan", names).put("dianzanNo", likes).put("image_path", p.getJSONArray("image_path")));
		}
		return a;
	}

	private String name(String userNo) throws JSONException {
		JSONObject u = s.user(userNo);
		return u == null ? "" : u.getString("name");
	}

	/** What the app shows after a publisher's name: "<subject>老师", a student's class, "<child>家长". */
	private String label(JSONObject u) throws JSONException {
		if (u == null)
			return "";
		switch (u.getString("role")) {
		case "teacher":
			return s.subjectName(u.getInt("courseid")) + "老师";
		case "parent":
			return name(u.getString("child")) + "家长";
		default:
			List<Integer> c = s.classIds(u);
			return c.isEmpty() ? "" : s.className(c.get(0));
		}
	}

	private JSONObject comment(JSONObject c) throws JSONException {
		return new JSONObject().put("replyid", c.getInt("replyid")).put("reply_no", c.getString("reply_no"))
				.put("reply_name", name(c.getString("reply_no"))).put("by_reply_no", c.getString("by_reply_no"))
				.put("by_reply_name", name(c.getString("by_reply_no"))).put("reply_comment", c.getString("reply_comment"))
				.put("replytime", c.getString("replytime"));
	}

	// 21: replyNo is "-1" for a comment on the post, else the user number of the one replied to
	private JSONObject comment(JSONObject u, JSONObject post, String replyNo, String text) throws JSONException {
		if (u == null || post == null || post.optBoolean("deleted") || text == null)
			return new JSONObject().put("result", "1001").put("time", String.valueOf(s.seq));
		int id = s.newId();
		post.getJSONArray("comments").put(new JSONObject().put("replyid", id).put("reply_no", u.getString("userNo"))
				.put("by_reply_no", replyNo == null || replyNo.equals("-1") ? "" : replyNo).put("reply_comment", text)
				.put("replytime", PlatformServer.now()).put("seq", ++s.seq));
		return new JSONObject().put("result", "1000").put("replyid", id).put("time", String.valueOf(s.seq));
	}

	// 23: a like, or its removal when the user has liked the post already
	private JSONObject like(JSONObject u, JSONObject post) throws JSONException {
		if (u == null || post == null || post.optBoolean("deleted"))
			return new JSONObject().put("result", "1001").put("time", String.valueOf(s.seq));
		JSONArray likes = post.getJSONArray("likes");
		boolean found = false;
		for (int i = likes.length() - 1; i >= 0; i--)
			if (likes.getString(i).equals(u.getString("userNo"))) {
				likes.remove(i);
				found = true;
			}
		if (!found)
			likes.put(u.getString("userNo"));
		post.put("likeSeq", ++s.seq);
		return new JSONObject().put("result", "1000").put("time", String.valueOf(s.seq));
	}

	// 24: the pictures ('&'-joined Base64) are stored under clazz/, one post per class of claid
	private JSONObject publish(JSONObject u, String claid, String content, String image) throws JSONException {
		JSONObject r = new JSONObject().put("result", "false").put("time", String.valueOf(s.seq))
				.put("imagePath", new JSONArray()).put("discussid", new JSONArray());
		List<String> classes = PlatformServer.split(claid, ",");
		if (u == null || classes.isEmpty() || content == null)
			return r;
		JSONArray paths = new JSONArray();
		for (String img : PlatformServer.split(image, "&")) {
			byte[] b;
			try {
				b = Base64.getMimeDecoder().decode(img);
			} catch (IllegalArgumentException e) {
				return r;
			}
			String path = "clazz/" + s.newId() + (b.length > 0 && b[0] == (byte) 0x89 ? ".png" : ".jpg");
			s.pics.put(path, b);
			paths.put(path);
		}
		String time = PlatformServer.now();
		s.seq++;
		for (String c : classes) {
			int id = s.newId();
			s.db.getJSONArray("posts").put(new JSONObject().put("clazzId", id).put("classId", PlatformServer.num(c))
					.put("userNo", u.getString("userNo")).put("content", content).put("strtime", time)
					.put("image_path", paths).put("comments", new JSONArray()).put("likes", new JSONArray()));
			r.getJSONArray("discussid").put(id);
		}
		return r.put("result", "true").put("time", String.valueOf(s.seq)).put("imagePath", paths);
	}
}
