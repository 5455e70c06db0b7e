/*
 * Holds five payment fields (account, state, time, number and bank type) as strings with plain
 * accessors. payTime is a string too, so parsing a time or comparing states is left to the caller,
 * and every field is null until set.
 */
package com.zalmeren.eClass.bean;

public class WxPayResult {

    /**
     * payAccout : string
     * payState : string
     * payTime : string
     * payNumber : string
     * bankType : string
     */

    private String payAccout;
    private String payState;
    private String payTime;
    private String payNumber;
    private String bankType;

    public String getBankType() {
        return bankType;
    }

    public String getPayAccout() {
        return payAccout;
    }

    public String getPayNumber() {
        return payNumber;
    }

    public String getPayState() {
        return payState;
    }

    public String getPayTime() {
        return payTime;
    }

    public void setBankType(String bankType) {
        this.bankType = bankType;
    }

    public void setPayAccout(String payAccout) {
        this.payAccout = payAccout;
    }

    public void setPayNumber(String payNumber) {
        this.payNumber = payNumber;
    }

    public void setPayState(String payState) {
        this.payState = payState;
    }

    public void setPayTime(String payTime) {
        this.payTime = payTime;
    }
}
