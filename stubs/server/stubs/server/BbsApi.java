package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

/**
 * Part of the stand-in for the app's server: the forum. It keeps the posts and replies users make
 * (one numbering for both), their likes, follows and reports, and answers the lists from them as
 * model.bbs.BBSModel / BBSReplay JSON, with the asking user's own isGood / isAttention / isReplay.
 * Sections come from the data's "bbsSections"; quote, content and report types from the lookup tables
 * that systeminfo also sends (tb_Quote_Type, tb_BBSContent_Type, tb_BBs_Report_Type).
 */
final class BbsApi {

	/** Posts or replies per page. */
	static final int PAGE_SIZE = 10;

	/** A post (fatherId 0) or a reply (fatherId: its post; upId: the post or reply it answers). */
	static final class Item {
		int id;
		String userid;
		int section;
		int contentType;
		int quoteType;
		int quoteId;
		String quoteTitle;
		String title;
		String content;
		int fatherId;
		int upId;
		int floor;
		/** Replies made so far in a post, for the next floor. */
		int floors;
		long created;
		long replied;
		long deleted;
		String atuser;
		String atnickname;
	}

	static final class Forum {
		int nextId = 1;
		final Map<Integer, Item> items = new LinkedHashMap<Integer, Item>();
		final Map<Integer, Set<String>> goods = new HashMap<Integer, Set<String>>();
		final Map<Integer, Set<String>> follows = new HashMap<Integer, Set<String>>();
		/** "item|user" -> report type id. */
		final Map<String, Integer> reports = new LinkedHashMap<String, Integer>();
		/** "user|section" -> when that user was last sent that section's list. */
		final Map<String, Long> seen = new HashMap<String, Long>();
	}

	private BbsApi() {
	}

