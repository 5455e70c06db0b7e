/*
 * Groups three unrelated data shapes as static nested classes: Circle with background, icon, id
 * and name; Lecture, which holds a classify id, name and type plus a list of ClassifyListBean
 * entries; and Theme, with circle, cover, goods, price and type fields. The outer class has no
 * fields or methods of its own, so it is never needed as an instance; each nested class is created
 * and filled on its own through its setters.
 */
package com.zalmeren.eClass.bean;

import java.io.Serializable;
import java.util.List;

public class Find {

    /**
     * Circle has four independent fields; background and icon are plain strings with no format
     * check.
     */
    public static class Circle {
        private String background;
        private String icon;
        private int id;
        private String name;

        public String getBackground() {
            return background;
        }

        public void setBackground(String background) {
            this.background = background;
        }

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

    /**
     * Lecture itself is not Serializable, while its ClassifyListBean entries are, so entries can
     * be serialized one by one but a Lecture object as a whole cannot.
     */
    public static class Lecture {
        private int classifyId;
        /**
         * Null until setClassifyList runs; the getter returns the caller's list itself, so adding
         * to it changes what every holder of this Lecture sees.
         */
        private List<ClassifyListBean> classifyList;
        /**
         * classifyType is an int with no range check; any value set is returned unchanged.
         */
        private int classifyType;
        /**
         * The field is classifyname in lower case, giving getClassifyname and setClassifyname,
         * while classifyId and classifyType use camel case.
         */
        private String classifyname;

        public int getClassifyId() {
            return classifyId;
        }

        public void setClassifyId(int classifyId) {
            this.classifyId = classifyId;
        }

        public List<ClassifyListBean> getClassifyList() {
            return classifyList;
        }

        public void setClassifyList(List<ClassifyListBean> classifyList) {
            this.classifyList = classifyList;
        }

        public int getClassifyType() {
            return classifyType;
        }

        public void setClassifyType(int classifyType) {
            this.classifyType = classifyType;
        }

        public String getClassifyname() {
            return classifyname;
        }

        public void setClassifyname(String classifyname) {
            this.classifyname = classifyname;
        }

        /**
         * Implements Serializable and holds only primitives and strings, so default Java
         * serialization writes all of its fields.
         */
        public static class ClassifyListBean implements Serializable {
            /**
             * circleId is a long here but an int in Theme, and Circle's id is an int too, so
             * values copied from this class into those need a narrowing cast.
             */
            private long circleId;
            private String circleName;
            private int circleNum;
            private String coverurl;
            private String description;
            /**
             * goodsId is a long, matching Theme.goodsId, so it copies between the two without a
             * cast.
             */
            private long goodsId;
            /**
             * grade and price are doubles, so decimal amounts are stored in binary floating point;
             * 0.1 plus 0.2 gives 0.30000000000000004, so exact money sums need rounding or
             * BigDecimal.
             */
            private double grade;
            private String icon;
            private int id;
            /**
             * identityCheckFlag, publicFlag and searchFlag are ints rather than booleans; the
             * class passes any integer through, so callers compare against the values they expect.
             */
            private int identityCheckFlag;
            private String jobname;
            /**
             * liveId and liveStyle are ints that default to 0 when never set.
             */
            private int liveId;
            private int liveStyle;
            private String name;
            private double price;
            private int publicFlag;
            private int searchFlag;
            /**
             * starttime is a long with no unit or zone attached in this class.
             */
            private long starttime;
            private int state;
            /**
             * userId is an int, while circleId and goodsId in the same class are longs.
             */
            private int userId;
            private String username;
            /**
             * Defaults to false, so an entry whose teacherExist was never set reads the same as
             * one set to false.
             */
            private boolean teacherExist;

            public long getCircleId() {
                return circleId;
            }

            public void setCircleId(long circleId) {
                this.circleId = circleId;
            }

            public String getCircleName() {
                return circleName;
            }

            public void setCircleName(String circleName) {
                this.circleName = circleName;
            }

            public int getCircleNum() {
                return circleNum;
            }

            public void setCircleNum(int circleNum) {
                this.circleNum = circleNum;
            }

            public String getCoverurl() {
                return coverurl;
            }

