/*
 * Holds a list of joined circle entries and a total count. Both the outer class and its nested
 * SimpleCircle implement Serializable, so the whole object and its list elements can be written by
 * Java serialization.
 */
package com.zalmeren.eClass.bean;

import java.io.Serializable;
import java.util.List;

public class MyJoinedCircles implements Serializable {
    private List<MyJoinedCircles.SimpleCircle> circleList;
    /**
     * total is set on its own; nothing here keeps it equal to circleList.size().
     */
    private int total;

    public List<MyJoinedCircles.SimpleCircle> getCircleList() {
        return circleList;
    }

    public void setCircleList(List<MyJoinedCircles.SimpleCircle> circleList) {
        this.circleList = circleList;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    /**
     * Must stay Serializable: default serialization writes each list element, and a
     * non-Serializable element would throw NotSerializableException.
     */
    public static class SimpleCircle implements Serializable {
        private int circleId;
        private int creator;
        private String icon;
        private int joinType;
        private String name;

        public int getCircleId() {
            return circleId;
        }

        public void setCircleId(int circleId) {
            this.circleId = circleId;
        }

        public int getCreator() {
            return creator;
        }

        public void setCreator(int creator) {
            this.creator = creator;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public int getJoinType() {
            return joinType;
        }

        public void setJoinType(int joinType) {
            this.joinType = joinType;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
