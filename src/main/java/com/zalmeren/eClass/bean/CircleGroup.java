/*
 * Describes a three-level tree: a CircleGroup holds an id, a name and a list of
 * SecondLevelCirclesBean, and each of those holds its own id, name and list of ChildrenListBean
 * leaves. Each level is reached only through the list getter of the level above, and any of these
 * lists may be null until its setter runs.
 */
package com.zalmeren.eClass.bean;

import java.util.List;

public class CircleGroup {
    private int id;
    private String name;
    /**
     * Kept by reference, so the caller's list and this field are one object.
     */
    private List<SecondLevelCirclesBean> secondLevelCircles;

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

    public List<SecondLevelCirclesBean> getSecondLevelCircles() {
        return secondLevelCircles;
    }

    public void setSecondLevelCircles(List<SecondLevelCirclesBean> secondLevelCircles) {
        this.secondLevelCircles = secondLevelCircles;
    }

    public static class SecondLevelCirclesBean {
        /**
         * The qualified name CircleGroup.SecondLevelCirclesBean.ChildrenListBean refers to the
         * same nested class declared below.
         */
        private List<CircleGroup.SecondLevelCirclesBean.ChildrenListBean> childrenList;
        private int id;
        private String name;

        public List<CircleGroup.SecondLevelCirclesBean.ChildrenListBean> getChildrenList() {
            return childrenList;
        }

        public void setChildrenList(List<CircleGroup.SecondLevelCirclesBean.ChildrenListBean> childrenList) {
            this.childrenList = childrenList;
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

        /**
         * Leaf level of the tree: it has no list of its own.
         */
        public static class ChildrenListBean {
            private int id;
            private String name;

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
    }
}
