/*
 * Serializable bean pairing a content-type ID with its TypeName. BBSModel keeps one per post by
 * reference.
 */
package com.xh.judicature.model.bbs;

import java.io.Serializable;

public class J_tb_BBsContent_Type_ID implements Serializable {

    private int ID;

    private String TypeName;

    public int getID() {
        return ID;
    }

    public String getTypeName() {
        return TypeName;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public void setTypeName(String typeName) {
        TypeName = typeName;
    }
}
