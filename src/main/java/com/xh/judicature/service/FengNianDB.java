/*
 * Reads question rows from the SQLite table named by TABLE_NAME, through a DataBase obtained for a
 * path, and shapes them into directory maps and Topic lists. Each public method builds SQL and
 * passes it, together with a DataBase.QueryCall callback, to DataBase.rawQuery or DataBase.query.
 * The callback walks the cursor and returns an Object, which the method casts back to its declared
 * type. Every query filters on flag=1 and status=0, plus either availabe=0 or availabe<>1
 * depending on the method. The Topic-building methods load user sets from CustomerDB before the
 * query, and the callback then marks each Topic by its biaoshi value.
 */
package com.xh.judicature.service;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.xh.judicature.view.Topic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;

/**
 * Query helper whose only state is the DataBase handle; the string constants double as SQL column
 * names and as cursor column lookups.
 */
public class FengNianDB {
	/**
	 * The column names below are used both to build SQL and to find cursor columns by name, so
	 * each must match the table schema exactly; a name that is not in the result set makes
	 * getColumnIndex return -1.
	 */
	public static final String TABLE_NAME = "Kaoshi";
	public static final String NIANFENG = "nianfen";
	public static final String ROWID = "rowID";
	public static final String JUAN = "juan";
	public static final String KEMU = "kemu";
	public static final String TIXING = "tixing";
	public static final String KAODIAN = "kaodian";
	/**
	 * Integer type flag read with getInt; when it is 0 the Topic builders leave all four option
	 * strings null instead of reading the option columns.
	 */
	public static final String TXBH = "tixingFlag";
	public static final String TIMU = "timu";
	public static final String JIEXI = "jiexi";
	public static final String DAAN = "daan";
	public static final String BIAOSHI = "biaoshi";
	/**
	 * TimuNO is compared numerically with getInt, but it is stored into maps and Topics as
	 * zero-padded text.
	 */
	public static final String INDEX = "TimuNO";
	public static final String XUANXIANG_A = "xuanxiang_A";
	public static final String XUANXIANG_B = "xuanxiang_B";
	public static final String XUANXIANG_C = "xuanxiang_C";
	public static final String XUANXIANG_D = "xuanxiang_D";
	public static final String KD = "Kaodianyaolin";
	/**
	 * Shared by every method; it is assigned only in the constructor.
	 */
	DataBase dataBase;

	public FengNianDB(String path) {
		// Every query in this class goes through the instance returned here for the given path.
		dataBase = DataBase.getDataBase(path);
	}

	/**
	 * 获取 知识考点 目录
	 * 
	 * @param juan
	 *            卷宗
	 */
	public LinkedHashMap<String, LinkedHashMap<String, String>> getKaoDianDirectoryByJuan(
			String juan) {
		// One row per (Kaodianyaolin, kemu) group with its row count as ct; ordering by kemu
		// descending fixes the order in which outer map keys are inserted.
		String sql = "select count(*) as ct,kemu,Kaodianyaolin from "
				+ TABLE_NAME
				+ " where juan = ? and flag=1 and availabe=0 and status=0"
				+ " group by Kaodianyaolin,kemu order by kemu desc";
		// The cast holds only because the callback below returns exactly this nested LinkedHashMap
		// type.
		return (LinkedHashMap<String, LinkedHashMap<String, String>>) dataBase
				.rawQuery(sql, new String[] { juan }, new DataBase.QueryCall() {

					@Override
					public Object queryCall(SQLiteDatabase db, Cursor c) {
						// Result shape is kemu -> (Kaodianyaolin -> count text); for example, rows
						// (3,A,x) and (2,A,y) give {A={x=3, y=2}}.
						LinkedHashMap<String, LinkedHashMap<String, String>> linkedHashMap = new LinkedHashMap<String, LinkedHashMap<String, String>>();
						while (c.moveToNext()) {
							String kemu = c.getString(c.getColumnIndex(KEMU));
							// The first row seen for a kemu creates its inner map, so insertion
							// order follows the SQL ordering.
							if (!linkedHashMap.containsKey(kemu)) {
								linkedHashMap
										.put(kemu,
												new LinkedHashMap<String, String>());
							}
							String kaoDianYaoLin = c.getString(c
									.getColumnIndex(KD));
							// The count is read as a string, so callers receive text such as "3"
							// rather than a number.
							String count = c.getString(c.getColumnIndex("ct"));
							linkedHashMap.get(kemu).put(kaoDianYaoLin, count);
						}
						return linkedHashMap;
					}
				});
	}

