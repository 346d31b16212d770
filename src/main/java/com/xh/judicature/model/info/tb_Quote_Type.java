/*
 * Extends J_tb_Quote_Type_ID with a TBName string and an int J_Section_Type_ID.
 */
package com.xh.judicature.model.info;

import com.xh.judicature.model.bbs.J_tb_Quote_Type_ID;

public class tb_Quote_Type extends J_tb_Quote_Type_ID {

    /**
     * Shares its name with the J_Section_Type_ID class but holds only a number, whereas BBSModel's
     * field of this name holds the whole object.
     */
    private int J_Section_Type_ID;

    private String TBName;


    public String getTBName() {
        return TBName;
    }

    public int getJ_Section_Type_ID() {
        return J_Section_Type_ID;
    }

    public void setTBName(String TBName) {
        this.TBName = TBName;
    }

    public void setJ_Section_Type_ID(int j_Section_Type_ID) {
        J_Section_Type_ID = j_Section_Type_ID;
    }
}
