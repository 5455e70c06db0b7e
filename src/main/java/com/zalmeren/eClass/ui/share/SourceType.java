package com.zalmeren.eClass.ui.share;

/**
 * A category of shared sources; each one is a tab of the circle's share screen.
 */
public class SourceType {
    private int id;
    private String typeName;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }
}