	/**
	 * 获取目录
	 * 
	 * @return key 年份 content 卷宗
	 */
	public LinkedHashMap<String, ArrayList<String>> getDirectoryByNian() {
		// A distinct query grouped by nianfen and juan and ordered by nianfen DESC, then juan, so
		// each pair appears once and each list comes out in juan order.
		return (LinkedHashMap<String, ArrayList<String>>) dataBase.query(true,
				TABLE_NAME, new String[] { NIANFENG, JUAN },
				"flag=1 and availabe<>1 and status=0", null, NIANFENG + "," + JUAN,
				null, NIANFENG + " DESC," + JUAN, null, new DataBase.QueryCall() {
					@Override
					public Object queryCall(SQLiteDatabase db, Cursor c) {
						LinkedHashMap<String, ArrayList<String>> linkedHashMap = new LinkedHashMap<String, ArrayList<String>>();
						while (c.moveToNext()) {
							String year = c.getString(c
									.getColumnIndex(NIANFENG));
							if (!linkedHashMap.containsKey(year)) {
								linkedHashMap.put(year,
										new ArrayList<String>());
							}
							// juan is trimmed before comparison, so " 2" still matches "2"; any
							// value other than 1, 2 or 3 adds nothing, yet the nianfen key was
							// already created, so a list can be empty.
							String juan = c.getString(c.getColumnIndex(JUAN))
									.trim();
							if ("1".equals(juan)) {
								linkedHashMap.get(year).add("卷一");
							} else if ("2".equals(juan)) {
								linkedHashMap.get(year).add("卷二");
							} else if ("3".equals(juan)) {
								linkedHashMap.get(year).add("卷三");
							}
						}
						return linkedHashMap;
					}
				});
	}

	/**
	 * 获取所有目录
	 */
	public LinkedHashMap<String, LinkedHashMap<String, LinkedHashMap<String, String>>> getAllDirectory() {
		// No grouping here, so there is one row per question; the ordering nianfen DESC, juan,
		// TimuNO decides the insertion order at all three map levels.
		return (LinkedHashMap<String, LinkedHashMap<String, LinkedHashMap<String, String>>>) dataBase
				.query(true, TABLE_NAME, new String[] { NIANFENG, JUAN,
						BIAOSHI, INDEX }, "flag=1 and availabe<>1 and status=0", null,
						null, null, NIANFENG + " DESC," + JUAN + "," + INDEX,
						null, new DataBase.QueryCall() {
							@Override
							public Object queryCall(SQLiteDatabase db, Cursor c) {
								// The result is nianfen -> juan label -> (padded TimuNO ->
								// biaoshi); the local variable is typed HashMap, but the object is
								// a LinkedHashMap, so the cast in the caller succeeds.
								HashMap<String, LinkedHashMap<String, LinkedHashMap<String, String>>> linkedHashMap = new LinkedHashMap<String, LinkedHashMap<String, LinkedHashMap<String, String>>>();
								while (c.moveToNext()) {
									String year = c.getString(c
											.getColumnIndex(NIANFENG));
									if (!linkedHashMap.containsKey(year)) {
										linkedHashMap
												.put(year,
														new LinkedHashMap<String, LinkedHashMap<String, String>>());
									}
									String juan = c
											.getString(c.getColumnIndex(JUAN))
											.trim();
									String biaoshi = c.getString(c
											.getColumnIndex(BIAOSHI));
									String index;
									// Single-digit numbers get a leading zero, so 7 becomes "07"
									// and 12 stays "12"; two rows with the same TimuNO under one
									// nianfen and juan keep only the later biaoshi, because put
									// replaces the earlier one.
									if (c.getInt(c.getColumnIndex(INDEX)) < 10) {
										index = "0"
												+ c.getString(c
														.getColumnIndex(INDEX));
									} else {
										index = "" + c.getString(c
												.getColumnIndex(INDEX));
									}
									// Only juan values 1, 2 and 3 are stored, each under its
									// label; the inner map for a label is created the first time
									// that label appears for that nianfen.
									if ("1".equals(juan)) {
										if (!linkedHashMap.get(year).containsKey(
												"卷一")) {
											linkedHashMap
													.get(year)
													.put("卷一",
															new LinkedHashMap<String, String>());
										}
										linkedHashMap.get(year).get("卷一")
												.put(index, biaoshi);
									} else if ("2".equals(juan)) {
										if (!linkedHashMap.get(year).containsKey(
												"卷二")) {
											linkedHashMap
													.get(year)
													.put("卷二",
															new LinkedHashMap<String, String>());
										}
										linkedHashMap.get(year).get("卷二")
												.put(index, biaoshi);
									} else if ("3".equals(juan)) {
										if (!linkedHashMap.get(year).containsKey(
												"卷三")) {
											linkedHashMap
													.get(year)
													.put("卷三",
															new LinkedHashMap<String, String>());
										}
										linkedHashMap.get(year).get("卷三")
												.put(index, biaoshi);
									}
								}
								return linkedHashMap;
							}
						});
	}

