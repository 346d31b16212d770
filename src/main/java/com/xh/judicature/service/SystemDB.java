/*
 * Holds one shared helper per table, each opened on DataBase.SIFA_DB. The static block builds them
 * when the class loads, and resetDB rebuilds all six, so each getter returns the instance made by
 * the latest reset.
 */
package com.xh.judicature.service;

public class SystemDB {
	private static DaGangDB daGangDB;
	private static FengNianDB fengNianDB;
	private static JiangYiDB jiangYiDB;
	private static ZhuGuanTiDB zhuGuanTiDB;
	private static YinPinDB yinPinDB;
	private static DBVersion versionDB;
	static {
		resetDB();
	}
	
	/**
	 * A helper fetched before this call stays the old instance; only getter calls made afterwards
	 * see the new ones.
	 */
	public static void resetDB(){
		daGangDB = new DaGangDB(DataBase.SIFA_DB);
		versionDB = new DBVersion(DataBase.SIFA_DB);
		fengNianDB = new FengNianDB(DataBase.SIFA_DB);
		jiangYiDB = new JiangYiDB(DataBase.SIFA_DB);
		zhuGuanTiDB = new ZhuGuanTiDB(DataBase.SIFA_DB);
		yinPinDB = new YinPinDB(DataBase.SIFA_DB);
	}
	
	public static DaGangDB getDaGangDB(){
		return daGangDB;
	}

	public static DBVersion getVersionDB() {
		return versionDB;
	}

	public static FengNianDB getFengNianDB() {
		return fengNianDB;
	}

	public static JiangYiDB getJiangYiDB() {
		return jiangYiDB;
	}

	public static ZhuGuanTiDB getZhuGuanTiDB() {
		return zhuGuanTiDB;
	}

	public static YinPinDB getYinPinDB() {
		return yinPinDB;
	}

}
