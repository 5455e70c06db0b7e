/*
 * Pairs a source id with a page number as two ints, both 0 until set; sourcepage is kept
 * independently of sourceid.
 */
package com.zalmeren.eClass.bean;

public class SelectSourceBean {
    private int sourceid;
    private int sourcepage;

    public int getSourceid() {
        return sourceid;
    }

    public void setSourceid(int sourceid) {
        this.sourceid = sourceid;
    }

    public int getSourcepage() {
        return sourcepage;
    }

    public void setSourcepage(int sourcepage) {
        this.sourcepage = sourcepage;
    }
}