	/**
	 * The favorite set, the answers for uid and the kink set are all loaded before the query and
	 * captured by the callback; each lookup below uses the row's biaoshi as the key.
	 */
	public LinkedList<Topic> getTopicListByJuan(final String juan,
			String nianfeng, String uid) {
		final HashSet<String> collectedTopicSet = CustomerDB.getFavoriteDB()
				.getMyFavoriteSet();
		final HashMap<String, String> myMap = CustomerDB.getDaAnDB()
				.getDaAnSetByTitle(uid);
		final HashSet<String> kinkTopicSet = CustomerDB.getKinkDB()
				.getKinkSet();
		DataBase.QueryCall queryCall = new DataBase.QueryCall() {

			@Override
			public Object queryCall(SQLiteDatabase db, Cursor c) {
				LinkedList<Topic> arrayList = new LinkedList<Topic>();
				while (c.moveToNext()) {
					String xuanxiang_a = null, xuanxiang_b = null, xuanxiang_c = null, xuanxiang_d = null;
					int type = c.getInt(c.getColumnIndex(TXBH));
					// For non-zero types each option has U+3000 ideographic spaces turned into
					// ordinary spaces before trimming, so a full-width indent is also removed by
					// trim.
					if (type != 0) {
						xuanxiang_a = c
								.getString(c.getColumnIndex(XUANXIANG_A))
								.replace("\u3000", " ").trim();
						xuanxiang_b = c
								.getString(c.getColumnIndex(XUANXIANG_B))
								.replace("\u3000", " ").trim();
						xuanxiang_c = c
								.getString(c.getColumnIndex(XUANXIANG_C))
								.replace("\u3000", " ").trim();
						xuanxiang_d = c
								.getString(c.getColumnIndex(XUANXIANG_D))
								.replace("\u3000", " ").trim();
					}
					String id = c.getString(c.getColumnIndex(BIAOSHI));
					// Constructor arguments, in order: an empty string, timu, biaoshi, the four
					// options, the type flag, kaodian, jiexi and daan; the same order is repeated
					// in the other Topic builders.
					Topic topic = new Topic("", c.getString(c
							.getColumnIndex(TIMU)), id, xuanxiang_a,
							xuanxiang_b, xuanxiang_c, xuanxiang_d, type,
							c.getString(c.getColumnIndex(KAODIAN)),
							c.getString(c.getColumnIndex(JIEXI)),
							c.getString(c.getColumnIndex(DAAN)));
					topic.setNianfen(c.getString(c.getColumnIndex(NIANFENG)));
					if (c.getInt(c.getColumnIndex(INDEX)) < 10) {
						topic.setIndex("0"
								+ c.getString(c.getColumnIndex(INDEX)));
					} else {
						topic.setIndex("" + c.getString(c.getColumnIndex(INDEX)));
					}
					// Holds the stored answer for this uid and question, or null when myMap has no
					// entry for the id.
					String selection = myMap.get(id);
					topic.setSelection(selection);
					boolean isCollected = collectedTopicSet.contains(id);
					topic.setCollected(isCollected);
					boolean isKink = kinkTopicSet.contains(id);
					topic.setKink(isKink);
					// Only this method appends the type text on a new line, so content "Q" becomes
					// "Q\n(题型:" + getTypeStr() + ")".
					topic.setContent(topic.getContent() + "\n(题型:"
							+ topic.getTypeStr() + ")");
					arrayList.add(topic);
				}
				return arrayList;
			}
		};
		// Rows are restricted by both juan and nianfen and ordered by TimuNO, so the list follows
		// question number.
		String sql = "SELECT tixingFlag,timu,xuanxiang_A,xuanxiang_B,xuanxiang_C,xuanxiang_D,daan,TimuNO,kaodian,jiexi,biaoshi,nianfen FROM "
				+ TABLE_NAME
				+ " where juan=? AND nianfen=? and "
				+ "flag=1 and availabe<>1 and status=0" + " order by TimuNO;";
		// nianfen日期十分重要，当同名卷的题目存在时，用来区分同名的题目
		String[] selectionArgs = new String[] { juan, nianfeng };
		return (LinkedList<Topic>) dataBase.rawQuery(sql, selectionArgs,
				queryCall);
	}

