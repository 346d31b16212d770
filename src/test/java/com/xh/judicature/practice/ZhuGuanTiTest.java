/*
 * Opens the subjective questions from the 真题 tab and pages through one subject's questions of one
 * year with buttons, swipes and a directory. The answer is shown on the page, and the explanation
 * in a dialog. Each flipper page is a TextView, read by page, and swipe sends a short touch drag
 * to the activity. A year Gallery picks the year, and a locked year shows a buy view instead of
 * questions.
 */
package com.xh.judicature.practice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.xh.judicature.R;
import com.xh.judicature.login.mine.BuyVipActivity;
import com.xh.judicature.zhuguan.ZhuGuanTiTestActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import stubs.host.Host;
import stubs.host.HostRunner;

@RunWith(HostRunner.class)
public class ZhuGuanTiTest {

	private static String page(Activity test) {
		return ((TextView) ((ViewFlipper) test.findViewById(R.id.flipper)).getCurrentView()).getText().toString();
	}

	/** A quick horizontal swipe on the question. */
	private static void swipe(Activity test, float from, float to) {
		// Idling first lets the flipper be laid out, so its window position is right.
		Host.idle();
		View flipper = test.findViewById(R.id.flipper);
		int[] at = new int[2];
		flipper.getLocationInWindow(at);
		long t = android.os.SystemClock.uptimeMillis();
		// Five events 20 ms apart (down, three moves, up) step x evenly from from to to, 100 px
		// below the flipper's top. For example, 20 to 300 gives 20, 90, 160, 230 and 300.
		for (int i = 0; i <= 4; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 4 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			test.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, action, at[0] + from + (to - from) * i / 4, at[1] + 100, 0));
		}
	}

	@Test
	public void subjectiveQuestionsByYearWithAnswersDirectoryAndLockedYear() {
		Activity zt = Bank.zhengTi();
		// Two 2015 刑法 questions, one 2014 刑法 question in a year locked below, and one 民法 question.
		Bank.zhuGuanTi("刑法", "2015", "甲案");
		Bank.zhuGuanTi("刑法", "2015", "乙案");
		Bank.zhuGuanTi("刑法", "2014", "丙案");
		Bank.zhuGuanTi("民法", "2015", "丁案");
		Bank.lockYear("2014");
		Activity list = Bank.open(zt, R.id.zt_rightbottom);
		assertTrue(Bank.texts(list).containsAll(List.of("刑法", "民法")));
		// Row 0 is 刑法, and its 2015 questions open first.
		Activity test = Bank.item(list, 0);
		assertEquals(ZhuGuanTiTestActivity.class, test.getClass());
		// The page shows up after the screen opens, so it is awaited. The text holds the question,
		// then 答案： and its answer.
		assertTrue(Host.await(() -> page(test).startsWith("甲案"), 3000));
		assertTrue(page(test).contains("答案：\n甲案的答案"));
		test.findViewById(R.id.page_right).performClick();
		assertTrue(page(test).startsWith("乙案"));
		// A left-to-right swipe goes back to 甲案, and a right-to-left swipe goes forward again.
		swipe(test, 20, 300);
		assertTrue(page(test).startsWith("甲案"));
		swipe(test, 300, 20);
		assertTrue(page(test).startsWith("乙案"));
		// check_left opens the explanation of the question shown.
		test.findViewById(R.id.check_left).performClick();
		Dialog answer = ShadowDialog.getLatestDialog();
		assertEquals("乙案的解析", ((TextView) answer.findViewById(R.id.text_jiexi)).getText().toString());
		answer.findViewById(R.id.closebtn).performClick();
		test.findViewById(R.id.check_right).performClick();
		Dialog directory = ShadowDialog.getLatestDialog();
		GridView grid = directory.findViewById(R.id.directory);
		// The directory holds only the two 2015 刑法 questions, not the 2014 one.
		assertEquals(2, grid.getAdapter().getCount());
		grid.performItemClick(null, 0, 0);
		assertTrue(page(test).startsWith("甲案"));
		// The locked year 2014 shows the buy view over its questions.
		((Gallery) test.findViewById(R.id.gallery)).setSelection(1);
		// Gallery item 1 is the locked 2014, so nodata_lay and bottom_buy show, and buy starts
		// BuyVipActivity for a result.
		assertTrue(Host.await(() -> test.findViewById(R.id.nodata_lay).getVisibility() == View.VISIBLE, 3000));
		assertEquals(View.VISIBLE, test.findViewById(R.id.bottom_buy).getVisibility());
		test.findViewById(R.id.buy).performClick();
		assertEquals(BuyVipActivity.class.getName(),
				shadowOf(test).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}
}
