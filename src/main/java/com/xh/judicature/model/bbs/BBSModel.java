/*
 * Serializable bean for one forum post: author, title, body, quote settings, thread links, floor,
 * timestamps, status codes, counters and per-viewer flags. Every accessor reads or writes its
 * field directly with no checks. The four nested objects are held by reference, and each of them
 * implements Serializable, so a whole post can be serialized along with them. BBSReplay extends
 * this class for replies.
 */
package com.xh.judicature.model.bbs;

import java.io.Serializable;

public class BBSModel implements Serializable{

    /**
     * Author object. Its getUser_Name falls back to the certificate number MeNo when the stored
     * name is null or empty.
     */
    private J_tbUser_ID J_tbUser_ID; //发贴用户ID

    private int ID;

    private String BBsTitle; //标题

    private String BBsContent; //主题内容

    private J_tb_BBsContent_Type_ID J_tb_BBsContent_Type_ID;

    /**
     * Quote record held by reference. Its own QuoteTitle is separate from this class's QuoteTitle
     * field, and no setter copies one into the other.
     */
    private J_tb_Quote_Type_ID J_tb_Quote_Type_ID;

    private int QuoteID; //引用帖子ID

    /**
     * QuoteTxtStart and QuoteTxtLen together mark the quoted span, and nothing here checks them
     * against the quoted text. With start 10 and length 5, the span ends before offset 15, so the
     * caller must make sure the text is that long.
     */
    private int QuoteTxtStart; //从帖子的第几个字开始

    private int QuoteTxtLen; //截取帖子多少个字符

    /**
     * FatherID and UpID, like every int field here, read 0 until they are set, so a stored 0
     * cannot be told apart from a value that was never set.
     */
    private int FatherID; //父贴

    private int UpID; //上贴

    private J_Section_Type_ID J_Section_Type_ID; //版面

    private int Floor; //楼层

    /**
     * CreateDT, DeleteDT and ReplayDT are plain strings that are neither parsed nor
     * format-checked. Sorting them as strings gives time order only if the source writes one fixed
     * sortable layout.
     */
    private String CreateDT; //创建时间

    private String DeleteDT;

    private int States;

    private int Available;

    private int GoodNum; //关联点赞数

    private int ReplayNum; //关联回复数

    private int AttentionNum; //关联关注数

    /**
     * isGood, isReplay and isAttention are ints read through getIsGood and similar methods. Bean
     * introspection therefore sees int properties named isGood and so on, not boolean is-getters.
     */
    private int isGood;

    private int isReplay;

    private int isAttention;

    private int IsTop;

    private String QuoteTitle;

    private String ReplayDT;

    public J_tbUser_ID getJ_tbUser_ID() {
        return J_tbUser_ID;
    }

    public int getID() {
        return ID;
    }

    public String getBBsTitle() {
        return BBsTitle;
    }

    public String getBBsContent() {
        return BBsContent;
    }

    public J_tb_BBsContent_Type_ID getJ_tb_BBsContent_Type_ID() {
        return J_tb_BBsContent_Type_ID;
    }

    public J_tb_Quote_Type_ID getJ_tb_Quote_Type_ID() {
        return J_tb_Quote_Type_ID;
    }

    public int getQuoteID() {
        return QuoteID;
    }

    public int getQuoteTxtStart() {
        return QuoteTxtStart;
    }

    public int getQuoteTxtLen() {
        return QuoteTxtLen;
    }

    public int getFatherID() {
        return FatherID;
    }

    public int getUpID() {
        return UpID;
    }

    public J_Section_Type_ID getJ_Section_Type_ID() {
        return J_Section_Type_ID;
    }

    public int getFloor() {
        return Floor;
    }

    public String getCreateDT() {
        return CreateDT;
    }

    public String getDeleteDT() {
        return DeleteDT;
    }

    public int getStates() {
        return States;
    }

    public int getAvailable() {
        return Available;
    }

    public int getGoodNum() {
        return GoodNum;
    }

    public int getReplayNum() {
        return ReplayNum;
    }

    public int getAttentionNum() {
        return AttentionNum;
    }

    public int getIsGood() {
        return isGood;
    }

    public int getIsReplay() {
        return isReplay;
    }

    public int getIsAttention() {
        return isAttention;
    }

    public String getQuoteTitle() {
        return QuoteTitle;
    }

    public String getReplayDT() {
        return ReplayDT;
    }

    public int getIsTop() {
        return IsTop;
    }

    /**
     * The bare J_tbUser_ID on the left of the assignment refers to the field, because in an
     * expression a variable name takes precedence over a class of the same name.
     */
    public void setJ_tbUser_ID(com.xh.judicature.model.bbs.J_tbUser_ID j_tbUser_ID) {
        J_tbUser_ID = j_tbUser_ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public void setBBsTitle(String BBsTitle) {
        this.BBsTitle = BBsTitle;
    }

    public void setBBsContent(String BBsContent) {
        this.BBsContent = BBsContent;
    }

    public void setJ_tb_BBsContent_Type_ID(com.xh.judicature.model.bbs.J_tb_BBsContent_Type_ID j_tb_BBsContent_Type_ID) {
        J_tb_BBsContent_Type_ID = j_tb_BBsContent_Type_ID;
    }

    public void setJ_tb_Quote_Type_ID(com.xh.judicature.model.bbs.J_tb_Quote_Type_ID j_tb_Quote_Type_ID) {
        J_tb_Quote_Type_ID = j_tb_Quote_Type_ID;
    }

    public void setQuoteID(int quoteID) {
        QuoteID = quoteID;
    }

    public void setQuoteTxtStart(int quoteTxtStart) {
        QuoteTxtStart = quoteTxtStart;
    }

    public void setQuoteTxtLen(int quoteTxtLen) {
        QuoteTxtLen = quoteTxtLen;
    }

    public void setFatherID(int fatherID) {
        FatherID = fatherID;
    }

    public void setUpID(int upID) {
        UpID = upID;
    }

    public void setJ_Section_Type_ID(com.xh.judicature.model.bbs.J_Section_Type_ID j_Section_Type_ID) {
        J_Section_Type_ID = j_Section_Type_ID;
    }

    public void setFloor(int floor) {
        Floor = floor;
    }

    public void setCreateDT(String createDT) {
        CreateDT = createDT;
    }

    public void setDeleteDT(String deleteDT) {
        DeleteDT = deleteDT;
    }

    public void setStates(int states) {
        States = states;
    }

    public void setAvailable(int available) {
        Available = available;
    }

    public void setGoodNum(int goodNum) {
        GoodNum = goodNum;
    }

    public void setReplayNum(int replayNum) {
        ReplayNum = replayNum;
    }

    public void setAttentionNum(int attentionNum) {
        AttentionNum = attentionNum;
    }

    public void setIsGood(int isGood) {
        this.isGood = isGood;
    }

    public void setIsReplay(int isReplay) {
        this.isReplay = isReplay;
    }

    public void setIsAttention(int isAttention) {
        this.isAttention = isAttention;
    }

    public void setQuoteTitle(String quoteTitle) {
        QuoteTitle = quoteTitle;
    }

    public void setReplayDT(String replayDT) {
        ReplayDT = replayDT;
    }

    public void setIsTop(int isTop) {
        IsTop = isTop;
    }
}
