/*
 * Serializable bean for a quote record: ID, QuoteTitle and QuoteContent, each with plain
 * accessors. BBSModel holds one per post, and tb_Quote_Type extends it.
 */
package com.xh.judicature.model.bbs;

import java.io.Serializable;

public class J_tb_Quote_Type_ID implements Serializable {

    private int ID;
    /**
     * Independent of BBSModel's own QuoteTitle field; setting one does not change the other.
     */
    private String QuoteTitle;
    private String QuoteContent; //引用内容

    public int getID() {
        return ID;
    }

    public String getQuoteTitle() {
        return QuoteTitle;
    }

    public String getQuoteContent() {
        return QuoteContent;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public void setQuoteTitle(String quoteTitle) {
        QuoteTitle = quoteTitle;
    }

    public void setQuoteContent(String quoteContent) {
        QuoteContent = quoteContent;
    }
}
