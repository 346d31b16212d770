/*
 * Holds a user's account record in private fields with getters and setters, and stores it locally
 * through FileUtil under the single key "User_Info". initUser reads that record back and the
 * static save writes it. The instance save and copy both go through the static save, so every
 * write replaces the same stored entry. Several String getters turn null into "", and a few label
 * getters format fields for display. This also shapes what copy transfers, because copy reads its
 * source through those getters.
 */
package com.xh.judicature.model;

import android.content.Context;
import android.text.TextUtils;

import com.xh.judicature.service.FileUtil;
import com.xh.judicature.service.SystemInfo;

import java.io.Serializable;

public class Users implements Serializable
{
	/**
	 * Left untouched by copy, so a merged record keeps the identity it already had.
	 */
	private String ID;
	private String User_Name;
	private String Account;
	private String Mobile;
	private int Logon_Number;
	/**
	 * Read and written through getDownload and setDownload, despite the field's spelling.
	 */
	private int donwload;
	private String Register_Date;
	private String Logon_Date;
	private int Pay;
	private String Pay_Data;
	private int Flag;
	private String Backup_Database_Data;
	private int Binding_Device_Number;
	private String UPass;
	private String UPhoto;
	private int CheckPaymentID;
	private String DeviceId;
	private int IsLocked;
	private int LimitDeviceNum;
	private int LoginDeviceNum;
	private String MeNo;
	/**
	 * Read by getSexLabel: 1 and 2 have labels, and any other value, including the default 0,
	 * gives an empty string.
	 */
	private int Sex;
	private String TestTime;
	private int TestAddress;
	private int TestNum;
	private String Job;
	private int IsEmailVerify;
	/**
	 * Zero makes getMobile and getMobileLabel return "" even when Mobile holds a number.
	 */
	private int IsPhoneVerify;
	private String tongqi;
	private String tongxiang;
	private String guokao;
	private String tongren;
	private String mid;
	private String ExpireDate;
	private int isvip;

	/**
	 * Copies every field except ID from the given user and saves the result locally.
	 * 
	 * @param newUser
	 * @param context
	 */
	public void copy(Users newUser, Context context)
	{
		// Values come through the getters, not the fields, so a null name, account, password,
		// photo, test time, job or tongqi-style string in newUser arrives here as "".
		this.User_Name = newUser.getUser_Name();
		this.Account = newUser.getAccount();
		// getMobile returns "" when newUser's IsPhoneVerify is 0, so an unverified number is not
		// carried over, while IsPhoneVerify itself is copied further down.
		this.Mobile = newUser.getMobile();
		this.Logon_Number = newUser.getLogon_Number();
		this.donwload = newUser.getDownload();
		this.Register_Date = newUser.getRegister_Date();
		this.Logon_Date = newUser.getLogon_Date();
		this.Pay = newUser.getPay();
		this.Pay_Data = newUser.getPay_Data();
		this.Flag = newUser.getFlag();
		this.Backup_Database_Data = newUser.getBackup_Database_Data();
		this.Binding_Device_Number = newUser.getBinding_Device_Number();
		this.UPass = newUser.getUPass();
		this.UPhoto = newUser.getUPhoto();
		this.CheckPaymentID = newUser.getCheckPaymentID();
		this.DeviceId = newUser.getDeviceId();
		this.IsLocked = newUser.getIsLocked();
		this.LimitDeviceNum = newUser.getLimitDeviceNum();
		this.LoginDeviceNum = newUser.getLoginDeviceNum();
		this.MeNo = newUser.getMeNo();
		this.Sex = newUser.getSex();
		this.TestTime = newUser.getTestTime();
		this.TestAddress = newUser.getTestAddress();
		this.TestNum = newUser.getTestNum();
		this.Job = newUser.getJob();
		this.IsEmailVerify = newUser.getIsEmailVerify();
		this.IsPhoneVerify = newUser.getIsPhoneVerify();
		this.tongqi = newUser.getTongqi();
		this.tongxiang = newUser.getTongxiang();
		this.guokao = newUser.getGuokao();
		this.tongren = newUser.getTongren();
		this.isvip=newUser.getIsvip();
		this.ExpireDate=newUser.getExpireDate();
		this.mid=newUser.getMid();
		// Writes the merged record under "User_Info" and replaces whatever was stored before, so
		// callers need not save again.
		this.save(context);
	}
	
