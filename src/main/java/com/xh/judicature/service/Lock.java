/*
 * Holds process-wide lock state in static fields: a flag that mirrors VIP status after resetLock,
 * and lists of locked year and jiangyi values that loadLockData reads from the Lock table of
 * SIFA_DB. Before loadLockData runs the lists are empty, so no value counts as locked. The
 * isLocked checks are true only while the flag is false and the value is in the matching list.
 * alertToBuyDialog sends the user to BuyVipActivity under BUY_REQUEST.
 */
package com.xh.judicature.service;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import com.xh.judicature.R;
import com.xh.judicature.SifaApplication;
import com.xh.judicature.login.mine.BuyVipActivity;
import com.xh.judicature.service.DataBase.QueryCall;

import java.util.ArrayList;
import java.util.LinkedList;

public class Lock {
	public static final int BUY_REQUEST = 9000;
	/**
	 * Stays false until resetLock copies SifaApplication.isVip() into it.
	 */
	private static boolean unlocking = false;
	private static final ArrayList<String> lockYear = new ArrayList<String>();
	private static final ArrayList<String> lockJiangYi = new ArrayList<String>();

	public static boolean isLock() {
		return !unlocking;
	}

	public static void resetLock() {
		unlocking = SifaApplication.isVip();
	}

	public static void loadLockData() {
		// Both lists are cleared first so that a reload does not add the same values twice.
		lockYear.clear();
		lockJiangYi.clear();
		DataBase.getDataBase(DataBase.SIFA_DB).rawQuery("SELECT lockType,LockValue FROM Lock order by lockType", null, new QueryCall() {

			@Override
			public Object queryCall(SQLiteDatabase db, Cursor cursor) {
				while (cursor.moveToNext()) {
					// Column 0 is lockType and column 1 is LockValue; rows of any other type are
					// skipped.
					if ("jiangyi".equals(cursor.getString(0))) {
						lockJiangYi.add(cursor.getString(1));
					} else if ("year".equals(cursor.getString(0))) {
						lockYear.add(cursor.getString(1));
					}
				}
				return null;
			}
		});
	}

	public static int indexOfUnLock(LinkedList<String> data) {
		// Returns the first index whose value is not a locked year, and 0 when unlocked or when
		// every entry is locked. Example: ["2019","2018"] with "2019" locked gives 1.
		if (!unlocking) {
			for (int i = 0; i < data.size(); i++) {
				if (!lockYear.contains(data.get(i))) {
					return i;
				}
			}
		}
		return 0;
	}

	public static boolean isLockedYears(String count) {
		return !unlocking && lockYear.contains(count);
	}

	public static boolean isLockedJiangYi(String data) {
		return !unlocking && lockJiangYi.contains(data);
	}

	public static ArrayList<String> getLockyear() {
		// Returns the static list itself, so callers see later reloads.
		return lockYear;
	}

	public static void alertToBuyDialog(final Activity context, LoginService.ILogin iLogin) {
		View buy = context.findViewById(R.id.buy);
		if (buy != null) {
			buy.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					context.startActivityForResult(new Intent(context, BuyVipActivity.class), BUY_REQUEST);
				}
			});
		}

		View bottomBuy = context.findViewById(R.id.bottom_buy);
		// The popup opens only when the current layout has no bottom_buy view; otherwise the buy
		// button wiring above is all that happens.
		if (bottomBuy == null) {

			LoginService.showBuyDialog(context, iLogin);
		}
	}

}
