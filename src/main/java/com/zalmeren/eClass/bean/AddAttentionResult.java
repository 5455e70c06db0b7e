/*
 * Carries a single int type that stays 0 until set.
 */
package com.zalmeren.eClass.bean;

public class AddAttentionResult {
    private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
