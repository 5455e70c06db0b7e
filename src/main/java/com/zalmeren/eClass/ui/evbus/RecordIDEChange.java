/*
 * Holds one message string, fixed at construction since no setter exists.
 */
package com.zalmeren.eClass.ui.evbus;

public class RecordIDEChange {
    private String msg;

    public RecordIDEChange(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }

}
