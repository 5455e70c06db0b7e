/*
 * Holds just a circle's integer id, read and written through a getter and a setter.
 */
package com.zalmeren.eClass.bean.circle;

public class CircleList {
    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
