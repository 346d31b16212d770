package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in for the app's server: the mnemonics (口诀). The mnemonics are the "koujue" list
 * of the data files; the server pages them, matches a keyword and counts the stars users give.
 */
final class KoujueApi {

	/** Mnemonics per page. */
	static final int PAGE_SIZE = 10;

	private KoujueApi() {
	}

	static void install(StubServer s) {
		// instruction: page "number" of all mnemonics; paixu 0 newest first, 1 most starred first.
		s.register("instruction", req -> {
			List<JsonObject> all = all(s);
			if (req.getInt("paixu", 0) == 1) {
				Map<String, Integer> stars = stars(s);
				all.sort(Comparator.comparing((JsonObject o) -> stars.getOrDefault(str(o, "id"), 0)).reversed());
			}
			return page(all, req.getInt("number", 1));
		});
		// Searchinstruction: the mnemonics whose title, text, explanation, source or type hold "Keyword".
		s.register("Searchinstruction", req -> {
			String key = req.get("Keyword", "").trim().toLowerCase();
			List<JsonObject> found = new ArrayList<JsonObject>();
			for (JsonObject o : all(s)) {
				String text = (str(o, "title") + "\n" + str(o, "instruction") + "\n" + str(o, "explain") + "\n"
						+ str(o, "related") + "\n" + str(o, "type")).toLowerCase();
				if (text.contains(key)) {
					found.add(o);
				}
			}
			return page(found, req.getInt("number", 1));
		});
		// attention: a user starred ("add") or unstarred ("cancel") mnemonic "id".
		s.register("attention", req -> {
			String id = req.get("id");
			JsonObject k = null;
			for (JsonObject o : all(s)) {
				if (str(o, "id").equals(id)) {
					k = o;
				}
			}
			if (k == null) {
				throw new StubServer.Refused("口诀不存在");
			}
			String action = req.get("action", "");
			Map<String, Integer> stars = stars(s);
			int n = stars.getOrDefault(id, 0);
			if (action.equals("add")) {
				n++;
			} else if (action.equals("cancel")) {
				n = Math.max(0, n - 1);
			} else {
				throw new StubServer.Refused("操作有误");
			}
			stars.put(id, n);
			return StubServer.ok("id", id, "count", n);
		});
	}

	/** Star counts by mnemonic id. */
	static Map<String, Integer> stars(StubServer s) {
		return s.state("koujue.stars", HashMap::new);
	}

	/** The data's mnemonics, newest first. */
	private static List<JsonObject> all(StubServer s) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		if (s.data.has("koujue")) {
			for (JsonElement e : s.data.getAsJsonArray("koujue")) {
				list.add(e.getAsJsonObject());
			}
		}
		list.sort(Comparator.comparing((JsonObject o) -> str(o, "time")).reversed());
		return list;
	}

	private static Map<String, Object> page(List<JsonObject> list, int page) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (int i = (Math.max(page, 1) - 1) * PAGE_SIZE; i < list.size() && rows.size() < PAGE_SIZE; i++) {
			JsonObject o = list.get(i);
			Map<String, String> row = new java.util.LinkedHashMap<String, String>();
			for (String f : new String[] { "id", "type", "title", "instruction", "explain", "related", "time" }) {
				row.put(f, str(o, f));
			}
			rows.add(row);
		}
		return StubServer.ok("page", page, "total", list.size(), "list", rows);
	}

	private static String str(JsonObject o, String key) {
		return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
	}
}
