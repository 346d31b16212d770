package com.xh.judicature.practice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.xh.judicature.R;
import com.xh.judicature.mini.FinishMiniActivity;
import com.xh.judicature.mini.MiniStartActivity;
import com.xh.judicature.mini.TestMiniActivity;
import com.xh.judicature.view.picker.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import stubs.host.Host;
import stubs.host.HostRunner;
import stubs.server.StubServer;

@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MiniPaperTest {

	@Test
	public void wholeBankPaperIsDrawnAnsweredAndRankedByTheServer() throws Exception {
		Activity zt = Bank.zhengTi();
		Host.screenshot(zt, new File("/tmp/i6-shots/zhengti.png"));
		Bank.questions("2015", 1, "刑法", 1, 8);
		Bank.questions("2015", 1, "刑法", 2, 5);
		Bank.questions("2015", 1, "刑法", 3, 2);
		Activity start = Bank.open(zt, R.id.zt_leftbottom);
		assertEquals(MiniStartActivity.class, start.getClass());
		Host.screenshot(start, new File("/tmp/i6-shots/ministart.png"));
		start.findViewById(R.id.button1).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		((WheelView) picker.findViewById(R.id.type)).setCurrentItem(0);
		((WheelView) picker.findViewById(R.id.count)).setCurrentItem(2);
		picker.findViewById(R.id.surebtn).performClick();
		System.out.println(Host.texts(start.findViewById(android.R.id.content)));
		Host.screenshot(start, new File("/tmp/i6-shots/ministart2.png"));
		Activity test = Bank.open(start, R.id.button4);
		assertEquals(TestMiniActivity.class, test.getClass());
		Host.screenshot(test, new File("/tmp/i6-shots/testmini.png"));
		ViewFlipper flipper = test.findViewById(R.id.flipper);
		for (int i = 0; i < 15; i++) {
			flipper.getCurrentView().findViewById(R.id.select_a).performClick();
			if (i < 14) test.findViewById(R.id.page_right).performClick();
			Host.idle();
		}
		System.out.println(Host.texts(test.findViewById(android.R.id.content)));
		test.findViewById(R.id.finish).performClick();
		Host.await(test::isFinishing, 4000);
		Activity fin = Host.next(test).get();
		Host.await(() -> ((TextView) fin.findViewById(R.id.title)).getText().toString().contains("错了"), 4000);
		Host.settle();
		System.out.println(Host.texts(fin.findViewById(android.R.id.content)));
		Host.screenshot(fin, new File("/tmp/i6-shots/finishmini.png"));
	}
}
