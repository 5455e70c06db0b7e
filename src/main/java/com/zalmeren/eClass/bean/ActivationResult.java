/*
 * Mutable bean for an activation response's item type, name and return type. The two ints default
 * to 0 and the name to null when unset.
 */
package com.zalmeren.eClass.bean;

public class ActivationResult {
    private int itemType;
    private String name;
    private int returnType;

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getReturnType() {
        return returnType;
    }

    public void setReturnType(int returnType) {
        this.returnType = returnType;
    }
}