	static void install(StubServer s) {
		// Lists of posts: request page, userid, and per list SectionID, range, keyword.
		s.register("BBSindexNew", req -> list(s, req, p -> true, newest()));
		s.register("BBsNewList", req -> list(s, req, p -> true,
				Comparator.comparingLong((Item p) -> Math.max(p.created, p.replied)).reversed().thenComparing(newest())));
		s.register("BBsGoodList", req -> {
			int days = req.getInt("range", 0);
			long since = System.currentTimeMillis() - days * 86400000L;
			Forum f = forum(s);
			return list(s, req, p -> days <= 0 || p.created >= since,
					Comparator.comparingInt((Item p) -> count(f.goods, p.id)).reversed().thenComparing(newest()));
		});
		s.register("BBsWaitList", req -> list(s, req, p -> replies(s, p.id).isEmpty(), newest()));
		s.register("BBsMyPostList", req -> {
			String me = req.get("userid", "");
			return list(s, req, p -> p.userid.equals(me), newest());
		});
		s.register("BBsMyAtMe", req -> {
			String me = req.get("userid", "");
			return list(s, req, p -> lastAtMe(s, p, me) > 0,
					Comparator.comparingLong((Item p) -> lastAtMe(s, p, me)).reversed());
		});
		s.register("BBsMyAttList", req -> {
			String me = req.get("userid", "");
			Forum f = forum(s);
			return list(s, req, p -> f.follows.getOrDefault(p.id, new HashSet<String>()).contains(me), newest());
		});
		s.register("BBsSearch", req -> {
			String key = req.get("keyword", "").trim().toLowerCase();
			return list(s, req, p -> !key.isEmpty()
					&& (p.title + "\n" + p.content).toLowerCase().contains(key), newest());
		});
		// BBSnewNum: per section of lasttime ("1|yyyy-MM-dd HH:mm,2|..."), how many posts of others came since.
		s.register("BBSnewNum", req -> {
			Forum f = forum(s);
			String me = req.get("userid", "");
			List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
			for (String part : req.get("lasttime", "").split(",")) {
				String[] kv = part.split("\\|", 2);
				JsonObject section = kv.length == 2 ? section(s, parseInt(kv[0])) : null;
				if (section == null) {
					continue;
				}
				int id = section.get("ID").getAsInt();
				long cut;
				try {
					cut = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(kv[1].trim()).getTime();
				} catch (Exception e) {
					throw new StubServer.Refused("时间格式有误");
				}
				// The app keeps the minute only; the time it was sent the list within that minute is finer.
				Long seen = f.seen.get(me + "|" + id);
				if (seen != null && seen >= cut && seen < cut + 60000) {
					cut = seen;
				}
				int n = 0;
				for (Item p : posts(s)) {
					if (p.section == id && !p.userid.equals(me) && p.created > cut) {
						n++;
					}
				}
				Map<String, Object> row = new LinkedHashMap<String, Object>();
				for (Map.Entry<String, JsonElement> e : section.entrySet()) {
					row.put(e.getKey(), e.getValue());
				}
				row.put("newnum", n);
				data.add(row);
			}
			return StubServer.ok("data", data);
		});
		// BBsInfoRepList: replies of post tid; pass (authors with an exam year), atme, myrep; seq 1 most liked.
		s.register("BBsInfoRepList", req -> {
			Item post = item(s, req.getInt("tid", 0));
			if (post.fatherId != 0) {
				throw new StubServer.Refused("帖子不存在或已删除");
			}
			String me = req.get("userid", "");
			Forum f = forum(s);
			List<Item> found = new ArrayList<Item>();
			for (Item r : replies(s, post.id)) {
				if (req.getInt("pass", 0) == 1) {
					Map<String, Object> u = AccountApi.user(s, r.userid);
					if (u == null || u.get("TestTime") == null || u.get("TestTime").toString().isEmpty()) {
						continue;
					}
				}
				if (req.getInt("atme", 0) == 1 && !(me.equals(r.atuser) && !me.equals(r.userid))) {
					continue;
				}
				if (req.getInt("myrep", 0) == 1 && !me.equals(r.userid)) {
					continue;
				}
				found.add(r);
			}
			found.sort(req.getInt("seq", 0) == 1
					? Comparator.comparingInt((Item r) -> count(f.goods, r.id)).reversed().thenComparing(newest())
					: newest());
			return page(s, req, found);
		});
		// BBsUserAtt: follow (type 0) or unfollow (type 1) post tid.
		s.register("BBsUserAtt", req -> {
			String me = user(s, req);
			Item post = item(s, req.getInt("tid", 0));
			if (post.fatherId != 0) {
				throw new StubServer.Refused("只能关注帖子");
			}
			Set<String> set = forum(s).follows.computeIfAbsent(post.id, k -> new HashSet<String>());
			if (req.getInt("type", 0) == 0) {
				if (!set.add(me)) {
					throw new StubServer.Refused("您已关注此帖");
				}
			} else if (!set.remove(me)) {
				throw new StubServer.Refused("您未关注此帖");
			}
			return StubServer.ok("AttentionNum", set.size());
		});
		// BBsUserGood: like post or reply tid, once per user.
		s.register("BBsUserGood", req -> {
			String me = user(s, req);
			Item it = item(s, req.getInt("tid", 0));
			Set<String> set = forum(s).goods.computeIfAbsent(it.id, k -> new HashSet<String>());
			if (!set.add(me)) {
				throw new StubServer.Refused("您已经赞过了");
			}
			return StubServer.ok("GoodNum", set.size());
		});
		// BBsUserReplay: reply content to post tid, answering the post or its reply upid. Its refusals come
		// as a completed request with "error" set, the form that CommentDialog shows.
		StubServer.Api replay = req -> {
			String me = user(s, req);
			Item post = item(s, req.getInt("tid", 0));
			if (post.fatherId != 0) {
				throw new StubServer.Refused("帖子不存在或已删除");
			}
			String content = req.get("content", "");
			if (content.trim().isEmpty()) {
				throw new StubServer.Refused("回复内容不能为空");
			}
			Item up = item(s, req.getInt("upid", post.id));
			if (up != post && up.fatherId != post.id) {
				throw new StubServer.Refused("回复对象不存在");
			}
			Forum f = forum(s);
			Item r = new Item();
			r.id = f.nextId++;
			r.userid = me;
			r.section = post.section;
			r.contentType = post.contentType;
			r.quoteType = post.quoteType;
			r.title = post.title;
			r.fatherId = post.id;
			r.upId = up.id;
			r.floor = ++post.floors;
			r.created = System.currentTimeMillis();
			r.atuser = up.userid;
			r.atnickname = name(s, up.userid);
			// A reply to a reply carries the one it answers, as "text//name:their text".
			r.content = up == post ? content : content + "//" + r.atnickname + ":" + up.content;
			post.replied = r.created;
			f.items.put(r.id, r);
			return StubServer.ok("data", json(s, r, me));
		};
		s.register("BBsUserReplay", req -> {
			try {
				return replay.answer(req);
			} catch (StubServer.Refused refused) {
				return StubServer.ok("error", refused.getMessage());
			}
		});
		// BBsMyDel: delete one's own post (or reply) tid.
		s.register("BBsMyDel", req -> {
			String me = user(s, req);
			Item it = item(s, req.getInt("tid", 0));
			if (!it.userid.equals(me)) {
				throw new StubServer.Refused("只能删除自己的帖子");
			}
			it.deleted = System.currentTimeMillis();
			return StubServer.ok();
		});
		// BBsUserReport: report post or reply tid for report type typeid, once per user.
		s.register("BBsUserReport", req -> {
			String me = user(s, req);
			Item it = item(s, req.getInt("tid", 0));
			int type = req.getInt("typeid", 0);
			if (find(s, "tb_BBs_Report_Type", type) == null) {
				throw new StubServer.Refused("请选择举报原因");
			}
			Forum f = forum(s);
			if (f.reports.containsKey(it.id + "|" + me)) {
				throw new StubServer.Refused("您已举报过");
			}
			f.reports.put(it.id + "|" + me, type);
			return StubServer.ok();
		});
		// BBsUserPost: a new post in section sectionid, of quote type quotetype, perhaps quoting quoteid.
		s.register("BBsUserPost", req -> {
			String me = user(s, req);
			int sectionId = req.getInt("sectionid", 0);
			JsonObject section = section(s, sectionId);
			if (section == null) {
				throw new StubServer.Refused("版面不存在");
			}
			String title = req.get("bbstitle", "").trim();
			String content = req.get("content", "").trim();
			if (title.isEmpty() || content.isEmpty()) {
				throw new StubServer.Refused("标题和内容不能为空");
			}
			if (title.length() > 50) {
				throw new StubServer.Refused("标题不能超过50字");
			}
			int quoteType = req.getInt("quotetype", 0);
			JsonObject qt = find(s, "tb_Quote_Type", quoteType);
			if (qt == null || qt.get("J_Section_Type_ID").getAsInt() != sectionId) {
				throw new StubServer.Refused("请选择类型");
			}
			// The section's first type (过考经验) is for users who have passed: it needs the exam year.
			if (quoteType == firstQuoteType(s, sectionId) && section.get("SectionStyle").getAsInt() == 2) {
				Object testTime = AccountApi.user(s, me).get("TestTime");
				if (testTime == null || testTime.toString().isEmpty()) {
					throw new StubServer.Refused("请先在个人中心完善过考时间");
				}
			}
			Item p = new Item();
			// Quote types 1 (a question) and 2 (an audio lecture) of 司考论答 carry what they quote.
			if (section.get("SectionStyle").getAsInt() == 1 && quoteType < 3) {
				p.quoteId = parseInt(req.get("quoteid"));
				p.quoteTitle = req.get("quotetitle");
				if (p.quoteId <= 0 || p.quoteTitle == null) {
					throw new StubServer.Refused("请选择引用的内容");
				}
			}
			Forum f = forum(s);
			p.id = f.nextId++;
			p.userid = me;
			p.section = sectionId;
			p.contentType = req.getInt("contenttype", 0);
			p.quoteType = quoteType;
			p.title = title;
			p.content = content;
			p.created = System.currentTimeMillis();
			f.items.put(p.id, p);
			return StubServer.ok("data", json(s, p, me));
		});
	}