	/**
	 * Groups by tixingFlag and kemu but returns the tixing text, ordering by kemu descending and
	 * then by the flag.
	 */
	public LinkedHashMap<String, LinkedHashMap<String, String>> getTiXingDirectoryByJuan(
			String juan) {
		String sql = "select count(*) as ct,kemu,tixing from "
				+ TABLE_NAME
				+ " where juan = ? and flag=1 and availabe=0 and status=0"
				+ " group by tixingFlag,kemu order by kemu DESC ,tixingFlag";
		return (LinkedHashMap<String, LinkedHashMap<String, String>>) dataBase
				.rawQuery(sql, new String[] { juan }, new DataBase.QueryCall() {

					@Override
					public Object queryCall(SQLiteDatabase db, Cursor c) {
						LinkedHashMap<String, LinkedHashMap<String, String>> linkedHashMap = new LinkedHashMap<String, LinkedHashMap<String, String>>();
						while (c.moveToNext()) {
							String kemu = c.getString(c.getColumnIndex(KEMU));
							if (!linkedHashMap.containsKey(kemu)) {
								linkedHashMap
										.put(kemu,
												new LinkedHashMap<String, String>());
							}
							String txbh = c.getString(c
									.getColumnIndex(TIXING));
							String count = c.getString(c.getColumnIndex("ct"));
							// Inner keys are tixing text; if two flags in one kemu share the same
							// text, the later row's count replaces the earlier one.
							linkedHashMap.get(kemu).put(txbh, count);
						}
						return linkedHashMap;
					}
				});
	}

	/**
	 * Returns the distinct nianfen values that have rows for this kemu, tixing and juan, highest
	 * first; an empty list means no row matched.
	 */
	public LinkedList<String> getNianFengByKemuAndTiXing(String kemu,
			String tiXing, String juan) {
		String sql = "SELECT distinct nianfen FROM " + " " + TABLE_NAME + "  "
				+ " where  " + KEMU + "=? " + " and " + TIXING + "=? "
				+ " and juan=? and " + "flag=1 and availabe=0 and status=0"
				+ " order by " + NIANFENG + " DESC;";
		String[] selectionArgs = new String[] { kemu, tiXing, juan };
		return (LinkedList<String>) dataBase.rawQuery(sql, selectionArgs,
				new DataBase.QueryCall() {
					@Override
					public Object queryCall(SQLiteDatabase db, Cursor c) {
						LinkedList<String> strings = new LinkedList<String>();
						while (c.moveToNext()) {
							strings.add(c.getString(c.getColumnIndex(NIANFENG)));
						}
						return strings;
					}
				});
	}

