package stubs.server;

import java.util.HashMap;
import java.util.Map;

/**
 * Part of the stand-in for the app's server: the mini-paper ranking. It keeps, per juan, the sum and
 * count of all users' whole-bank mini-paper results and answers their average.
 */
final class MiniApi {

	private MiniApi() {
	}

	static void install(StubServer s) {
		// getMiniRank: a result just made online (userid, npercentage, juan) joins the results and
		// the average of all of them comes back as apercentage, with a short assessment.
		s.register("getMiniRank", req -> {
			String juan = juan(req);
			int n = percentage(req.get("npercentage"));
			long[] r = results(s).computeIfAbsent(juan, k -> new long[2]);
			r[0] += n;
			r[1]++;
			int avg = (int) (r[0] / r[1]);
			return StubServer.ok("apercentage", avg, "message", message(n, avg));
		});
		// updateMiniPercentage: results made offline, sent later as their count and local average.
		s.register("updateMiniPercentage", req -> {
			String juan = juan(req);
			int count = req.getInt("tcount", 0);
			if (count < 1) {
				throw new StubServer.Refused("次数有误");
			}
			int p = percentage(req.get("tpercentage"));
			long[] r = results(s).computeIfAbsent(juan, k -> new long[2]);
			r[0] += (long) p * count;
			r[1] += count;
			return StubServer.ok();
		});
	}

	/** juan -> {sum of percentages, number of results}. */
	static Map<String, long[]> results(StubServer s) {
		return s.state("mini", HashMap::new);
	}

	private static String juan(StubServer.Request req) {
		String juan = req.get("juan");
		if (juan == null || juan.trim().isEmpty()) {
			throw new StubServer.Refused("缺少试卷");
		}
		return juan.trim();
	}

	private static int percentage(String v) {
		try {
			int p = Integer.parseInt(v.trim());
			if (p >= 0 && p <= 100) {
				return p;
			}
		} catch (Exception e) {
			// refused below
		}
		throw new StubServer.Refused("正确率有误");
	}

	private static String message(int n, int avg) {
		String s = "本次正确率" + n + "%，全体考生平均" + avg + "%。";
		if (n >= avg + 10) {
			return s + "高于平均水平，继续保持！";
		}
		if (n > avg - 10) {
			return s + "与平均水平相当，再接再厉。";
		}
		return s + "低于平均水平，建议多做错题回顾。";
	}
}
