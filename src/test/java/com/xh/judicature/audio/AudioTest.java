package com.xh.judicature.audio;

import static org.junit.Assert.*;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TabHost;

import com.xh.judicature.R;
import com.xh.judicature.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import stubs.host.Host;
import stubs.host.HostRunner;

@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AudioTest {

	static N_AudioActivity open() {
		TabHost tabs = Session.register().findViewById(android.R.id.tabhost);
		Activity jiangyi = Host.tab(tabs, "zk").get();
		jiangyi.findViewById(R.id.zj_yousheng).performClick();
		return (N_AudioActivity) Host.next(jiangyi).get();
	}

	@Test
	public void explore() throws Exception {
		N_AudioActivity a = open();
		Host.settle();
		ListView list = a.findViewById(R.id.listview1);
		System.out.println("COUNT " + list.getAdapter().getCount() + " " + Host.texts(a.getWindow().getDecorView()));
		Host.screenshot(a, new File("/tmp/i9-shots/list.png"));
	}
}
