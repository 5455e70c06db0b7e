/*
 * Mutable bean describing a circle class entry: an id, a name, an isGoods integer flag and a
 * topIndex, exposed through getter and setter pairs without checks.
 */
package com.zalmeren.eClass.bean;

public class CircleClassInfo {
    private int id;
    private int isGoods;
    private String name;
    private int topIndex;

    public int getId() {
        return id;
    }

    public int getIsGoods() {
        return isGoods;
    }

    public String getName() {
        return name;
    }

    public int getTopIndex() {
        return topIndex;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIsGoods(int isGoods) {
        this.isGoods = isGoods;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTopIndex(int topIndex) {
        this.topIndex = topIndex;
    }
}
