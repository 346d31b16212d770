/*
 * Puts rows straight into the Kaoshi, Lock and ZhuGuanTi tables of the installed bank and drives
 * the screens the practice tests share. Tests call zhengTi first to get a registered user's 真题
 * tab. They then fill the bank with questions, lockYear or zhuGuanTi, and open screens with open,
 * paper and item, which take the started activity from Host.next. answer walks a paper page by
 * page and hands it in, while row, rows and texts read what a screen shows.
 */
package com.xh.judicature.practice;

import android.app.Activity;
import android.content.ContentValues;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.xh.judicature.N_MainActivity;
import com.xh.judicature.R;
import com.xh.judicature.Session;
import com.xh.judicature.service.DataBase;
import com.xh.judicature.service.Lock;
import com.xh.judicature.view.picker.WheelView;

import org.robolectric.shadows.ShadowDialog;

import stubs.host.Host;

/** Test helper: rows put into the installed question bank, and the way to the 真题 tab. */
final class Bank {

	private Bank() {
	}

	/** n questions of one year, paper, subject and type (1 单选 "A", 2 多选 "AB", 3 不定项 "A"). */
	static void questions(String year, int juan, String kemu, int type, int n) {
		// TimuNO restarts at 1 on each call, and n of 0 inserts nothing.
		for (int i = 1; i <= n; i++) {
			ContentValues v = new ContentValues();
			v.put("nianfen", year);
			v.put("juan", juan);
			v.put("kemu", kemu);
			v.put("tixingFlag", type);
			// timu reads like 刑法2015题1-3 for type 1 and i 3.
			v.put("timu", kemu + year + "题" + type + "-" + i);
			v.put("xuanxiang_A", "甲");
			v.put("xuanxiang_B", "乙");
			v.put("xuanxiang_C", "丙");
			v.put("xuanxiang_D", "丁");
			// Only type 2 gets AB. Types 1 and 3 get A, so ticking A alone is right on them and
			// wrong on type 2.
			v.put("daan", type == 2 ? "AB" : "A");
			v.put("TimuNO", i);
			v.put("kaodian", "考点" + i);
			v.put("jiexi", "解析" + i);
			// biaoshi carries year, paper, subject, type and index, so calls for different types
			// don't collide: 2015, paper 1, 刑法, type 2, i 2 gives 2015-1-刑法-2-2.
			v.put("biaoshi", year + "-" + juan + "-" + kemu + "-" + type + "-" + i);
			v.put("flag", 1);
			v.put("availabe", 0);
			v.put("status", 0);
			DataBase.getDataBase(DataBase.SIFA_DB).insert("Kaoshi", null, v);
		}
	}

	/** A locked year, loaded as a new start of the app would. */
	static void lockYear(String year) {
		ContentValues v = new ContentValues();
		v.put("lockType", "year");
		v.put("LockValue", year);
		DataBase.getDataBase(DataBase.SIFA_DB).insert("Lock", null, v);
		// Lock.loadLockData runs after the insert, so the new row is among the locks it reads.
		Lock.loadLockData();
	}

	static void zhuGuanTi(String kemu, String year, String timu) {
		ContentValues v = new ContentValues();
		v.put("kemu", kemu);
		v.put("nianfen", year);
		v.put("timu", timu);
		// The answer, 考点 and 解析 are built from timu, so 甲案 gets 甲案的答案, the text ZhuGuanTiTest
		// looks for.
		v.put("daan", timu + "的答案");
		v.put("kaodian", timu + "的考点");
		v.put("jiexi", timu + "的解析");
		v.put("flag", 1);
		v.put("availabe", 0);
		v.put("status", 0);
		DataBase.getDataBase(DataBase.SIFA_DB).insert("ZhuGuanTi", null, v);
	}

	/** A new user's 真题 tab (the main screen's first tab). */
	static Activity zhengTi() {
		N_MainActivity main = Session.register();
		// Host.tab switches the main screen's tab host to the tab tagged zt and gives that tab's
		// activity.
		return Host.tab((android.widget.TabHost) main.findViewById(android.R.id.tabhost), "zt").get();
	}

	/** Clicks a view and answers the activity that the click started. */
	static Activity open(Activity from, int id) {
		from.findViewById(id).performClick();
		// Idling before Host.next lets the click's start request go through first.
		Host.idle();
		return Host.next(from).get();
	}

	/** 迷你卷 -> 按全题库 -> 卷一 and the size at wheel row 0 (6), 1 (9) or 2 (15) -> 开始答题. */
	static Activity paper(Activity zt, int size) {
		Activity start = open(zt, R.id.zt_leftbottom);
		// button1 is the whole-bank source. Its picker is set to row 0 for 卷一 and to size row
		// size, then button4 starts the paper.
		start.findViewById(R.id.button1).performClick();
		pick(0, size);
		return open(start, R.id.button4);
	}

	/** Turns the wheels of the open paper picker and confirms. */
	static void pick(int juanRow, int sizeRow) {
		// Works on the latest dialog, so the picker must be the last dialog shown.
		Dialog picker = ShadowDialog.getLatestDialog();
		((WheelView) picker.findViewById(R.id.type)).setCurrentItem(juanRow);
		((WheelView) picker.findViewById(R.id.count)).setCurrentItem(sizeRow);
		picker.findViewById(R.id.surebtn).performClick();
	}

	/** On every question clicks the views (an option or a bar box), then 交卷; answers the result screen. */
	static Activity answer(Activity test, int... ids) {
		ViewFlipper flipper = test.findViewById(R.id.flipper);
		while (true) {
			for (int id : ids) {
				// Each id is looked up on the page shown first. Ids that are not on a page, such
				// as check_left, fall back to the activity.
				View v = flipper.getCurrentView().findViewById(id);
				(v != null ? v : test.findViewById(id)).performClick();
			}
			// Clicks are made before this check, so the last question gets them too. The loop ends
			// only when finish shows.
			if (test.findViewById(R.id.finish).getVisibility() == View.VISIBLE) {
				break;
			}
			test.findViewById(R.id.page_right).performClick();
		}
		test.findViewById(R.id.finish).performClick();
		Host.await(test::isFinishing, 4000);
		Activity fin = Host.next(test).get();
		// The result is read only once the title holds 错了, as in 全部索引(错了5题). Host.settle then lets
		// the rest of the screen finish.
		Host.await(() -> ((TextView) fin.findViewById(R.id.title)).getText().toString().contains("错了"), 4000);
		Host.settle();
		return fin;
	}

	/** The list row at a position, laid out as the screen shows it. */
	static View row(Activity a, int pos) {
		ListView lv = a.findViewById(R.id.listview);
		// A fixed 480 by 2400 measure and layout makes the list create its rows, so getChildAt
		// returns a row. pos is a child index.
		lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 480, 2400);
		return lv.getChildAt(pos);
	}

	/** Taps a list row; answers the activity it started. */
	static Activity item(Activity a, int pos) {
		ListView lv = a.findViewById(R.id.listview);
		// The row's position is passed as its id as well.
		lv.performItemClick(row(a, pos), pos, pos);
		return Host.next(a).get();
	}

	static int rows(Activity a) {
		// Counts the adapter's items, including rows that are not laid out.
		return ((ListView) a.findViewById(R.id.listview)).getAdapter().getCount();
	}

	static java.util.List<String> texts(Activity a) {
		return Host.texts(a.findViewById(android.R.id.content));
	}
}