	static Forum forum(StubServer s) {
		return s.state("bbs", Forum::new);
	}

	/** Live posts, in the order they were made. */
	private static List<Item> posts(StubServer s) {
		List<Item> list = new ArrayList<Item>();
		for (Item it : forum(s).items.values()) {
			if (it.fatherId == 0 && it.deleted == 0) {
				list.add(it);
			}
		}
		return list;
	}

	/** Live replies of post id. */
	private static List<Item> replies(StubServer s, int postId) {
		List<Item> list = new ArrayList<Item>();
		for (Item it : forum(s).items.values()) {
			if (it.fatherId == postId && it.deleted == 0) {
				list.add(it);
			}
		}
		return list;
	}

	/** A live post, or a live reply of a live post; refused otherwise. */
	private static Item item(StubServer s, int id) {
		Forum f = forum(s);
		Item it = f.items.get(id);
		if (it == null || it.deleted != 0 || (it.fatherId != 0 && f.items.get(it.fatherId).deleted != 0)) {
			throw new StubServer.Refused("帖子不存在或已删除");
		}
		return it;
	}

	/** The request's userid, refused when no such user is stored. */
	private static String user(StubServer s, StubServer.Request req) {
		String id = req.get("userid");
		if (id == null || AccountApi.user(s, id) == null) {
			throw new StubServer.Refused("请先登录");
		}
		return id;
	}

