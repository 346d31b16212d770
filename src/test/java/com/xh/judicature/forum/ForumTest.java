package com.xh.judicature.forum;

import static org.junit.Assert.*;

import android.app.Activity;
import android.widget.TabHost;

import com.xh.judicature.R;
import com.xh.judicature.Session;
import com.xh.judicature.SifaApplication;
import com.xh.judicature.bbs.BBSMainActivity;
import com.xh.judicature.view.refresh.XListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import stubs.host.Host;
import stubs.host.HostRunner;

@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ForumTest {

	/** A post to the server replacement's endpoint, as another user's app would send it. */
	static JSONObject call(String name, String... kv) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i + 1 < kv.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL("http://api.example:2318/sfA3.0/Interface/" + name + ".aspx").openConnection();
		c.setDoOutput(true);
		try (OutputStream o = c.getOutputStream()) {
			o.write(body.toString().getBytes("UTF-8"));
		}
		try (InputStream in = c.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), "UTF-8"));
		}
	}

	static String otherUser() throws Exception {
		return call("regester", "NewAccount", "20000001").getJSONObject("data").getString("ID");
	}

	static int post(String user, int section, int quoteType, String title) throws Exception {
		return call("BBsUserPost", "userid", user, "sectionid", "" + section, "quotetype", "" + quoteType,
				"bbstitle", title, "content", title + "内容").getJSONObject("data").getInt("ID");
	}

	static BBSMainActivity forum() {
		TabHost tabs = Session.register().findViewById(android.R.id.tabhost);
		System.out.println("TABS " + tabs.getTabWidget().getTabCount() + " " + org.robolectric.Shadows.shadowOf(tabs).getSpecByTag("lt") + " " + org.robolectric.Shadows.shadowOf(tabs).getSpecByTag("zk"));
		return (BBSMainActivity) Host.tab(tabs, "lt").get();
	}

	@Test
	public void explore() throws Exception {
		String other = otherUser();
		for (int i = 0; i < 12; i++) {
			post(other, 2, 5, "心得" + i);
		}
		BBSMainActivity home = forum();
		Host.settle();
		XListView list = home.findViewById(R.id.base_list);
		System.out.println("COUNT " + list.getAdapter().getCount() + " " + Host.texts(home.getWindow().getDecorView()));
		Host.screenshot(home, new File("/tmp/i8-shots/home.png"));
	}
}