	/**
	 * Same as the tixing variant, but it matches on the Kaodianyaolin column (KD), not on kaodian.
	 */
	public LinkedList<String> getNianFengByKemuAndKaoDian(String kemu,
			String kaoDian, String juan) {
		String sql = "SELECT distinct nianfen FROM " + " " + TABLE_NAME + "  "
				+ " where  " + KEMU + "=? " + " and " + KD + "=? "
				+ " and juan=? and " + "flag=1 and availabe=0 and status=0"
				+ " order by " + NIANFENG + " DESC;";
		String[] selectionArgs = new String[] { kemu, kaoDian, juan };
		return (LinkedList<String>) dataBase.rawQuery(sql, selectionArgs,
				new DataBase.QueryCall() {
					@Override
					public Object queryCall(SQLiteDatabase db, Cursor c) {
						LinkedList<String> strings = new LinkedList<String>();
						while (c.moveToNext()) {
							strings.add(c.getString(c.getColumnIndex(NIANFENG)));
						}
						return strings;
					}
				});
	}

	/**
	 * 
	 * @param search
	 *            搜索关键字
	 * @return key 考点 value 该考点对应的考试题目个数
	 */
	public LinkedHashMap<String, String> getSearchKaoDian(String search) {
		// A null or empty keyword returns an empty map without touching the database.
		if (TextUtils.isEmpty(search)) {
			return new LinkedHashMap<String, String>();
		}
		// Groups rows whose kaodian contains the keyword; % and _ typed in the keyword still act
		// as LIKE wildcards, because the keyword is wrapped in % and passed unchanged.
		return (LinkedHashMap<String, String>) dataBase.query(TABLE_NAME,
				new String[] { "count(*) as countKD", KAODIAN }, KAODIAN
						+ " like ? and " + "flag=1 and availabe=0 and status=0",
				new String[] { "%" + search + "%" }, KAODIAN, null, null,
				new DataBase.QueryCall() {

					@Override
					public Object queryCall(SQLiteDatabase db, Cursor c) {
						// Maps each matching kaodian to its row count as text; the order is
						// whatever the grouped query yields, since no ordering is given.
						LinkedHashMap<String, String> linkedHashMap = new LinkedHashMap<String, String>();
						while (c.moveToNext()) {
							linkedHashMap.put(c.getString(c.getColumnIndex(KAODIAN)),
									c.getString(c.getColumnIndex("countKD")));
						}
						return linkedHashMap;
					}
				});
	}