	private static Map<String, Object> list(StubServer s, StubServer.Request req, Predicate<Item> filter,
			Comparator<Item> order) {
		int section = req.getInt("SectionID", 0);
		String me = req.get("userid", "");
		if (section > 0) {
			forum(s).seen.put(me + "|" + section, System.currentTimeMillis());
		}
		List<Item> found = new ArrayList<Item>();
		for (Item p : posts(s)) {
			if ((section <= 0 || p.section == section) && filter.test(p)) {
				found.add(p);
			}
		}
		found.sort(order);
		return page(s, req, found);
	}

	private static Map<String, Object> page(StubServer s, StubServer.Request req, List<Item> found) {
		int page = Math.max(1, req.getInt("page", 1));
		String me = req.get("userid", "");
		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		for (int i = (page - 1) * PAGE_SIZE; i < found.size() && data.size() < PAGE_SIZE; i++) {
			data.add(json(s, found.get(i), me));
		}
		return StubServer.ok("page", page, "total", found.size(), "data", data);
	}

	private static Comparator<Item> newest() {
		return Comparator.comparingLong((Item p) -> p.created).thenComparingInt(p -> p.id).reversed();
	}

	/** When the latest reply of another user addressed to me was made in post p (0: none). */
	private static long lastAtMe(StubServer s, Item p, String me) {
		long last = 0;
		for (Item r : replies(s, p.id)) {
			if (me.equals(r.atuser) && !me.equals(r.userid)) {
				last = Math.max(last, r.created);
			}
		}
		return last;
	}

	private static int count(Map<Integer, Set<String>> m, int id) {
		Set<String> set = m.get(id);
		return set == null ? 0 : set.size();
	}