            public void setCoverurl(String coverurl) {
                this.coverurl = coverurl;
            }

            public String getDescription() {
                return description;
            }

            public void setDescription(String description) {
                this.description = description;
            }

            public long getGoodsId() {
                return goodsId;
            }

            public void setGoodsId(long goodsId) {
                this.goodsId = goodsId;
            }

            public double getGrade() {
                return grade;
            }

            public void setGrade(double grade) {
                this.grade = grade;
            }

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

            public int getIdentityCheckFlag() {
                return identityCheckFlag;
            }

            public void setIdentityCheckFlag(int identityCheckFlag) {
                this.identityCheckFlag = identityCheckFlag;
            }

            public String getJobname() {
                return jobname;
            }

            public void setJobname(String jobname) {
                this.jobname = jobname;
            }

            public int getLiveId() {
                return liveId;
            }

            public void setLiveId(int liveId) {
                this.liveId = liveId;
            }

            public int getLiveStyle() {
                return liveStyle;
            }

            public void setLiveStyle(int liveStyle) {
                this.liveStyle = liveStyle;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public double getPrice() {
                return price;
            }

            public void setPrice(double price) {
                this.price = price;
            }

            public int getPublicFlag() {
                return publicFlag;
            }

            public void setPublicFlag(int publicFlag) {
                this.publicFlag = publicFlag;
            }

            public int getSearchFlag() {
                return searchFlag;
            }

            public void setSearchFlag(int searchFlag) {
                this.searchFlag = searchFlag;
            }

            public long getStarttime() {
                return starttime;
            }

            public void setStarttime(long starttime) {
                this.starttime = starttime;
            }

            public int getState() {
                return state;
            }

            public void setState(int state) {
                this.state = state;
            }

            public int getUserId() {
                return userId;
            }

            public void setUserId(int userId) {
                this.userId = userId;
            }

            public String getUsername() {
                return username;
            }

            public void setUsername(String username) {
                this.username = username;
            }

            public boolean isTeacherExist() {
                return teacherExist;
            }

            public void setTeacherExist(boolean teacherExist) {
                this.teacherExist = teacherExist;
            }
        }
    }

    /**
     * Theme is not Serializable, unlike Lecture.ClassifyListBean.
     */
    public static class Theme {
        private int circleId;
        private String circleName;
        private String coverImg;
        /**
         * exitFlag and searchFlag are ints; no value is checked, and 0 is both the default and a
         * possible set value.
         */
        private int exitFlag;
        private long goodsId;
        private String icon;
        private int id;
        /**
         * lectureNum is set on its own and is not derived from any list, since Theme holds none.
         */
        private int lectureNum;
        /**
         * price is a double, as in ClassifyListBean, with the same floating point rounding.
         */
        private double price;
        private int searchFlag;
        /**
         * themeType is an int passed through unchanged.
         */
        private int themeType;
        /**
         * title and coverImg are strings that stay null until set.
         */
        private String title;

        public int getCircleId() {
            return circleId;
        }

        public void setCircleId(int circleId) {
            this.circleId = circleId;
        }

        public String getCircleName() {
            return circleName;
        }

        public void setCircleName(String circleName) {
            this.circleName = circleName;
        }

        public String getCoverImg() {
            return coverImg;
        }

        public void setCoverImg(String coverImg) {
            this.coverImg = coverImg;
        }

        public int getExitFlag() {
            return exitFlag;
        }

        public void setExitFlag(int exitFlag) {
            this.exitFlag = exitFlag;
        }

        public long getGoodsId() {
            return goodsId;
        }

        public void setGoodsId(long goodsId) {
            this.goodsId = goodsId;
        }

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

        public int getLectureNum() {
            return lectureNum;
        }

        public void setLectureNum(int lectureNum) {
            this.lectureNum = lectureNum;
        }

        public double getPrice() {
            return price;
        }

        public void setPrice(double price) {
            this.price = price;
        }

        public int getSearchFlag() {
            return searchFlag;
        }

        public void setSearchFlag(int searchFlag) {
            this.searchFlag = searchFlag;
        }

        public int getThemeType() {
            return themeType;
        }

        public void setThemeType(int themeType) {
            this.themeType = themeType;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
