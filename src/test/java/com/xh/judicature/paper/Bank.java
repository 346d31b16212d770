/*
 * Shared setup for the paper and knowledge-point tests. It writes Kaoshi question rows and Lock
 * rows straight into the installed bank through DataBase, and registers a user to reach the first
 * main tab. The fixed texts it stores let other tests recognise a loaded question by its "题目"
 * prefix and find a knowledge point by name.
 */
package com.xh.judicature.paper;

import android.app.Activity;
import android.content.ContentValues;

import com.xh.judicature.N_MainActivity;
import com.xh.judicature.Session;
import com.xh.judicature.service.DataBase;
import com.xh.judicature.service.Lock;

import stubs.host.Host;

/** Test helper: questions put into the installed bank, and the 整体 tab of a registered user. */
final class Bank {

	/**
	 * Only static helpers; never instantiated.
	 */
	private Bank() {
	}

	/** A Kaoshi row; id = biaoshi; type 1 single, 2 multiple, 3 indefinite. */
	static void topic(String id, String nian, int juan, String kemu, int type, int no, String daan, String kaodian) {
		ContentValues v = new ContentValues();
		v.put("nianfen", nian);
		v.put("juan", juan);
		v.put("kemu", kemu);
		// Any type other than 1 or 2 is stored as 不定项.
		v.put("tixing", type == 1 ? "单选题" : type == 2 ? "多选题" : "不定项");
		v.put("tixingFlag", type);
		// Every question reads 题目 plus its id, which is how the paper tests tell that a question
		// has loaded.
		v.put("timu", "题目" + id);
		v.put("xuanxiang_A", "A.甲");
		v.put("xuanxiang_B", "B.乙");
		v.put("xuanxiang_C", "C.丙");
		v.put("xuanxiang_D", "D.丁");
		v.put("daan", daan);
		v.put("TimuNO", no);
		// kaodian gets the 的要点 suffix while Kaodianyaolin keeps the bare name; search results show
		// the suffixed form.
		v.put("kaodian", kaodian + "的要点");
		v.put("Kaodianyaolin", kaodian);
		v.put("jiexi", "解析" + id);
		v.put("biaoshi", id);
		v.put("flag", 1);
		v.put("availabe", 0);
		v.put("status", 0);
		DataBase.getDataBase(DataBase.SIFA_DB).insert("Kaoshi", null, v);
	}

	/** A paper of three questions: single (A), multiple (AB), indefinite (CD). */
	static void paper(String nian, int juan) {
		// Ids follow year-paper-number, so paper("2014", 1) writes 2014-1-1, 2014-1-2 and
		// 2014-1-3.
		String p = nian + "-" + juan + "-";
		// Two 刑法 questions share 正当防卫, and one 民法 question uses 善意取得.
		topic(p + "1", nian, juan, "刑法", 1, 1, "A", "正当防卫");
		topic(p + "2", nian, juan, "刑法", 2, 2, "AB", "正当防卫");
		topic(p + "3", nian, juan, "民法", 3, 3, "CD", "善意取得");
	}

	/** A locked year, as the bank's Lock table names it (read again as a new start would). */
	static void lockYear(String nian) {
		ContentValues v = new ContentValues();
		// A year lock uses lockType "year" with the year as LockValue.
		v.put("lockType", "year");
		v.put("LockValue", nian);
		DataBase.getDataBase(DataBase.SIFA_DB).insert("Lock", null, v);
		Lock.loadLockData();
	}

	/** A new user's main screen, first tab (整体). */
	static Activity zhengTi() {
		Session.register();
		return Host.tab(N_MainActivity.mainTabHost, "zt").get();
	}
}
