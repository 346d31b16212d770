package com.xh.judicature.practice;

import android.app.Activity;
import android.content.ContentValues;

import com.xh.judicature.N_MainActivity;
import com.xh.judicature.Session;
import com.xh.judicature.service.DataBase;
import com.xh.judicature.service.Lock;

import stubs.host.Host;

/** Test helper: rows put into the installed question bank, and the way to the 真题 tab. */
final class Bank {

	private Bank() {
	}

	/** n questions of one year, paper, subject and type (1 单选 "A", 2 多选 "AB", 3 不定项 "A"). */
	static void questions(String year, int juan, String kemu, int type, int n) {
		for (int i = 1; i <= n; i++) {
			ContentValues v = new ContentValues();
			v.put("nianfen", year);
			v.put("juan", juan);
			v.put("kemu", kemu);
			v.put("tixingFlag", type);
			v.put("timu", kemu + year + "题" + type + "-" + i);
			v.put("xuanxiang_A", "甲");
			v.put("xuanxiang_B", "乙");
			v.put("xuanxiang_C", "丙");
			v.put("xuanxiang_D", "丁");
			v.put("daan", type == 2 ? "AB" : "A");
			v.put("TimuNO", i);
			v.put("kaodian", "考点" + i);
			v.put("jiexi", "解析" + i);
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
		Lock.loadLockData();
	}

	static void zhuGuanTi(String kemu, String year, String timu) {
		ContentValues v = new ContentValues();
		v.put("kemu", kemu);
		v.put("nianfen", year);
		v.put("timu", timu);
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
		return Host.tab((android.widget.TabHost) main.findViewById(android.R.id.tabhost), "zt").get();
	}

	/** Clicks a view and answers the activity that the click started. */
	static Activity open(Activity from, int id) {
		from.findViewById(id).performClick();
		Host.idle();
		return Host.next(from).get();
	}
}
