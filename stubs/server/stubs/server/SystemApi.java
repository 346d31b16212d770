package stubs.server;

// Part of the stand-in for the app's server: the lookup tables and agreement (systeminfo.aspx) and the
// announcements (AnnouncementList.aspx), both from the data file system.json.

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

final class SystemApi {

	/** Display form of the times the app shows (MessageListActivty, ReportListActivty parse it). */
	static final String TIME = "yyyy/MM/dd HH:mm:ss";
	/** Form of the "lasttime" the app keeps and sends back: the display form with milliseconds. */
	static final String LASTTIME = "yyyy/MM/dd HH:mm:ss.SSS";
	private static final String[] TABLES = { "tb_Country_Info", "tb_job_Info", "tb_Quote_Type", "tb_BBs_Report_Type",
			"tb_BBSContent_Type" };

	static void install(StubServer s) {
		// {"data":[{"useagreement":...},{"tb_Country_Info":[...]},...]}, as SystemInfo.parseJson reads it.
		s.register("systeminfo", req -> {
			JsonArray data = new JsonArray();
			JsonObject agreement = new JsonObject();
			agreement.addProperty("useagreement", s.data.get("useagreement").getAsString());
			data.add(agreement);
			for (String table : TABLES) {
				JsonObject o = new JsonObject();
				o.add(table, s.data.get(table));
				data.add(o);
			}
			return StubServer.ok("data", data);
		});
		// Announcements published after the "lasttime" the app got last time (all on a first run).
		s.register("AnnouncementList", req -> newer(s.data.getAsJsonArray("announcements"), req.get("lasttime")));
	}

	/** The rows of the list (each with a Publishtime) newer than lasttime, with the new lasttime. */
	static Object newer(JsonArray rows, String lasttime) {
		long since = stamp(lasttime);
		long last = since;
		JsonArray data = new JsonArray();
		for (JsonElement e : rows) {
			long t = stamp(e.getAsJsonObject().get("Publishtime").getAsString());
			if (t > since) {
				data.add(e);
				last = Math.max(last, t);
			}
		}
		return StubServer.ok("data", data, "lasttime", last == 0 ? "" : format(last, LASTTIME));
	}

	/** Milliseconds of a time in either form; 0 for none or an unreadable one. */
	static long stamp(String time) {
		if (time == null || time.isEmpty()) {
			return 0;
		}
		for (String f : new String[] { LASTTIME, TIME }) {
			try {
				SimpleDateFormat sdf = new SimpleDateFormat(f);
				sdf.setLenient(false);
				return sdf.parse(time).getTime();
			} catch (ParseException e) {
				// try the next form
			}
		}
		return 0;
	}

	static String format(long time, String form) {
		return new SimpleDateFormat(form).format(new Date(time));
	}
}
