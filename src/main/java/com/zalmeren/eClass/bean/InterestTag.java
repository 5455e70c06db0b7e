/*
 * Carries an id, a name and a choose flag, and is Serializable so it can be written out by Java
 * serialization.
 */
package com.zalmeren.eClass.bean;

import java.io.Serializable;

public class InterestTag implements Serializable {
    private int id;
    private String name;
    private boolean choose;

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

    public boolean isChoose() {
        return choose;
    }

    public void setChoose(boolean choose) {
        this.choose = choose;
    }

    /**
     * Writes the same choose field as setChoose, so the two setters are interchangeable.
     */
    public void setIsChoose(boolean isChoose) {
        this.choose = isChoose;
    }
}
