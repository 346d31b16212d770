/*
 * Keeps a wrong-question book in the wrong table (biaoshi plus wrong_count) of the database named
 * at construction, and joins it against the Kaoshi table in the SIFA_DB database. addWrong records
 * or increments entries, removeWrong and clearWrong delete them, and getWrongSet and getWrongMap
 * read them back. getMyWrong and getMyWrongList first load the stored biaoshi values and splice
 * them into an IN clause against Kaoshi, keeping only rows with flag=1, availabe=0 and status=0,
 * to give per-kemu counts or full Topic lists. checkWrongMini scores a given biaoshi list per juan
 * from how many questions of tixingFlag 1, 2 and 3 it covers.
 */
package com.xh.judicature.service;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.xh.judicature.view.Topic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;

/**
 * 我的错题
 */
public class WrongDB {
    /**
     * Handle for the database holding the wrong table; Kaoshi lookups go to SIFA_DB instead,
     * through DataBase.getDataBase.
     */
    DataBase dataBase;
    public static final String BIAOSHI = "biaoshi";
    /**
     * Column holding how many times a biaoshi has been recorded by addWrong.
     */
    public static final String COUNT = "wrong_count";
    public static final String TABLE_NAME = "wrong";
    public static final String ROWID = "rowid";

    public WrongDB(String dbName) {
        dataBase = DataBase.getDataBase(dbName);
    }

    public HashSet<String> getWrongSet() {
        // Reads only the biaoshi column; the HashSet drops any repeated value, and an empty table
        // gives an empty set.
        return (HashSet<String>) dataBase.query(TABLE_NAME, new String[]{BIAOSHI}, null, null, null, null, null, new DataBase.QueryCall() {

            @Override
            public Object queryCall(SQLiteDatabase db, Cursor cursor) {
                HashSet<String> result = new HashSet<String>();
                while (cursor.moveToNext()) {
                    result.add(cursor.getString(cursor.getColumnIndex(BIAOSHI)));
                }
                return result;
            }
        });

    }

    /**
     * 返回错题Map，key存储biaoshi，value存储错误次数
     */
    public HashMap<String, String> getWrongMap() {
        // Both columns are read with getString, so the counts come back as text; a repeated
        // biaoshi would keep the last row's count.
        return (HashMap<String, String>) dataBase.query(TABLE_NAME, new String[]{BIAOSHI, COUNT}, null, null, null, null, null, new DataBase.QueryCall() {

            @Override
            public Object queryCall(SQLiteDatabase db, Cursor cursor) {
                HashMap<String, String> result = new HashMap<String, String>();
                while (cursor.moveToNext()) {
                    result.put(cursor.getString(cursor.getColumnIndex(BIAOSHI)), cursor.getString(cursor.getColumnIndex(COUNT)));
                }
                return result;
            }
        });

    }

    /**
     * 获取Map<kemu,数量>
     *
     * @param juan
     */
    public LinkedHashMap<String, String> getMyWrong(String juan) {
        DataBase.QueryCall query = new DataBase.QueryCall() {

            @Override
            public Object queryCall(SQLiteDatabase db, Cursor cursor) {
                LinkedHashMap<String, String> resultMap = new LinkedHashMap<String, String>();
                while (cursor.moveToNext()) {
                    resultMap.put(cursor.getString(cursor.getColumnIndex("kemu")),
                            cursor.getString(cursor.getColumnIndex("sc")));
                }
                return resultMap;
            }
        };
        // Counts Kaoshi rows per kemu for the given juan whose biaoshi is in the wrong book; the
        // LinkedHashMap keeps the order the grouped rows arrive in, mapping each kemu to its count
        // as text.
        String sqlStr = "SELECT count(*) as sc,kemu from Kaoshi where juan=? AND flag=1 and availabe=0 and status=0 AND biaoshi in "
                + CustomerDB.getStrByCollection(getWrongSet()) + " group by kemu;";
        return (LinkedHashMap<String, String>) DataBase.getDataBase(DataBase.SIFA_DB).rawQuery(sqlStr, new String[]{juan},
                query);
    }

