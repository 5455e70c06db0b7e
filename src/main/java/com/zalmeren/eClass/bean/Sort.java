/*
 * Holds a sort entry as an int id, an image string and a name, which stay 0, null and null until
 * set.
 */
package com.zalmeren.eClass.bean;

public class Sort {
    private int id;
    private String img;
    private String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
