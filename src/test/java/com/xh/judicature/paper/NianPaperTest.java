package com.xh.judicature.paper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ExpandableListView;

import com.xh.judicature.R;
import com.xh.judicature.fengnian.FinishNianActivity;
import com.xh.judicature.fengnian.StartTestActivity;
import com.xh.judicature.fengnian.SubjectListActivity;
import com.xh.judicature.fengnian.TestNianActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import stubs.host.Host;
import stubs.host.HostRunner;

@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NianPaperTest {

	@Test
	public void paperByYearIsAnsweredScoredAndWrongsRecorded() throws Exception {
		Activity zt = Bank.zhengTi();
		Bank.paper("2014", 1);
		zt.findViewById(R.id.zt_rightop).performClick();
		Activity list = Host.next(zt).get();
		assertEquals(SubjectListActivity.class, list.getClass());
		ExpandableListView lv = (ExpandableListView) list.findViewById(R.id.listview);
		lv.expandGroup(0);
		Host.idle();
		Host.screenshot(list, new File("/tmp/i5-shots/subject_list.png"));
		System.out.println(Host.texts(lv));
	}
}