    /**
     * 查询错题 集合
     *
     * @param juan
     * @param kemu
     */
    public LinkedList<Topic> getMyWrongList(String juan, String kemu) {
        // Favourites and wrong counts are loaded once, before the query, so each row only does
        // in-memory lookups; wrongMap also supplies the IN list below, so the filter and the
        // counts come from the same snapshot.
        final HashSet<String> favoriteSet = CustomerDB.getFavoriteDB().getMyFavoriteSet();
        final HashMap<String, String> wrongMap = getWrongMap();
        DataBase.QueryCall queryCall = new DataBase.QueryCall() {

            @Override
            public Object queryCall(SQLiteDatabase db, Cursor cursor) {
                LinkedList<Topic> list = new LinkedList<Topic>();
                while (cursor.moveToNext()) {
                    int type = cursor.getInt(cursor.getColumnIndex("tixingFlag"));
                    String cA = null;
                    String cB = null;
                    String cC = null;
                    String cD = null;
                    // Options are read only when tixingFlag is not 0; for type 0 all four stay
                    // null. Full-width spaces in each option become normal spaces before trimming.
                    if (type != 0) {
                        cA = cursor.getString(cursor.getColumnIndex("xuanxiang_A")).replace("　", " ").trim();
                        cB = cursor.getString(cursor.getColumnIndex("xuanxiang_B")).replace("　", " ").trim();
                        cC = cursor.getString(cursor.getColumnIndex("xuanxiang_C")).replace("　", " ").trim();
                        cD = cursor.getString(cursor.getColumnIndex("xuanxiang_D")).replace("　", " ").trim();
                    }
                    String biaoShi = cursor.getString(cursor.getColumnIndex("biaoshi"));
                    // The first argument is this question's wrong_count as text, taken from
                    // wrongMap.
                    Topic topic = new Topic(wrongMap.get(biaoShi),
                            cursor.getString(cursor.getColumnIndex("timu")), biaoShi, cA,
                            cB, cC, cD, type, cursor.getString(cursor
                            .getColumnIndex("kaodian")), cursor.getString(cursor
                            .getColumnIndex("jiexi")), cursor.getString(cursor
                            .getColumnIndex("daan")));
                    topic.setCollected(favoriteSet.contains(biaoShi));
                    // Pads TimuNO to two digits: 7 becomes "07", while 12 stays "12".
                    topic.setIndex(cursor.getInt(cursor.getColumnIndex("TimuNO")) < 10 ? "0" + cursor.getString(cursor.getColumnIndex("TimuNO")) : "" + cursor.getString(cursor.getColumnIndex("TimuNO")));
                    topic.setNianfen(cursor.getString(cursor.getColumnIndex("nianfen")));
                    list.add(topic);
                }
                return list;
            }
        };
        // Rows come back in rowID order, limited to the given kemu and juan, to biaoshi values in
        // the wrong book, and to flag=1, availabe=0, status=0.
        String sqlStr = "SELECT nianfen,timu,xuanxiang_A,xuanxiang_B,xuanxiang_C,xuanxiang_D,tixingFlag,TimuNO,daan,kaodian,jiexi,biaoshi FROM  Kaoshi where kemu=? and juan=? and biaoshi in "
                + CustomerDB.getStrByCollection(wrongMap.keySet()) + " and flag=1 and availabe=0 and status=0 order by rowID;";

        return (LinkedList<Topic>) DataBase.getDataBase(DataBase.SIFA_DB).rawQuery(sqlStr, new String[]{
                kemu,juan}, queryCall);
    }

    /**
     * 添加错题 将错题 biaoshi加入数据库
     *
     * @param wrongIds
     */
    public void addWrong(HashSet<String> wrongIds) {
        // All reads and writes for the set run inside one transaction on this instance's database,
        // committed together by setTransactionSuccessful and then endTransaction.
        dataBase.open();
        dataBase.beginTransaction();
        final ArrayList<String> arrayWrongs = new ArrayList<String>(wrongIds);
        for (String biaoshi : arrayWrongs) {
            // Looks up the current count for this biaoshi; the callback gives 0 when there is no
            // row.
            int wrongCount = (int) dataBase.rawQuery(dataBase,
                    "SELECT wrong_count FROM wrong WHERE biaoshi=?", new String[]{biaoshi}, new DataBase.QueryCall() {

                        @Override
                        public Object queryCall(SQLiteDatabase db, Cursor cursor) {
                            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
                        }
                    });
            ContentValues values = new ContentValues();
            // An existing count is bumped by one (2 becomes 3); otherwise a new row is inserted
            // with count 1. Since wrongIds is a set, each biaoshi is counted at most once per
            // call.
            if (wrongCount > 0) {
                values.put(COUNT, wrongCount + 1);
                dataBase.update(dataBase, TABLE_NAME, "biaoshi=?", new String[]{biaoshi}, values);
            } else {
                values.put(COUNT, 1);
                values.put(BIAOSHI, biaoshi);
                dataBase.insert(dataBase, TABLE_NAME, null, values);
            }
        }

        dataBase.setTransactionSuccessful();
        dataBase.endTransaction();
        dataBase.open();
    }

