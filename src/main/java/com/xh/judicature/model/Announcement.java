/*
 * Plain data holder for one announcement: an ID, title, content, remark and publish time, all kept
 * as Strings and reached only through getters and setters, with no logic or validation.
 */
package com.xh.judicature.model;

import java.io.Serializable;

public class Announcement implements Serializable
{
	private String RowID;
	private String An_Title;
	private String An_Content;// 内容
	private String An_Remark;// 备注
	/**
	 * Kept as a String, so no date parsing or format check happens here; callers get back exactly
	 * what was set.
	 */
	private String Publishtime;// 时间
	
	public String getRowID()
	{
		return RowID;
	}

	public String getAn_Title()
	{
		return An_Title;
	}

	public String getAn_Content()
	{
		return An_Content;
	}

	public String getAn_Remark()
	{
		return An_Remark;
	}

	public String getPublishtime()
	{
		return Publishtime;
	}
	
	public void setRowID(String rowID)
	{
		RowID = rowID;
	}

	public void setAn_Title(String an_Title)
	{
		An_Title = an_Title;
	}

	public void setAn_Content(String an_Content)
	{
		An_Content = an_Content;
	}

	public void setAn_Remark(String an_Remark)
	{
		An_Remark = an_Remark;
	}

	public void setPublishtime(String publishtime)
	{
		Publishtime = publishtime;
	}
	
}
