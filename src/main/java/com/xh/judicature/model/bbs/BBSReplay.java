/*
 * Adds two independent strings, atuser and atnickname, to every BBSModel field. Nothing here keeps
 * them consistent with each other or with the inherited author.
 */
package com.xh.judicature.model.bbs;

/**
 * 回复bean
 */
public class BBSReplay extends BBSModel {


    private String atuser;

    private String atnickname;

    public String getAtuser() {
        return atuser;
    }

    public String getAtnickname() {
        return atnickname;
    }

    public void setAtuser(String atuser) {
        this.atuser = atuser;
    }

    public void setAtnickname(String atnickname) {
        this.atnickname = atnickname;
    }
}