	/** The item as BBSModel (or BBSReplay) JSON, seen by user me. */
	static Map<String, Object> json(StubServer s, Item it, String me) {
		Forum f = forum(s);
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("J_tbUser_ID", author(s, it.userid));
		m.put("ID", it.id);
		m.put("BBsTitle", it.title);
		m.put("BBsContent", it.content);
		JsonObject ct = find(s, "tb_BBSContent_Type", it.contentType);
		m.put("J_tb_BBsContent_Type_ID", ct != null ? ct : idOnly(it.contentType));
		JsonObject qt = find(s, "tb_Quote_Type", it.quoteType);
		m.put("J_tb_Quote_Type_ID", qt != null ? qt : idOnly(it.quoteType));
		m.put("QuoteID", it.quoteId);
		m.put("QuoteTxtStart", 0);
		m.put("QuoteTxtLen", 0);
		m.put("FatherID", it.fatherId);
		m.put("UpID", it.upId);
		JsonObject section = section(s, it.section);
		m.put("J_Section_Type_ID", section != null ? section : idOnly(it.section));
		m.put("Floor", it.floor);
		m.put("CreateDT", time(it.created));
		m.put("States", 0);
		m.put("Available", 0);
		m.put("GoodNum", count(f.goods, it.id));
		boolean mine = false;
		int replays = 0;
		for (Item r : it.fatherId == 0 ? replies(s, it.id) : replies(s, it.fatherId)) {
			if (it.fatherId == 0 || r.upId == it.id) {
				replays++;
				mine |= r.userid.equals(me);
			}
		}
		m.put("ReplayNum", replays);
		m.put("AttentionNum", count(f.follows, it.id));
		m.put("isGood", f.goods.getOrDefault(it.id, new HashSet<String>()).contains(me) ? 1 : 0);
		m.put("isReplay", mine ? 1 : 0);
		m.put("isAttention", f.follows.getOrDefault(it.id, new HashSet<String>()).contains(me) ? 1 : 0);
		m.put("IsTop", 0);
		if (it.quoteTitle != null) {
			m.put("QuoteTitle", it.quoteTitle);
		}
		if (it.replied != 0) {
			m.put("ReplayDT", time(it.replied));
		}
		if (it.fatherId != 0) {
			m.put("atuser", it.atuser);
			m.put("atnickname", it.atnickname);
		}
		return m;
	}

	/** The author as J_tbUser_ID, from the stored user. */
	private static Map<String, Object> author(StubServer s, String userid) {
		Map<String, Object> u = AccountApi.user(s, userid);
		Map<String, Object> a = new LinkedHashMap<String, Object>();
		a.put("ID", userid);
		if (u != null) {
			for (String k : new String[] { "User_Name", "Account", "Pay", "UPhoto", "MeNo", "Sex", "TestTime",
					"TestAddress", "TestNum", "Job", "IsEmailVerify", "IsPhoneVerify", "isvip" }) {
				if (u.get(k) != null) {
					a.put(k, u.get(k));
				}
			}
			// The profile keeps the exam year as yyyy-MM-dd HH:mm:ss; the forum reads yyyy/MM/dd HH:mm:ss.
			if (u.get("TestTime") != null) {
				a.put("TestTime", u.get("TestTime").toString().replace('-', '/'));
			}
		}
		return a;
	}

	/** The name shown for a user: the nickname, else the member number. */
	private static String name(StubServer s, String userid) {
		Map<String, Object> u = AccountApi.user(s, userid);
		if (u == null) {
			return "";
		}
		Object n = u.get("User_Name");
		return n != null && !n.toString().isEmpty() ? n.toString() : String.valueOf(u.get("MeNo"));
	}

	private static JsonObject section(StubServer s, int id) {
		if (s.data.has("bbsSections")) {
			for (JsonElement e : s.data.getAsJsonArray("bbsSections")) {
				if (e.getAsJsonObject().get("ID").getAsInt() == id) {
					return e.getAsJsonObject();
				}
			}
		}
		return null;
	}

	/** The row of lookup table "table" (a top-level key of the data) with this ID, or null. */
	private static JsonObject find(StubServer s, String table, int id) {
		if (s.data.has(table)) {
			for (JsonElement e : s.data.getAsJsonArray(table)) {
				if (e.getAsJsonObject().get("ID").getAsInt() == id) {
					return e.getAsJsonObject();
				}
			}
		}
		return null;
	}

	private static int firstQuoteType(StubServer s, int sectionId) {
		for (JsonElement e : s.data.getAsJsonArray("tb_Quote_Type")) {
			if (e.getAsJsonObject().get("J_Section_Type_ID").getAsInt() == sectionId) {
				return e.getAsJsonObject().get("ID").getAsInt();
			}
		}
		return -1;
	}

	private static Map<String, Object> idOnly(int id) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("ID", id);
		return m;
	}

	private static String time(long millis) {
		return SystemApi.format(millis, SystemApi.TIME);
	}

	private static int parseInt(String v) {
		try {
			return Integer.parseInt(v.trim());
		} catch (Exception e) {
			return 0;
		}
	}
}
