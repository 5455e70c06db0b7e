/*
 * Holds a goods id as a long, a state int and a delete flag through plain getters and setters; the
 * flag stays false until set.
 */
package com.zalmeren.eClass.bean;

public class LiveState {
    private long goodsId;
    private int state;
    private boolean isdelete;

    public long getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(long goodsId) {
        this.goodsId = goodsId;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public boolean isIsdelete() {
        return isdelete;
    }

    public void setIsdelete(boolean isdelete) {
        this.isdelete = isdelete;
    }
}
