/*
 * Holds an icon string, an int id and a name for one circle, with no checks in any setter.
 */
package com.zalmeren.eClass.bean;

public class CircleInfo {
    private String icon;
    private int id;
    private String name;

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
