/*
 * Adds an int newnum count to J_Section_Type_ID; it reads 0 until set.
 */
package com.xh.judicature.model.bbs;

public class J_Section_Update extends J_Section_Type_ID {

    private int newnum;

    public int getNewnum() {
        return newnum;
    }

    public void setNewnum(int newnum) {
        this.newnum = newnum;
    }
}
