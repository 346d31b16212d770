/*
 * Reads subjective questions from the ZhuGuanTi table, keeping only rows with flag=1, availabe=0
 * and status=0. getDirectoryByZhuGuanTi lists the kemu values, and getZhuGuanTiMapByKemu groups
 * one kemu's questions by nianfen, newest first, each tagged with a running two-digit index.
 */
package com.xh.judicature.service;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.xh.judicature.view.ZhuGuanTi;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;

/**
 * 主观题
 */
public class ZhuGuanTiDB {
    DataBase dataBase;
    public static final String TABLE_NAME = "ZhuGuanTi";
    public static final String KEMU = "kemu";
    public static final String NIANFEN = "nianfen";
    public static final String TIMU = "timu";
    public static final String DAAN = "daan";
    public static final String KAODIAN = "kaodian";
    public static final String JIEXI = "jiexi";
    public static final String ROWID_STRING = "rowID";

    public ZhuGuanTiDB(String dbName) {
        dataBase = DataBase.getDataBase(dbName);
    }

    public ArrayList<String> getDirectoryByZhuGuanTi() {
        // The same flag, availabe and status filter as the question query below, so only kemu
        // values that have valid rows are listed.
        return (ArrayList<String>) dataBase.query(true, TABLE_NAME, new String[]{KEMU}, "flag=1 and availabe=0 and status=0", null, null, null, null, null, new DataBase.QueryCall() {

            @Override
            public Object queryCall(SQLiteDatabase db, Cursor cursor) {
                ArrayList<String> result = new ArrayList<String>();
                while (cursor.moveToNext()) {
                    result.add(cursor.getString(cursor.getColumnIndex(KEMU)));
                }
                return result;
            }
        });
    }

    /**
     * kemu is final so the callback can pass it into every ZhuGuanTi it builds.
     */
    public LinkedHashMap<String, LinkedList<ZhuGuanTi>> getZhuGuanTiMapByKemu(final String kemu) {
        return (LinkedHashMap<String, LinkedList<ZhuGuanTi>>) dataBase.query(TABLE_NAME, new String[]{NIANFEN, TIMU, DAAN, KAODIAN, JIEXI}, KEMU + "=? and flag=1 and availabe=0 and status=0",
                new String[]{kemu}, null, null, NIANFEN + " DESC", new DataBase.QueryCall() {

                    @Override
                    public Object queryCall(SQLiteDatabase db, Cursor cursor) {
                        // Rows arrive sorted by nianfen DESC, so each year's rows are contiguous
                        // and the LinkedHashMap keeps the years in that descending order.
                        LinkedHashMap<String, LinkedList<ZhuGuanTi>> result = new LinkedHashMap<String, LinkedList<ZhuGuanTi>>();
                        int i = 0;
                        while (cursor.moveToNext()) {
                            String nianfen = cursor.getString(cursor.getColumnIndex(NIANFEN));
                            if (!result.containsKey(nianfen)) {
                                result.put(nianfen, new LinkedList<ZhuGuanTi>());
                            }
                            // The counter i runs across all rows and is not reset per nianfen. It
                            // is incremented before use and padded while below 9: the first row
                            // gets "01", the ninth "09", the tenth "10".
                            String index = i < 9 ? "0" + (++i) : "" + (++i);
                            ZhuGuanTi zhuGuanTi = new ZhuGuanTi(nianfen, kemu,
                                    cursor.getString(cursor.getColumnIndex(TIMU)),
                                    cursor.getString(cursor.getColumnIndex(DAAN)),
                                    cursor.getString(cursor.getColumnIndex(KAODIAN)),
                                    cursor.getString(cursor.getColumnIndex(JIEXI)));
                            zhuGuanTi.setIndex(index);
                            result.get(nianfen).add(zhuGuanTi);
                        }
                        return result;
                    }
                });
    }
}
