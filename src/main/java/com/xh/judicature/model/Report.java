/*
 * Serializable record of one submitted report: who sent it, an email, its contents and time, plus
 * a parent ID and an integer flag. Every field is private and is reached only through plain
 * getters and setters.
 */
package com.xh.judicature.model;

import java.io.Serializable;

public class Report implements Serializable
{
	private String Id;
	private String UserId;
	private String Email;
	private String Contents;
	private String Time;
	/**
	 * Unlike the String fields, which default to null, this int reads as 0 until setFlag is
	 * called.
	 */
	private int flag;
	private String fatherID;

	public String getId()
	{
		return Id;
	}

	public String getUserId()
	{
		return UserId;
	}

	public String getEmail()
	{
		return Email;
	}

	public String getContents()
	{
		return Contents;
	}

	public String getTime()
	{
		return Time;
	}
	
	public String getFatherID()
	{
		return fatherID;
	}

	public int getFlag()
	{
		return flag;
	}


	public void setId(String id)
	{
		Id = id;
	}

	public void setUserId(String userId)
	{
		UserId = userId;
	}

	public void setEmail(String email)
	{
		Email = email;
	}

	public void setContents(String contents)
	{
		Contents = contents;
	}

	public void setTime(String time)
	{
		Time = time;
	}
	
	public void setFatherID(String fatherID)
	{
		this.fatherID = fatherID;
	}

	public void setFlag(int flag)
	{
		this.flag = flag;
	}
}
