/*
 * A serializable holder for one JiangYi row: a String row id, falv, zhang and zhangName, jie and
 * jieName, and neirong. It also keeps a list of int-array marks. The fields are filled by the
 * constructor or by setters, and marks are added or cleared separately from the other fields.
 */
package com.xh.judicature.view;

import java.io.Serializable;
import java.util.ArrayList;

public class JiangYi implements Serializable {
	private String rowId;
	private String falv;
	private String zhang;
	private String zhangName;
	private String jie;
	private String jieName;
	private String neirong;

	public JiangYi(String rowId, String falv, String zhang, String zhangName, String jie, String jieName,
			String neirong) {
		this.rowId = rowId;
		this.falv = falv;
		this.zhang = zhang;
		this.zhangName = zhangName;
		this.jie = jie;
		this.jieName = jieName;
		this.neirong = neirong;
	}

	public String getRowId() {
		return rowId;
	}

	public String getFaLv() {
		return falv;
	}

	public String getZhang() {
		return zhang;
	}

	public String getZhangName() {
		return zhangName;
	}

	public String getJie() {
		return jie;
	}

	public String getJieName() {
		return jieName;
	}

	public String getNeirong() {
		return neirong;
	}

	public void setRowId(String rowId) {
		this.rowId = rowId;
	}

	public void setFaLv(String falv) {
		this.falv = falv;
	}

	public void setZhang(String zhang) {
		this.zhang = zhang;
	}

	public void setZhangName(String zhangName) {
		this.zhangName = zhangName;
	}

	public void setJie(String jie) {
		this.jie = jie;
	}

	public void setJieName(String jieName) {
		this.jieName = jieName;
	}

	public void setNeirong(String neirong) {
		this.neirong = neirong;
	}

	/**
	 * Initialised at declaration, so the list is never null and starts empty. It is serialized
	 * along with the other fields.
	 */
	private ArrayList<int[]> markList = new ArrayList<int[]>();

	public void addMark(int[] nMark) {
		// The array is stored as passed, not copied, so later changes the caller makes to it show
		// in the list.
		markList.add(nMark);
	}

	public void clearMark() {
		markList.clear();
	}

	public ArrayList<int[]> getMarkList() {
		// Returns the live list, so changes through it alter this object's marks.
		return markList;
	}
}