	/**
	 * 根据考点查询
	 * 
	 * @param kaoDian
	 */
	public LinkedList<Topic> getKaoDianList(String kaoDian) {
		// Only the favorite set is loaded here, so these Topics carry a collected mark and a
		// nianfen but no stored selection.
		final HashSet<String> collectedTopicSet = CustomerDB.getFavoriteDB()
				.getMyFavoriteSet();
		DataBase.QueryCall queryCall = new DataBase.QueryCall() {
			@Override
			public Object queryCall(SQLiteDatabase database, Cursor c) {
				LinkedList<Topic> arrayList = new LinkedList<Topic>();
				while (c.moveToNext()) {
					String xuanxiang_a = null, xuanxiang_b = null, xuanxiang_c = null, xuanxiang_d = null;
					int type = c.getInt(c.getColumnIndex(TXBH));
					if (type != 0) {
						xuanxiang_a = c
								.getString(c.getColumnIndex(XUANXIANG_A))
								.replace("\u3000", " ").trim();
						xuanxiang_b = c
								.getString(c.getColumnIndex(XUANXIANG_B))
								.replace("\u3000", " ").trim();
						xuanxiang_c = c
								.getString(c.getColumnIndex(XUANXIANG_C))
								.replace("\u3000", " ").trim();
						xuanxiang_d = c
								.getString(c.getColumnIndex(XUANXIANG_D))
								.replace("\u3000", " ").trim();
					}
					String id = c.getString(c.getColumnIndex(BIAOSHI));
					Topic topic = new Topic("", c.getString(c
							.getColumnIndex(TIMU)), id, xuanxiang_a,
							xuanxiang_b, xuanxiang_c, xuanxiang_d, type,
							c.getString(c.getColumnIndex(KAODIAN)),
							c.getString(c.getColumnIndex(JIEXI)),
							c.getString(c.getColumnIndex(DAAN)));
					boolean isCollected = collectedTopicSet.contains(id);
					topic.setCollected(isCollected);
					if (c.getInt(c.getColumnIndex(INDEX)) < 10) {
						topic.setIndex("0"
								+ c.getString(c.getColumnIndex(INDEX)));
					} else {
						topic.setIndex("" + c.getString(c.getColumnIndex(INDEX)));
					}
					topic.setNianfen(c.getString(c.getColumnIndex(NIANFENG)));
					arrayList.add(topic);
				}
				return arrayList;
			}
		};
		// Matches the kaodian column exactly, across all juan and nianfen values, ordered by
		// TimuNO.
		String sql = "SELECT nianfen,tixingFlag,timu,xuanxiang_A,xuanxiang_B,xuanxiang_C,xuanxiang_D,daan,TimuNO,kaodian,jiexi,biaoshi FROM "
				+ " "
				+ TABLE_NAME
				+ "  "
				+ " where  "
				+ KAODIAN
				+ "=? "
				+ " and " + "flag=1 and availabe=0 and status=0" + " order by " + INDEX + ";";
		String[] selectionArgs = new String[] { kaoDian };
		return (LinkedList<Topic>) dataBase.rawQuery(sql, selectionArgs,
				queryCall);
	}

	/**
	 * 根据id 查询一道题目
	 */
	public Topic getTopic(String id) {
		// A null or empty id returns null before any database work.
		if (TextUtils.isEmpty(id))
			return null;
		final HashSet<String> collectedTopicSet = CustomerDB.getFavoriteDB()
				.getMyFavoriteSet();
		DataBase.QueryCall queryCall = new DataBase.QueryCall() {

			@Override
			public Object queryCall(SQLiteDatabase db, Cursor c) {
				Topic topic = null;
				// Only the first matching row is used; when the cursor is empty the method returns
				// null.
				if (c.moveToFirst()) {
					String xuanxiang_a = null, xuanxiang_b = null, xuanxiang_c = null, xuanxiang_d = null;
					int type = c.getInt(c.getColumnIndex(TXBH));
					if (type != 0) {
						xuanxiang_a = c
								.getString(c.getColumnIndex(XUANXIANG_A))
								.replace("\u3000", " ").trim();
						xuanxiang_b = c
								.getString(c.getColumnIndex(XUANXIANG_B))
								.replace("\u3000", " ").trim();
						xuanxiang_c = c
								.getString(c.getColumnIndex(XUANXIANG_C))
								.replace("\u3000", " ").trim();
						xuanxiang_d = c
								.getString(c.getColumnIndex(XUANXIANG_D))
								.replace("\u3000", " ").trim();
					}
					String id = c.getString(c.getColumnIndex(BIAOSHI));
					topic = new Topic("", c.getString(c.getColumnIndex(TIMU)),
							id, xuanxiang_a, xuanxiang_b, xuanxiang_c,
							xuanxiang_d, type, c.getString(c
									.getColumnIndex(KAODIAN)), c.getString(c
									.getColumnIndex(JIEXI)), c.getString(c
									.getColumnIndex(DAAN)));
					boolean isCollected = collectedTopicSet.contains(id);
					topic.setCollected(isCollected);
					if (c.getInt(c.getColumnIndex(INDEX)) < 10) {
						topic.setIndex("0"
								+ c.getString(c.getColumnIndex(INDEX)));
					} else {
						topic.setIndex("" + c.getString(c.getColumnIndex(INDEX)));
					}
					topic.setNianfen(c.getString(c.getColumnIndex(NIANFENG)));
					// juan is set only in this builder, since it is the only query here that
					// selects the juan column.
					topic.setJuan(c.getString(c.getColumnIndex(JUAN)));
				}
				return topic;
			}
		};
		String sql = "SELECT juan,nianfen,tixingFlag,timu,xuanxiang_A,xuanxiang_B,xuanxiang_C,xuanxiang_D,daan,TimuNO,kaodian,jiexi,biaoshi FROM "
				+ " "
				+ TABLE_NAME
				+ "  "
				+ " where  "
				+ BIAOSHI
				+ "=? "
				+ " and "
				+ "flag=1 and availabe=0 and status=0"
				+ " order by "
				+ INDEX + ";";
		String[] selectionArgs = new String[] { id };
		return (Topic) dataBase.rawQuery(sql, selectionArgs, queryCall);
	}

