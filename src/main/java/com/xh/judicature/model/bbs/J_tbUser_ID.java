/*
 * Serializable user bean carried by each post as its author. It holds identity, contact details,
 * points, avatar, certificate number, exam details, job and verification flags. Every accessor
 * returns or stores its field unchanged except getUser_Name, which substitutes MeNo for an empty
 * name.
 */
package com.xh.judicature.model.bbs;

import android.text.TextUtils;

import java.io.Serializable;

//tb_Judicial_User
public class J_tbUser_ID implements Serializable {

    /**
     * 用户ID
     */
    private String ID;

    /**
     * 姓名
     */
    private String User_Name;

    /**
     * 账号名称
     */
    private String Account;

    /**
     * 电话
     */
    private String Mobile;

    /**
     * 用户积分
     */
    private int Pay;

    /**
     * 头像
     */
    private String UPhoto;

    /**
     * 资格证书号
     */
    private String MeNo;

    /**
     * 用户性别  0:女 ，1：男
     */
    private int Sex;


    //参加考试时间
    private String TestTime;

    //考试地点
    private int TestAddress;

    //考试人数
    private int TestNum;

    //用户职业
    private String Job;

    private int IsEmailVerify; //0--其他    1--邮箱认证   2--邀请用户     3--官方验证  4--金名片用户

    private int IsPhoneVerify; //0---未通过电话验证  1--通过电话验证

    /**
     * The isvip field is declared below this accessor, which Java allows, since a method may use a
     * field declared later in the class.
     */
    public int getIsvip() {
        return isvip;
    }

    public void setIsvip(int isvip) {
        this.isvip = isvip;
    }

    //vip用户标识符
    private int isvip;

    public String getID() {
        return ID;
    }

    public String getUser_Name() {
        // TextUtils.isEmpty is true for null or a zero-length string, so a null User_Name returns
        // MeNo, and if MeNo is also null the result is null. A name made only of spaces is not
        // empty and is returned as it is. Because this getter is not the raw field, reading a name
        // and writing it back through setUser_Name can store MeNo as the name.
        return TextUtils.isEmpty(User_Name)?MeNo:User_Name;
    }

    public String getAccount() {
        return Account;
    }

    public String getMobile() {
        return Mobile;
    }

    public int getPay() {
        return Pay;
    }

    public String getUPhoto() {
        return UPhoto;
    }

    public String getMeNo() {
        return MeNo;
    }

    public int getSex() {
        return Sex;
    }

    public String getTestTime() {
        return TestTime;
    }

    public int getTestAddress() {
        return TestAddress;
    }

    public int getTestNum() {
        return TestNum;
    }

    public String getJob() {
        return Job;
    }

    public int getIsEmailVerify() {
        return IsEmailVerify;
    }

    public int getIsPhoneVerify() {
        return IsPhoneVerify;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    /**
     * Stores the raw value; getUser_Name may still return MeNo if this value is empty.
     */
    public void setUser_Name(String user_Name) {
        this.User_Name = user_Name;
    }

    public void setAccount(String account) {
        this.Account = account;
    }

    public void setMobile(String mobile) {
        this.Mobile = mobile;
    }

    public void setPay(int pay) {
        this.Pay = pay;
    }

    public void setUPhoto(String UPhoto) {
        this.UPhoto = UPhoto;
    }

    public void setMeNo(String meNo) {
        this.MeNo = meNo;
    }

    public void setSex(int sex) {
        this.Sex = sex;
    }

    public void setTestTime(String testTime) {
        this.TestTime = testTime;
    }

    public void setTestAddress(int testAddress) {
        this.TestAddress = testAddress;
    }

    public void setTestNum(int testNum) {
        this.TestNum = testNum;
    }

    public void setJob(String job) {
        this.Job = job;
    }

    public void setIsEmailVerify(int isEmailVerify) {
        this.IsEmailVerify = isEmailVerify;
    }

    public void setIsPhoneVerify(int isPhoneVerify) {
        this.IsPhoneVerify = isPhoneVerify;
    }
}
