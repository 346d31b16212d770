/*
 * An UpdateTask that always runs. doWork copies the raw resource to a side file, reads its version
 * through DBVersion and compares it with SystemDB's version of the installed bank. On a higher
 * version it closes, deletes and recopies the bank, then resets SystemDB and reloads the lock data
 * from it.
 */
package com.xh.judicature.service;

import android.content.Context;

import com.xh.judicature.R;
import com.xh.judicature.SifaApplication;

import java.io.File;
import java.io.IOException;

/**
 * Keeps the installed question bank (databases/sifa_new.sqlite) current with the one the app ships
 * (R.raw.sifa): when the shipped bank's version is higher, the installed file is replaced by it as
 * it is, and the bank is reopened.
 */
public class DBUpdate implements UpdateTask {
	private static final String SHIPPED_DB = "sifa_shipped.sqlite";
	Context context;

	@Override
	public boolean isDoWork(SifaApplication application) {
		context = application;
		return true;
	}

	@Override
	public void doWork() {
		File shipped = context.getDatabasePath(SHIPPED_DB);
		try {
			// The shipped bank's version is read from a copy registered for the while.
			FileUtil.copy(context.getResources().openRawResource(R.raw.sifa), shipped);
			DataBase.recreate(SHIPPED_DB);
			int shippedVersion = new DBVersion(SHIPPED_DB).getVersion();
			if (shippedVersion > SystemDB.getVersionDB().getVersion()) {
				DataBase.getDataBase(DataBase.SIFA_DB).close();
				// Nothing of the old file is kept (its journal goes too).
				context.deleteDatabase(DataBase.SIFA_DB);
				FileUtil.copy(context.getResources().openRawResource(R.raw.sifa), context.getDatabasePath(DataBase.SIFA_DB));
				DataBase.recreate(DataBase.SIFA_DB);
				SystemDB.resetDB();
				Lock.loadLockData();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The side copy is unregistered and deleted on every path, including when the copy or
			// the version read throws.
			DataBase.remove(SHIPPED_DB);
			context.deleteDatabase(SHIPPED_DB);
		}
	}
}