	/**
	 * Filters on nianfen, kemu, tixing and juan; the SELECT does not include nianfen, and this
	 * builder never calls setNianfen.
	 */
	public LinkedList<Topic> getTopicMapJuan(String nianfeng, String kemu,
			String tiXing, String juan, String uid) {
		final HashSet<String> collectedTopicSet = CustomerDB.getFavoriteDB()
				.getMyFavoriteSet();
		final HashMap<String, String> myMap = CustomerDB.getDaAnDB()
				.getDaAnSetByTitle(uid);
		DataBase.QueryCall queryCall = new DataBase.QueryCall() {
			@Override
			public Object queryCall(SQLiteDatabase database, Cursor c) {
				LinkedList<Topic> arrayList = new LinkedList<Topic>();
				while (c.moveToNext()) {
					String xuanxiang_a = null, xuanxiang_b = null, xuanxiang_c = null, xuanxiang_d = null;
					int type = c.getInt(c.getColumnIndex(TXBH));
					if (type != 0) {
						xuanxiang_a = c
								.getString(c.getColumnIndex(XUANXIANG_A))
								.replace("\u3000", " ").trim();
						xuanxiang_b = c
								.getString(c.getColumnIndex(XUANXIANG_B))
								.replace("\u3000", " ").trim();
						xuanxiang_c = c
								.getString(c.getColumnIndex(XUANXIANG_C))
								.replace("\u3000", " ").trim();
						xuanxiang_d = c
								.getString(c.getColumnIndex(XUANXIANG_D))
								.replace("\u3000", " ").trim();
					}
					String id = c.getString(c.getColumnIndex(BIAOSHI));
					// biaoshi is read again from the cursor for the Topic id; it is the same value
					// held in id and used for the lookups below.
					Topic topic = new Topic("",
							c.getString(c.getColumnIndex(TIMU)),
							c.getString(c.getColumnIndex(BIAOSHI)),
							xuanxiang_a, xuanxiang_b, xuanxiang_c, xuanxiang_d,
							type, c.getString(c.getColumnIndex(KAODIAN)),
							c.getString(c.getColumnIndex(JIEXI)),
							c.getString(c.getColumnIndex(DAAN)));
					if (c.getInt(c.getColumnIndex(INDEX)) < 10) {
						topic.setIndex("0"
								+ c.getString(c.getColumnIndex(INDEX)));
					} else {
						topic.setIndex(""
								+ c.getString(c.getColumnIndex(INDEX)));
					}
					// Questions without a stored answer for this uid get a null selection.
					String selection = myMap.get(id);
					topic.setSelection(selection);
					boolean isCollected = collectedTopicSet.contains(id);
					topic.setCollected(isCollected);
					arrayList.add(topic);
				}
				return arrayList;
			}
		};
		String sql = "SELECT timu,tixingFlag,xuanxiang_A,xuanxiang_B,xuanxiang_C,xuanxiang_D,daan,TimuNO,kaodian,jiexi,biaoshi FROM "
				+ " "
				+ TABLE_NAME
				+ "  "
				+ " where  "
				+ NIANFENG
				+ "=? "
				+ " and "
				+ KEMU
				+ "=? "
				+ " and "
				+ TIXING
				+ "=? "
				+ " and juan=? and "
				+ "flag=1 and availabe=0 and status=0"
				+ " order by "
				+ INDEX + ";";
		String[] selectionArgs = new String[] { nianfeng, kemu, tiXing, juan };
		return (LinkedList<Topic>) dataBase.rawQuery(sql, selectionArgs,
				queryCall);
	}

