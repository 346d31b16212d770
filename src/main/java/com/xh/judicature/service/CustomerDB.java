/*
 * Holds one accessor per per-user table in static fields that stay null until one of the two
 * resets has run. Both resets end in bind, which builds all eight accessors against one registered
 * database name. All getters therefore return accessors on the same database until the next reset.
 * getStrByCollection is a separate helper for building SQL in-lists.
 */
package com.xh.judicature.service;

import android.text.TextUtils;

import java.util.Collection;
import java.util.Iterator;

/**
 * Accessors of the per-user tables, all bound to the current per-user database: temp.sqlite while
 * logged out, DataBase.CUSTOM_DB ("<user>.sqlite") while logged in. A reset replaces every
 * accessor; references obtained earlier keep the database they were bound to.
 */
public class CustomerDB {
	private static FavoriteDB favoriteDB;
	private static KinkDB kinkDB;
	private static WrongDB wrongDB;
	private static TimeDB timeDB;
	private static ImportantDB importantDB;
	private static MiniDB miniDB;
	private static KouJueDB kouJueDB;
	private static DaAnDB daAnDB;

	/**
	 * Logged out: closes the user's database and binds every accessor to a fresh temp.sqlite. The
	 * file is written at once (a helper writes it on first use only), so that a login right after
	 * finds it to take over (LoginService.loginComplete): the per-user tables are created in
	 * temp.sqlite only.
	 */
	public static void resetTempDB() {
		// The user's database is closed and forgotten only if one is set; clearing CUSTOM_DB marks
		// the logged-out state.
		if (!TextUtils.isEmpty(DataBase.CUSTOM_DB)) {
			DataBase.remove(DataBase.CUSTOM_DB);
			DataBase.CUSTOM_DB = "";
		}
		DataBase temp = DataBase.recreate(DataBase.TEMP_DB);
		temp.open();
		temp.close();
		bind(DataBase.TEMP_DB);
	}

	/**
	 * Logged in: DataBase.CUSTOM_DB must already hold "<user>.sqlite". Registers it and binds every
	 * accessor to it.
	 */
	public static void resetCustomerDB() {
		DataBase.recreate(DataBase.CUSTOM_DB);
		bind(DataBase.CUSTOM_DB);
	}

	/**
	 * dbName must be registered before this runs, which both resets do just before calling it.
	 */
	private static void bind(String dbName) {
		favoriteDB = new FavoriteDB(dbName);
		kinkDB = new KinkDB(dbName);
		wrongDB = new WrongDB(dbName);
		timeDB = new TimeDB(dbName);
		importantDB = new ImportantDB(dbName);
		miniDB = new MiniDB(dbName);
		kouJueDB = new KouJueDB(dbName);
		daAnDB = new DaAnDB(dbName);
	}

	public static FavoriteDB getFavoriteDB() {
		return favoriteDB;
	}

	public static KinkDB getKinkDB() {
		return kinkDB;
	}

	public static WrongDB getWrongDB() {
		return wrongDB;
	}

	public static TimeDB getTimeDB() {
		return timeDB;
	}

	public static ImportantDB getImportantDB() {
		return importantDB;
	}

	public static MiniDB getMiniDB() {
		return miniDB;
	}

	public static KouJueDB getKouJueDB() {
		return kouJueDB;
	}

	public static DaAnDB getDaAnDB() {
		return daAnDB;
	}

	/**
	 * Builds the parenthesised value list that the callers append after "in", each value quoted
	 * as an SQL string, e.g. {12, 15} gives "('12','15')" and an empty or null collection "()".
	 */
	public static String getStrByCollection(Collection<?> collection) {
		StringBuilder builder = new StringBuilder("(");
		if (collection != null) {
			Iterator<?> iterator = collection.iterator();
			while (iterator.hasNext()) {
				// Each value goes through String.valueOf, so a null element becomes 'null'. Single
				// quotes are doubled: it's becomes 'it''s'.
				builder.append("'").append(String.valueOf(iterator.next()).replace("'", "''")).append("'");
				// Commas go only between values, so a one-element {7} gives ('7').
				if (iterator.hasNext()) {
					builder.append(",");
				}
			}
		}
		return builder.append(")").toString();
	}
}
