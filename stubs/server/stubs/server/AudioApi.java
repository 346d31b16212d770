package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in for the app's server: the audio lectures. The data's "audioSubjects" names the
 * subjects by id (61-68) and "audioLectures" lists each subject's lectures; the server serves their
 * files itself (a short silent WAV, unless a run has put its own bytes under the same name in files).
 */
final class AudioApi {

	private AudioApi() {
	}

	static void install(StubServer s) {
		// audioList: the lectures of subject "id", in their order.
		s.register("audioList", req -> {
			String id = req.get("id", "");
			if (!subjects(s).has(id)) {
				throw new StubServer.Refused("科目不存在");
			}
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (JsonElement e : lectures(s, id)) {
				list.add(bean(s, id, e.getAsJsonObject()));
			}
			list.sort(Comparator.comparing((Map<String, Object> m) -> (Integer) m.get("paixu")));
			return StubServer.ok("list", list);
		});
		// Audioinfo: the one lecture "id" (empty list when there is none).
		s.register("Audioinfo", req -> {
			String id = req.get("id", "");
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map.Entry<String, JsonElement> subject : subjects(s).entrySet()) {
				for (JsonElement e : lectures(s, subject.getKey())) {
					if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
						list.add(bean(s, subject.getKey(), e.getAsJsonObject()));
					}
				}
			}
			return StubServer.ok("list", list);
		});
	}

	private static JsonObject subjects(StubServer s) {
		return s.data.has("audioSubjects") ? s.data.getAsJsonObject("audioSubjects") : new JsonObject();
	}

	private static Iterable<JsonElement> lectures(StubServer s, String subject) {
		JsonObject all = s.data.has("audioLectures") ? s.data.getAsJsonObject("audioLectures") : new JsonObject();
		return all.has(subject) ? all.getAsJsonArray(subject) : new ArrayList<JsonElement>();
	}

	/** A lecture as model.AudioBean reads it; its file is put in the served files if not there. */
	private static Map<String, Object> bean(StubServer s, String subject, JsonObject o) {
		String file = o.get("file").getAsString();
		s.files.putIfAbsent(file, silence());
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("ID", o.get("id").getAsString());
		m.put("fileoriname", o.get("fileoriname").getAsString());
		m.put("tag", subjects(s).get(subject).getAsString());
		m.put("desc", o.has("desc") ? o.get("desc").getAsString() : "");
		m.put("filepath", StubServer.url(file));
		m.put("paixu", o.has("paixu") ? o.get("paixu").getAsInt() : 0);
		return m;
	}

	/** Half a second of silence: 8 kHz, 8-bit, mono PCM WAV. */
	static byte[] silence() {
		int n = 4000;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes("RIFF".getBytes());
		le(out, 36 + n, 4);
		out.writeBytes("WAVEfmt ".getBytes());
		le(out, 16, 4);
		le(out, 1, 2); // PCM
		le(out, 1, 2); // mono
		le(out, 8000, 4);
		le(out, 8000, 4); // bytes per second
		le(out, 1, 2); // block align
		le(out, 8, 2); // bits per sample
		out.writeBytes("data".getBytes());
		le(out, n, 4);
		for (int i = 0; i < n; i++) {
			out.write(128);
		}
		return out.toByteArray();
	}

	private static void le(ByteArrayOutputStream out, int v, int bytes) {
		for (int i = 0; i < bytes; i++) {
			out.write((v >> (8 * i)) & 0xff);
		}
	}
}
