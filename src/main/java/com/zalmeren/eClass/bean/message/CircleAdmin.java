/*
 * Holds a circle administrator's id, icon and name as a plain bean; each field keeps its default
 * (0 or null) until its setter is called.
 */
package com.zalmeren.eClass.bean.message;

public class CircleAdmin {
    private int id;
    private String icon;
    private String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
