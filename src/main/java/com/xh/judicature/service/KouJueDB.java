/*
 * Stores koujue entries that a user has saved in the koujue_shoucang_info table of a customer
 * database, one row per save tagged with the user id. saveKoujue_info copies the model's fields
 * into a row. getKoujueInfos rebuilds model objects for one user, isKoujueSaved counts matching
 * rows, and deletekoujue_info removes rows by koujue id.
 */
package com.xh.judicature.service;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.xh.judicature.model.Koujue;
import com.xh.judicature.service.DataBase.QueryCall;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class KouJueDB {
	DataBase database;

	public KouJueDB(String customerDB) {
		this.database = DataBase.getDataBase(customerDB);

	}

	// 增加到收藏列表
	public void saveKoujue_info(Koujue koujue, String userid) {

		ContentValues values = new ContentValues();

		values.put("KouJueId", koujue.getId());
		values.put("Type", koujue.getType());
		values.put("Title", koujue.getTitle());
		values.put("Instruction", koujue.getInstruction());
		values.put("Explain", koujue.getExplain());
		values.put("Related", koujue.getRelated());
		values.put("Time", koujue.getTime());
		values.put("Userid", userid);

		// Inserts without checking for an existing row. isKoujueSaved reports whether one is
		// already there.
		database.insert("koujue_shoucang_info", null, values);

	}

	// 取出该用户的所有收藏
	public List<Koujue> getKoujueInfos(String userid) {
		List<Koujue> koujueInfos = new ArrayList<Koujue>();
		// The callback's list comes back as Object, so it is cast to a raw Collection and copied
		// into a new list.
		koujueInfos.addAll((Collection) database.query("koujue_shoucang_info",
				null, "Userid=?", new String[] { userid }, null, null, null,
				new QueryCall() {

					@Override
					public ArrayList<Koujue> queryCall(SQLiteDatabase db,
							Cursor cursor) {
						ArrayList<Koujue> list = new ArrayList<Koujue>();
						while (cursor.moveToNext()) {
							Koujue koujue = new Koujue();

							String id = cursor.getString(cursor
									.getColumnIndex("KouJueId"));
							String type = cursor.getString(cursor
									.getColumnIndex("Type"));
							String title = cursor.getString(cursor
									.getColumnIndex("Title"));
							String instruction = cursor.getString(cursor
									.getColumnIndex("Instruction"));
							String explain = cursor.getString(cursor
									.getColumnIndex("Explain"));
							String related = cursor.getString(cursor
									.getColumnIndex("Related"));
							cursor.getString(cursor
									.getColumnIndex("Username"));
							cursor.getString(cursor
									.getColumnIndex("Downloadcount"));
							String time = cursor.getString(cursor
									.getColumnIndex("Time"));

							// Only these seven fields are set on the model; the stored Userid is
							// not copied back.
							koujue.setId(id);
							koujue.setType(type);
							koujue.setTitle(title);
							koujue.setInstruction(instruction);
							koujue.setExplain(explain);
							koujue.setRelated(related);
							koujue.setTime(time);
							list.add(koujue);
						}
						return list;
					}
				}));

		return koujueInfos;
	}

	// 判断该用户是否已收藏这个口诀
	public boolean isKoujueSaved(String userid, String koujueId) {
		boolean saved = false;

		long count = 0;

		// Counts rows that match both user and koujue id; any nonzero count, including one from
		// repeated saves, gives true.
		count = database.rawCount("koujue_shoucang_info",
				"Userid=? and KouJueId=?", new String[] { userid, koujueId });

		if (count != 0) {
			saved = true;
		}

		return saved;
	}
    //删除口诀
	public void deletekoujue_info(String KouJueId) {
		
		// Matches on KouJueId alone, so it removes that koujue's rows for every Userid in this
		// database.
		database.delete("KouJueId=?", new String[] { KouJueId },
				"koujue_shoucang_info");
		
				
	}
}
