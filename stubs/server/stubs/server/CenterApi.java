package stubs.server;

// Part of the stand-in for the app's server: the settings' unread counts, system messages (from the data
// file system.json), the user's feedback thread, and the cloud backup of the user's database.

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class CenterApi {

	/** Feedback threads by userid (rows as in model.Report plus their time stamp) and backup times. */
	static final class Center {
		final Map<String, List<Map<String, Object>>> feedback = new HashMap<String, List<Map<String, Object>>>();
		final Map<String, Long> backups = new HashMap<String, Long>();
		long lastStamp;
		int nextId = 1;
	}

	static void install(StubServer s) {
		// userid, systemname, xxlasttime, fklasttime: system messages and replies to the user's
		// feedback that are newer than what the app has seen.
		s.register("setindexnum", req -> {
			long xx = SystemApi.stamp(req.get("xxlasttime"));
			int xxnum = 0;
			for (JsonElement e : messages(s)) {
				if (SystemApi.stamp(e.getAsJsonObject().get("Publishtime").getAsString()) > xx) {
					xxnum++;
				}
			}
			long fk = SystemApi.stamp(req.get("fklasttime"));
			int fknum = 0;
			for (Map<String, Object> r : thread(s, req.get("userid", ""))) {
				if (((Number) r.get("flag")).intValue() == 1 && (Long) r.get("stamp") > fk) {
					fknum++;
				}
			}
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("xxnum", xxnum);
			row.put("fknum", fknum);
			List<Object> data = new ArrayList<Object>();
			data.add(row);
			return StubServer.ok("data", data);
		});
		// userid, systemname, lasttime: the system messages newer than lasttime.
		s.register("gonggao", req -> SystemApi.newer(messages(s), req.get("lasttime")));
		// userid, systemname, lasttime: the rows of the user's feedback thread newer than lasttime
		// (flag 0 the user's, flag 1 the service's answers).
		s.register("Userfeedback", req -> {
			long since = SystemApi.stamp(req.get("lasttime"));
			long last = since;
			List<Object> data = new ArrayList<Object>();
			for (Map<String, Object> r : thread(s, req.get("userid", ""))) {
				long t = (Long) r.get("stamp");
				if (t > since) {
					Map<String, Object> row = new LinkedHashMap<String, Object>(r);
					row.remove("stamp");
					data.add(row);
					last = Math.max(last, t);
				}
			}
			return StubServer.ok("data", data, "lasttime", last == 0 ? "" : SystemApi.format(last, SystemApi.LASTTIME));
		});
		// contents, userid, email: adds the user's message to the thread.
		s.register("FeedBacks", req -> {
			String contents = req.get("contents", "").trim();
			if (contents.isEmpty()) {
				throw new StubServer.Refused("反馈内容不能为空");
			}
			String userid = req.get("userid", "");
			if (AccountApi.user(s, userid) == null) {
				throw new StubServer.Refused("用户不存在");
			}
			add(s, userid, req.get("email"), contents, 0);
			return StubServer.ok("message", "反馈已提交，感谢您的意见");
		});
		// userId, downOrUp (1 backup, 0 restore): whether it may go on. Status "success" with the
		// message to confirm, or another status with title and message of why not.
		s.register("getCloudInfo", req -> {
			Map<String, Object> u = AccountApi.find(s, req);
			Long last = center(s).backups.get(AccountApi.str(u, "ID"));
			String when = last == null ? null : SystemApi.format(last, "yyyy-MM-dd HH:mm");
			if (req.getInt("downOrUp", -1) == 1) {
				return StubServer.ok("title", "云备份", "message",
						when == null ? "备份收藏、错题等学习记录到云端" : "上次备份于" + when + "，本次备份将覆盖云端的备份");
			}
			if (req.getInt("downOrUp", -1) == 0) {
				if (when == null) {
					Map<String, Object> m = StubServer.ok("title", "没有可恢复的备份", "message", "云端还没有您的备份，请先在原来的设备上备份");
					m.put("status", "nobackup");
					return m;
				}
				return StubServer.ok("title", "恢复备份", "message", "备份时间" + when + "，恢复将覆盖本机现有的学习记录，确定恢复吗？");
			}
			throw new StubServer.Refused("参数错误");
		});
		// userid, DeviceId, file "file": keeps the user's database as cloud_<userid>.sqlite.
		s.register("CloudUpload", req -> {
			Map<String, Object> u = AccountApi.find(s, req);
			byte[] file = req.files.get("file");
			if (file == null || file.length == 0) {
				throw new StubServer.Refused("备份文件为空");
			}
			String id = AccountApi.str(u, "ID");
			s.files.put("cloud_" + id + ".sqlite", file);
			long now = System.currentTimeMillis();
			center(s).backups.put(id, now);
			u.put("Backup_Database_Data", SystemApi.format(now, "yyyy-MM-dd HH:mm:ss"));
			return StubServer.ok("message", "备份成功");
		});
		// userid: where the backup is fetched from.
		s.register("CloudDownload", req -> {
			String id = AccountApi.str(AccountApi.find(s, req), "ID");
			if (!s.files.containsKey("cloud_" + id + ".sqlite")) {
				throw new StubServer.Refused("云端没有您的备份");
			}
			return StubServer.ok("url", StubServer.url("cloud_" + id + ".sqlite"));
		});
	}

	/** Test hook: the service answers the user's feedback (a flag 1 row of the thread). */
	public static void answerFeedback(StubServer s, String userid, String contents) {
		synchronized (s) {
			add(s, userid, null, contents, 1);
		}
	}

	/** Test hook: publishes a system message (Publishtime in the form yyyy/MM/dd HH:mm:ss). */
	public static void publishMessage(StubServer s, String content, String publishtime) {
		synchronized (s) {
			com.google.gson.JsonObject m = new com.google.gson.JsonObject();
			m.addProperty("RowID", String.valueOf(messages(s).size() + 1));
			m.addProperty("An_Title", "");
			m.addProperty("An_Content", content);
			m.addProperty("An_Remark", "");
			m.addProperty("Publishtime", publishtime);
			messages(s).add(m);
		}
	}

	private static void add(StubServer s, String userid, String email, String contents, int flag) {
		Center c = center(s);
		List<Map<String, Object>> thread = c.feedback.computeIfAbsent(userid, k -> new ArrayList<Map<String, Object>>());
		// Strictly rising stamps, so "newer than lasttime" never loses a row sent in the same millisecond.
		long stamp = Math.max(System.currentTimeMillis(), c.lastStamp + 1);
		c.lastStamp = stamp;
		Map<String, Object> r = new LinkedHashMap<String, Object>();
		r.put("Id", String.valueOf(c.nextId++));
		r.put("UserId", userid);
		r.put("Email", email);
		r.put("Contents", contents);
		r.put("Time", SystemApi.format(stamp, SystemApi.TIME));
		r.put("flag", flag);
		for (int i = thread.size() - 1; flag == 1 && i >= 0; i--) {
			if (((Number) thread.get(i).get("flag")).intValue() == 0) {
				r.put("fatherID", thread.get(i).get("Id"));
				break;
			}
		}
		r.put("stamp", stamp);
		thread.add(r);
	}

	private static Center center(StubServer s) {
		return s.state("center", Center::new);
	}

	private static List<Map<String, Object>> thread(StubServer s, String userid) {
		List<Map<String, Object>> t = center(s).feedback.get(userid);
		return t == null ? new ArrayList<Map<String, Object>>() : t;
	}

	private static JsonArray messages(StubServer s) {
		return s.data.getAsJsonArray("systemMessages");
	}
}
