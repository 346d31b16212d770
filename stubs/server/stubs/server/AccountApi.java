/*
 * install registers one handler per request name on the StubServer. Each handler reads form fields
 * from the Request and works on the single Accounts object that the server keeps under "account".
 * A handler either answers through StubServer.ok or throws Refused with a message. Users are plain
 * field maps keyed by ID. reply answers a copy of a user, enriched with counts of other users who
 * share its exam year, place, count or job. SMS codes and mails are never sent; they are only
 * added to s.outbox. The public hooks lock on the server object while they touch the accounts.
 */
package stubs.server;

// Part of the stand-in for the app's server: the accounts (Me number, register, log in, password, profile,
// mobile, email) and the VIP state, kept in memory as the Users JSON fields the app maps.

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public final class AccountApi {

	private static final String DATE = "yyyy-MM-dd HH:mm:ss";

	/** The server's accounts: users by ID (fields as in model.Users), paid users, pending SMS codes. */
	static final class Accounts {
		final Map<String, Map<String, Object>> users = new LinkedHashMap<String, Map<String, Object>>();
		final Set<String> paid = new HashSet<String>();
		/** userid -> {mobile, code} of the last code sent. */
		final Map<String, String[]> codes = new HashMap<String, String[]>();
		final Random random = new Random();
		int nextId = 1001;
		long nextMe = 10000001L;
		int photos;
	}

	static void install(StubServer s) {
		// Proposes a free Me number (each call the next one).
		s.register("getmeno", req -> {
			Accounts a = accounts(s);
			String me;
			do {
				me = String.valueOf(a.nextMe++);
			} while (byMeNo(a, me) != null);
			return StubServer.ok("account", me);
		});
		// NewAccount (the Me number chosen), OldAccount (the proposed one), DeviceId, DeviceType.
		s.register("regester", req -> {
			Accounts a = accounts(s);
			String me = req.get("NewAccount", "").trim();
			if (me.isEmpty()) {
				throw new StubServer.Refused("Me号不能为空");
			}
			if (byMeNo(a, me) != null) {
				throw new StubServer.Refused("该Me号已被注册，请换一个");
			}
			String id = String.valueOf(a.nextId++);
			String now = now();
			Map<String, Object> u = new LinkedHashMap<String, Object>();
			u.put("ID", id);
			u.put("MeNo", me);
			u.put("User_Name", me);
			u.put("Register_Date", now);
			u.put("Logon_Date", now);
			u.put("Logon_Number", 1);
			u.put("DeviceId", req.get("DeviceId"));
			u.put("Pay", 0);
			u.put("isvip", 0);
			u.put("IsLocked", 0);
			u.put("IsEmailVerify", 0);
			u.put("IsPhoneVerify", 0);
			u.put("mid", id);
			a.users.put(id, u);
			return StubServer.ok("data", reply(a, u));
		});
		// email (Me number, email or bound mobile), password (md5), DeviceId, DeviceType.
		s.register("login", req -> {
			Accounts a = accounts(s);
			Map<String, Object> u = byLogin(a, req.get("email", "").trim());
			if (u == null) {
				throw new StubServer.Refused("账号不存在");
			}
			if (num(u, "IsLocked") == 1) {
				throw new StubServer.Refused("该账号已被锁定，请联系客服");
			}
			if (str(u, "UPass").isEmpty()) {
				throw new StubServer.Refused("该账号尚未设置登录密码");
			}
			if (!str(u, "UPass").equalsIgnoreCase(req.get("password", ""))) {
				throw new StubServer.Refused("密码错误");
			}
			u.put("Logon_Date", now());
			u.put("Logon_Number", num(u, "Logon_Number") + 1);
			if (req.get("DeviceId") != null) {
				u.put("DeviceId", req.get("DeviceId"));
			}
			return StubServer.ok("data", reply(a, u));
		});
		// email (the account), password (md5 of the new one), mingwen (the new one, mailed to the user).
		s.register("ResetPass", req -> {
			Accounts a = accounts(s);
			Map<String, Object> u = byLogin(a, req.get("email", "").trim());
			if (u == null) {
				throw new StubServer.Refused("该账号不存在");
			}
			String mail = str(u, "Account");
			if (mail.isEmpty()) {
				throw new StubServer.Refused("该账号未绑定邮箱，无法找回密码");
			}
			if (req.get("password") == null || req.get("mingwen") == null) {
				throw new StubServer.Refused("参数错误");
			}
			u.put("UPass", req.get("password").toLowerCase());
			s.outbox.add(mail + ": 您的Me号" + u.get("MeNo") + "的登录密码已重置为" + req.get("mingwen") + "，请登录后及时修改。");
			return StubServer.ok("message", "新密码已发送到邮箱" + mail + "，请查收");
		});
		// userid.
		s.register("userinfo", req -> StubServer.ok("data", reply(accounts(s), find(s, req))));
		// userid and any of UserName, UPhoto (file), sex, TestTime (-1: not passed yet), TestAddress,
		// TestNum, Job, Account (email: a verification mail goes to the outbox); answers the whole user.
		s.register("updateUserInfo", req -> {
			Accounts a = accounts(s);
			Map<String, Object> u = find(s, req);
			if (req.get("UserName") != null) {
				u.put("User_Name", req.get("UserName"));
			}
			byte[] photo = req.files.get("UPhoto");
			if (photo != null) {
				String name = "head_" + u.get("ID") + "_" + (++a.photos) + ".jpg";
				s.files.put(name, photo);
				u.put("UPhoto", StubServer.url(name));
			}
			if (req.get("sex") != null) {
				u.put("Sex", req.getInt("sex", 0));
			}
			if (req.get("TestTime") != null) {
				if (req.get("TestTime").equals("-1")) {
					u.remove("TestTime");
					u.put("TestAddress", 0);
				} else {
					u.put("TestTime", req.get("TestTime"));
				}
			}
			if (req.get("TestAddress") != null) {
				u.put("TestAddress", req.getInt("TestAddress", 0));
			}
			if (req.get("TestNum") != null) {
				u.put("TestNum", req.getInt("TestNum", 0));
			}
			if (req.get("Job") != null) {
				u.put("Job", req.get("Job"));
			}
			if (req.get("Account") != null) {
				String mail = req.get("Account").trim();
				if (!mail.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
					throw new StubServer.Refused("邮箱格式不正确");
				}
				for (Map<String, Object> o : a.users.values()) {
					if (o != u && mail.equalsIgnoreCase(str(o, "Account"))) {
						throw new StubServer.Refused("该邮箱已被其他账号使用");
					}
				}
				if (!mail.equalsIgnoreCase(str(u, "Account"))) {
					u.put("IsEmailVerify", 0);
				}
				u.put("Account", mail);
				if (num(u, "IsEmailVerify") != 1) {
					s.outbox.add(mail + ": 请点击邮件中的链接验证您的邮箱。");
				}
			}
			return StubServer.ok("data", reply(a, u));
		});
		// userid, newpass (md5), oldpass (md5; needed once a password is set).
		s.register("UpdatePass", req -> {
			Map<String, Object> u = find(s, req);
			String newpass = req.get("newpass");
			if (newpass == null) {
				throw new StubServer.Refused("新密码不能为空");
			}
			if (!str(u, "UPass").isEmpty() && !str(u, "UPass").equalsIgnoreCase(req.get("oldpass", ""))) {
				throw new StubServer.Refused("原密码错误");
			}
			u.put("UPass", newpass.toLowerCase());
			return StubServer.ok("message", "密码修改成功", "data", reply(accounts(s), u));
		});
		// userid, Mobile: sends a bind code (to the outbox in place of an SMS).
		s.register("UserBindPhone", req -> {
			Accounts a = accounts(s);
			Map<String, Object> u = find(s, req);
			String mobile = req.get("Mobile", "").trim();
			if (!mobile.matches("1\\d{10}")) {
				throw new StubServer.Refused("手机号格式不正确");
			}
			for (Map<String, Object> o : a.users.values()) {
				if (o != u && mobile.equals(str(o, "Mobile")) && num(o, "IsPhoneVerify") == 1) {
					throw new StubServer.Refused("该手机号已被其他账号绑定");
				}
			}
			String code = String.valueOf(100000 + a.random.nextInt(900000));
			a.codes.put(str(u, "ID"), new String[] { mobile, code });
			s.outbox.add(mobile + ": 您的验证码是" + code + "，10分钟内有效。如非本人操作，请忽略本短信。");
			return StubServer.ok("data", messageList("验证码已发送至" + mobile + "，请注意查收"));
		});
		// userid, Mobile, bindcode.
		s.register("UserBindPhoneCode", req -> {
			Accounts a = accounts(s);
			Map<String, Object> u = find(s, req);
			String[] sent = a.codes.get(str(u, "ID"));
			if (sent == null || !sent[0].equals(req.get("Mobile", "").trim())) {
				throw new StubServer.Refused("请先获取验证码");
			}
			if (!sent[1].equals(req.get("bindcode", "").trim())) {
				throw new StubServer.Refused("验证码错误");
			}
			a.codes.remove(str(u, "ID"));
			u.put("Mobile", sent[0]);
			u.put("IsPhoneVerify", 1);
			return StubServer.ok("data", messageList("手机绑定成功"));
		});
		// userid, Mobile (the bound one; the app checks the password before it asks).
		s.register("UserBingPhoneDisarm", req -> {
			Map<String, Object> u = find(s, req);
			if (num(u, "IsPhoneVerify") != 1 || !str(u, "Mobile").equals(req.get("Mobile", "").trim())) {
				throw new StubServer.Refused("该账号未绑定此手机号");
			}
			u.remove("Mobile");
			u.put("IsPhoneVerify", 0);
			return StubServer.ok("data", messageList("手机解绑成功"));
		});
		// userid: the free-VIP offer of the data file, shown (ISVisual 1) to a user who is not VIP.
		s.register("freeVip", req -> {
			Map<String, Object> u = accounts(s).users.get(req.get("userid", ""));
			JsonObject offer = s.data.getAsJsonObject("freeVip").deepCopy();
			offer.addProperty("ISVisual", u != null && num(u, "isvip") != 1 ? 1 : 0);
			List<Object> data = new ArrayList<Object>();
			data.add(offer);
			return StubServer.ok("data", data);
		});
		// userid, buyid: whether the purchase was paid. This server verifies no payment, so only a user
		// that a test set paid (setPaid) becomes VIP.
		s.register("YZappleispay", req -> {
			Accounts a = accounts(s);
			Map<String, Object> u = find(s, req);
			int ok = a.paid.contains(str(u, "ID")) ? 1 : 0;
			if (ok == 1 && num(u, "isvip") != 1) {
				Calendar c = Calendar.getInstance();
				u.put("Pay", 1);
				u.put("Pay_Data", new SimpleDateFormat(DATE).format(c.getTime()));
				c.add(Calendar.YEAR, 1);
				u.put("ExpireDate", new SimpleDateFormat(DATE).format(c.getTime()));
				u.put("isvip", 1);
			}
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("ispayok", ok);
			List<Object> data = new ArrayList<Object>();
			data.add(row);
			return StubServer.ok("data", data);
		});
	}

	/** Test hook: the payment of this user counts as made, so YZappleispay answers paid and makes it VIP. */
	public static void setPaid(StubServer s, String userid) {
		synchronized (s) {
			accounts(s).paid.add(userid);
		}
	}

	/** Test hook: locks (or unlocks) an account, as the server's staff would; a locked one cannot log in. */
	public static void setLocked(StubServer s, String userid, boolean locked) {
		synchronized (s) {
			Map<String, Object> u = accounts(s).users.get(userid);
			if (u != null) {
				u.put("IsLocked", locked ? 1 : 0);
			}
		}
	}

	/** The stored user (the Users JSON fields, without the password) or null. */
	public static Map<String, Object> user(StubServer s, String userid) {
		synchronized (s) {
			Accounts a = accounts(s);
			Map<String, Object> u = userid == null ? null : a.users.get(userid);
			if (u == null) {
				return null;
			}
			Map<String, Object> copy = reply(a, u);
			copy.remove("UPass");
			return copy;
		}
	}

	static Accounts accounts(StubServer s) {
		return s.state("account", Accounts::new);
	}

	/** The user named by the request's userid (or userId), refused when there is none. */
	static Map<String, Object> find(StubServer s, StubServer.Request req) {
		String id = req.get("userid", req.get("userId", ""));
		Map<String, Object> u = accounts(s).users.get(id);
		if (u == null) {
			throw new StubServer.Refused("用户不存在");
		}
		return u;
	}

	static String str(Map<String, Object> u, String key) {
		Object v = u.get(key);
		return v == null ? "" : v.toString();
	}

	static int num(Map<String, Object> u, String key) {
		Object v = u.get(key);
		return v instanceof Number ? ((Number) v).intValue() : 0;
	}

	private static Map<String, Object> byMeNo(Accounts a, String me) {
		for (Map<String, Object> u : a.users.values()) {
			if (me.equalsIgnoreCase(str(u, "MeNo"))) {
				return u;
			}
		}
		return null;
	}

	/** By Me number, email or bound mobile. */
	private static Map<String, Object> byLogin(Accounts a, String account) {
		if (account.isEmpty()) {
			return null;
		}
		Map<String, Object> u = byMeNo(a, account);
		if (u != null) {
			return u;
		}
		for (Map<String, Object> o : a.users.values()) {
			if (account.equalsIgnoreCase(str(o, "Account"))
					|| (account.equals(str(o, "Mobile")) && num(o, "IsPhoneVerify") == 1)) {
				return o;
			}
		}
		return null;
	}

	/** The user as answered: its fields and the counts of other users who share its exam year, place, count and job. */
	private static Map<String, Object> reply(Accounts a, Map<String, Object> u) {
		Map<String, Object> r = new LinkedHashMap<String, Object>(u);
		String year = str(u, "TestTime").length() >= 4 ? str(u, "TestTime").substring(0, 4) : "";
		int tongqi = 0, tongxiang = 0, guokao = 0, tongren = 0;
		for (Map<String, Object> o : a.users.values()) {
			if (o == u) {
				continue;
			}
			if (!year.isEmpty() && str(o, "TestTime").startsWith(year)) {
				tongqi++;
			}
			if (num(u, "TestAddress") != 0 && num(o, "TestAddress") == num(u, "TestAddress")) {
				tongxiang++;
			}
			if (num(u, "TestNum") != 0 && num(o, "TestNum") == num(u, "TestNum")) {
				guokao++;
			}
			if (!str(u, "Job").isEmpty() && str(o, "Job").equals(str(u, "Job"))) {
				tongren++;
			}
		}
		r.put("tongqi", year.isEmpty() ? "" : "同期考友" + tongqi + "人");
		r.put("tongxiang", num(u, "TestAddress") == 0 ? "" : "同地考友" + tongxiang + "人");
		r.put("guokao", num(u, "TestNum") == 0 ? "" : "同样次数的考友" + guokao + "人");
		r.put("tongren", str(u, "Job").isEmpty() ? "" : "同行考友" + tongren + "人");
		return r;
	}

	private static List<Object> messageList(String message) {
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		row.put("message", message);
		List<Object> data = new ArrayList<Object>();
		data.add(row);
		return data;
	}

	private static String now() {
		return new SimpleDateFormat(DATE).format(new Date());
	}
}