    /**
     * 小模拟判断错题是否已满，如果已满确定合格分数
     *
     * @param inBs
     */
    public LinkedHashMap<String, Integer> checkWrongMini(String inBs) {
        // Maps juan to a score of 15, 9 or 6; juans scoring 0 are left out, and the order follows
        // checkWrongHasJuan.
        final LinkedHashMap<String, Integer> result = new LinkedHashMap<String, Integer>();
        LinkedList<String> juanList = checkWrongHasJuan(inBs);
        for (int i = 0; i < juanList.size(); i++) {
            // inBs is placed directly after IN, so it must already be a parenthesised list in SQL
            // form.
            String sqlStr = "SELECT count(*) as ct,tixingFlag FROM Kaoshi WHERE juan=? and biaoshi in " + inBs
                    + " and flag=1 and availabe=0 and status=0" + " group by tixingFlag" + " order by tixingFlag";
            int max = (int) DataBase.getDataBase(DataBase.SIFA_DB)
                    .rawQuery(sqlStr, new String[] { juanList.get(i) }, new DataBase.QueryCall() {

                        @Override
                        public Integer queryCall(SQLiteDatabase db, Cursor cursor) {
                            // Slots 0, 1 and 2 hold the counts for tixingFlag 1, 2 and 3; a type
                            // with no rows stays 0 and other flag values are ignored.
                            int[] tempTypeCount = new int[3];
                            while (cursor.moveToNext()) {
                                String type = cursor.getString(cursor.getColumnIndex("tixingFlag"));
                                int count = cursor.getInt(cursor.getColumnIndex("ct"));
                                if (type.equals("1")) {
                                    tempTypeCount[0] = count;
                                } else if (type.equals("2")) {
                                    tempTypeCount[1] = count;
                                } else if (type.equals("3")) {
                                    tempTypeCount[2] = count;
                                }
                            }
                            // Picks the highest tier whose three minimums all hold. For counts 6,
                            // 4 and 1, the 15 tier fails on 6 < 8 and the 9 tier passes (6 >= 5, 4
                            // >= 3, 1 >= 1), so the score is 9.
                            return tempTypeCount[0] >= 8 && tempTypeCount[1] >= 5 && tempTypeCount[2] >= 2 ? 15
                                    : tempTypeCount[0] >= 5 && tempTypeCount[1] >= 3 && tempTypeCount[2] >= 1 ? 9
                                    : tempTypeCount[0] >= 3 && tempTypeCount[1] >= 2 && tempTypeCount[2] >= 1 ? 6 : 0;
                        }
                    });
            if (max != 0) {
                result.put(juanList.get(i), max);
            }
        }
        return result;
    }

    /**
     * 查看错题包含哪几条真题
     *
     * @param inBS
     */
    private LinkedList<String> checkWrongHasJuan(String inBS) {
        // Lists each distinct juan, ascending, that has at least one valid Kaoshi row among the
        // given biaoshi values.
        String sqlStr = "SELECT juan FROM Kaoshi where biaoshi in " + inBS
                + " and flag=1 and availabe=0 and status=0 group by juan order by juan";
        return (LinkedList<String>) DataBase.getDataBase(DataBase.SIFA_DB).rawQuery(sqlStr, null, new DataBase.QueryCall() {

            @Override
            public Object queryCall(SQLiteDatabase db, Cursor cursor) {
                LinkedList<String> result = new LinkedList<String>();
                while (cursor.moveToNext()) {
                    result.add(cursor.getString(cursor.getColumnIndex("juan")));
                }
                return result;
            }
        });

    }

    /**
     * 清空错题本
     */
    public void clearWrong() {
        // Passes no where clause or arguments, so the delete is not limited to any biaoshi.
        dataBase.delete(null, null, TABLE_NAME);
    }

    public int removeWrong(String biaoshi) {
        // Deletes the row for one biaoshi and returns whatever DataBase.delete reports.
        return dataBase.delete(BIAOSHI + "=?", new String[]{biaoshi}, TABLE_NAME);
    }
}