	public int getIsvip()
	{
		return isvip;
	}

	public String getExpireDate()
	{
		return ExpireDate;
	}

	public void setIsvip(int isvip)
	{
		this.isvip = isvip;
	}

	public void setExpireDate(String expireDate)
	{
		ExpireDate = expireDate;
	}

	public String getTongqi()
	{
		return tongqi==null?"":tongqi;
	}

	public String getTongxiang()
	{
		return tongxiang==null?"":tongxiang;
	}

	public String getGuokao()
	{
		return guokao==null?"":guokao;
	}

	public String getTongren()
	{
		return tongren==null?"":tongren;
	}

	public void setTongqi(String tongqi)
	{
		this.tongqi = tongqi;
	}

	public void setTongxiang(String tongxiang)
	{
		this.tongxiang = tongxiang;
	}

	public void setGuokao(String guokao)
	{
		this.guokao = guokao;
	}

	public void setTongren(String tongren)
	{
		this.tongren = tongren;
	}

	public String getID()
	{
		return ID;
	}

	public String getMid()
	{
		return mid;
	}

	public void setMid(String mid)
	{
		this.mid = mid;
	}

	public String getUser_Name()
	{
		return User_Name==null?"":User_Name;
	}

	public String getAccount()
	{
		return Account==null?"":Account;
	}

	public String getMobile()
	{
		return Mobile==null||IsPhoneVerify==0?"":Mobile;
	}

	/**
	 * Masks characters 3 to 7 with four asterisks: "13812345678" has "12345" in that range and
	 * becomes "138****678". replace swaps every occurrence of that five-character run, and a
	 * Mobile shorter than eight characters makes substring throw.
	 */
	public String getMobileLabel()
	{
		return !TextUtils.isEmpty(Mobile)&&IsPhoneVerify!=0?Mobile.replace(Mobile.substring(3, 8), "****"):"";
	}

	public int getLogon_Number()
	{
		return Logon_Number;
	}
	
	public int getDownload()
	{
		return donwload;
	}

	public String getRegister_Date()
	{
		return Register_Date;
	}

	public String getLogon_Date()
	{
		return Logon_Date;
	}

	public int getPay()
	{
		return Pay;
	}

	public String getPay_Data()
	{
		return Pay_Data;
	}

	public int getFlag()
	{
		return Flag;
	}

	public String getBackup_Database_Data()
	{
		return Backup_Database_Data;
	}

	public int getBinding_Device_Number()
	{
		return Binding_Device_Number;
	}

	public String getUPass()
	{
		return UPass==null?"":UPass;
	}

	public String getUPhoto()
	{
		return UPhoto==null?"":UPhoto;
	}

	public int getCheckPaymentID()
	{
		return CheckPaymentID;
	}

	public String getDeviceId()
	{
		return DeviceId;
	}

	public int getIsLocked()
	{
		return IsLocked;
	}

	public int getLimitDeviceNum()
	{
		return LimitDeviceNum;
	}

	public int getLoginDeviceNum()
	{
		return LoginDeviceNum;
	}

	public String getMeNo()
	{
		return MeNo;
	}

	public int getSex()
	{
		return Sex;
	}

	public String getSexLabel()
	{
		return Sex==1?"男":Sex==2?"女":"";
	}
	
	public String getTestTime()
	{
		return TestTime==null?"":TestTime;
	}

	/**
	 * Keeps only the first four characters, so "201609" gives "2016". A non-empty TestTime shorter
	 * than four characters makes substring throw.
	 */
	public String getTestTimeLabel()
	{
		return TextUtils.isEmpty(TestTime)?"":TestTime.substring(0, 4);
	}