	/**
	 * Same flow as getTopicMapJuan, but it filters on Kaodianyaolin (KD) instead of tixing, and
	 * because nianfen is selected, each Topic also gets it.
	 */
	public LinkedList<Topic> getTopicMapJuanByKaoDian(String nianfeng,
			String kemu, String kaoDian, String juan, String uid) {
		final HashSet<String> collectedTopicSet = CustomerDB.getFavoriteDB()
				.getMyFavoriteSet();
		final HashMap<String, String> myMap = CustomerDB.getDaAnDB()
				.getDaAnSetByTitle(uid);
		DataBase.QueryCall queryCall = new DataBase.QueryCall() {
			@Override
			public Object queryCall(SQLiteDatabase database, Cursor c) {
				LinkedList<Topic> arrayList = new LinkedList<Topic>();
				while (c.moveToNext()) {
					String xuanxiang_a = null, xuanxiang_b = null, xuanxiang_c = null, xuanxiang_d = null;
					int type = c.getInt(c.getColumnIndex(TXBH));
					if (type != 0) {
						xuanxiang_a = c
								.getString(c.getColumnIndex(XUANXIANG_A))
								.replace("\u3000", " ").trim();
						xuanxiang_b = c
								.getString(c.getColumnIndex(XUANXIANG_B))
								.replace("\u3000", " ").trim();
						xuanxiang_c = c
								.getString(c.getColumnIndex(XUANXIANG_C))
								.replace("\u3000", " ").trim();
						xuanxiang_d = c
								.getString(c.getColumnIndex(XUANXIANG_D))
								.replace("\u3000", " ").trim();
					}
					String id = c.getString(c.getColumnIndex(BIAOSHI));
					Topic topic = new Topic("",
							c.getString(c.getColumnIndex(TIMU)),
							c.getString(c.getColumnIndex(BIAOSHI)),
							xuanxiang_a, xuanxiang_b, xuanxiang_c, xuanxiang_d,
							type, c.getString(c.getColumnIndex(KAODIAN)),
							c.getString(c.getColumnIndex(JIEXI)),
							c.getString(c.getColumnIndex(DAAN)));
					if (c.getInt(c.getColumnIndex(INDEX)) < 10) {
						topic.setIndex("0"
								+ c.getString(c.getColumnIndex(INDEX)));
					} else {
						topic.setIndex(""
								+ c.getString(c.getColumnIndex(INDEX)));
					}
					String selection = myMap.get(id);
					topic.setSelection(selection);
					boolean isCollected = collectedTopicSet.contains(id);
					topic.setCollected(isCollected);
					topic.setNianfen(c.getString(c
							.getColumnIndex(NIANFENG)));
					arrayList.add(topic);
				}
				return arrayList;
			}
		};
		String sql = "SELECT nianfen,timu,tixingFlag,xuanxiang_A,xuanxiang_B,xuanxiang_C,xuanxiang_D,daan,TimuNO,kaodian,jiexi,biaoshi FROM "
				+ " "
				+ TABLE_NAME
				+ "  "
				+ " where  "
				+ NIANFENG
				+ "=? "
				+ " and "
				+ KEMU
				+ "=? "
				+ " and "
				+ KD
				+ "=? "
				+ " and juan=? and "
				+ "flag=1 and availabe=0 and status=0"
				+ " order by "
				+ INDEX + ";";
		// The argument order must match the placeholder order in the SQL: nianfen, kemu,
		// Kaodianyaolin, juan.
		String[] selectionArgs = new String[] { nianfeng, kemu, kaoDian, juan };
		return (LinkedList<Topic>) dataBase.rawQuery(sql, selectionArgs,
				queryCall);
	}

}