	public int getTestAddress()
	{
		return TestAddress;
	}

	public int getTestNum()
	{
		return TestNum;
	}

	/**
	 * 0 means no label; any other value is looked up in SystemInfo.COUNT_Nick by TestNum.
	 */
	public String getTestNumLabel()
	{
		return 0==TestNum?"":SystemInfo.COUNT_Nick.get(TestNum);
	}

	public String getJob()
	{
		return Job==null?"":Job;
	}

	public int getIsEmailVerify()
	{
		return IsEmailVerify;
	}

	public int getIsPhoneVerify()
	{
		return IsPhoneVerify;
	}

	public void setID(String iD)
	{
		ID = iD;
	}

	public void setUser_Name(String user_Name)
	{
		User_Name = user_Name;
	}

	public void setAccount(String account)
	{
		Account = account;
	}

	public void setMobile(String mobile)
	{
		Mobile = mobile;
	}

	public void setLogon_Number(int logon_Number)
	{
		Logon_Number = logon_Number;
	}
	
	public void setDownload(int donwload)
	{
		this.donwload = donwload;
	}

	public void setRegister_Date(String register_Date)
	{
		Register_Date = register_Date;
	}

	public void setLogon_Date(String logon_Date)
	{
		Logon_Date = logon_Date;
	}

	public void setPay(int pay)
	{
		Pay = pay;
	}

	public void setPay_Data(String pay_Data)
	{
		Pay_Data = pay_Data;
	}

	public void setFlag(int flag)
	{
		Flag = flag;
	}

	public void setBackup_Database_Data(String backup_Database_Data)
	{
		Backup_Database_Data = backup_Database_Data;
	}

	public void setBinding_Device_Number(int binding_Device_Number)
	{
		Binding_Device_Number = binding_Device_Number;
	}

	public void setUPass(String uPass)
	{
		UPass = uPass;
	}

	public void setUPhoto(String uPhoto)
	{
		UPhoto = uPhoto;
	}

	public void setCheckPaymentID(int checkPaymentID)
	{
		CheckPaymentID = checkPaymentID;
	}

	public void setDeviceId(String deviceId)
	{
		DeviceId = deviceId;
	}

	public void setIsLocked(int isLocked)
	{
		IsLocked = isLocked;
	}

	public void setLimitDeviceNum(int limitDeviceNum)
	{
		LimitDeviceNum = limitDeviceNum;
	}

	public void setLoginDeviceNum(int loginDeviceNum)
	{
		LoginDeviceNum = loginDeviceNum;
	}

	public void setMeNo(String meNo)
	{
		MeNo = meNo;
	}

	public void setSex(int sex)
	{
		Sex = sex;
	}

	public void setTestTime(String testTime)
	{
		TestTime = testTime;
	}

	public void setTestAddress(int testAddress)
	{
		TestAddress = testAddress;
	}

	public void setTestNum(int testNum)
	{
		TestNum = testNum;
	}

	public void setJob(String job)
	{
		Job = job;
	}

	public void setIsEmailVerify(int isEmailVerify)
	{
		IsEmailVerify = isEmailVerify;
	}

	public void setIsPhoneVerify(int isPhoneVerify)
	{
		IsPhoneVerify = isPhoneVerify;
	}

	/**
	 * The key must match the one initUser reads, and each call overwrites the single stored user.
	 */
	public static void save(Users user, Context context)
	{
		FileUtil.saveDataToLocal(context, "User_Info", user);
	}

	/**
	 * Casts whatever FileUtil returns for "User_Info" to Users, so a value of another type stored
	 * under that key fails with ClassCastException.
	 */
	public static Users initUser(Context context)
	{
		return (Users) FileUtil.loadDataFromLocal(context, "User_Info");
	}

	/**
	 * Instance shortcut used by copy; it passes this object to the static save.
	 */
	public void save(Context context)
	{
		save(this, context);
	}
}
