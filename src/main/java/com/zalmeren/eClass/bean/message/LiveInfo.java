/*
 * Carries the data for one live session as nested mutable holders. The top level keeps flags, an
 * order string, a circle list and two nested objects: ExampleBean, with the session's fields and
 * its RoomBean, and LectureforLiveBean, with text fields. Every accessor reads or assigns a field
 * directly without validation or copying, so lists and nested objects are shared by reference with
 * whoever set them. Only ExampleBean.room and RoomBean's String and int fields have initial
 * values, so those getters return non-null until a caller stores null.
 */
package com.zalmeren.eClass.bean.message;

import com.zalmeren.eClass.bean.RecordInfoResult;

import java.util.List;

public class LiveInfo {

    /**
     * example and lectureforLive start null, so a LiveInfo whose setters were never called returns
     * null from getExample and getLectureforLive. Code reaching example.getRoom() must check
     * example first.
     */
    private ExampleBean example;
    private boolean flag;
    private LectureforLiveBean lectureforLive;
    /**
     * This teacherExist is separate from RoomBean.teacherExist. Setting one does not update the
     * other, so both must be set wherever both are read.
     */
    private boolean teacherExist;
    private String orderBody;
    /**
     * flag and favoriteflag start false and change only through their setters; nothing here ties
     * them to each other or to teacherExist.
     */
    private boolean favoriteflag;
    /**
     * circleList reuses the element type nested in RecordInfoResult, so both classes share one
     * CircleListBean shape. It starts null rather than empty, so a loop over getCircleList() needs
     * a null check.
     */
    private List<RecordInfoResult.CircleListBean> circleList;

    public List<RecordInfoResult.CircleListBean> getCircleList() {
        return circleList;
    }

    public ExampleBean getExample() {
        return example;
    }

    public LectureforLiveBean getLectureforLive() {
        return lectureforLive;
    }

    /**
     * orderBody starts null and is returned exactly as last set.
     */
    public String getOrderBody() {
        return orderBody;
    }

    public boolean isFavoriteflag() {
        return favoriteflag;
    }

    public boolean isFlag() {
        return flag;
    }

    public boolean isTeacherExist() {
        return teacherExist;
    }

    /**
     * Stores the caller's list reference itself. Later changes to that list are seen through
     * getCircleList, and changes made through the returned list reach the caller's list.
     */
    public void setCircleList(List<RecordInfoResult.CircleListBean> circleList) {
        this.circleList = circleList;
    }

    /**
     * Keeps the given ExampleBean by reference, so later edits to it through either holder are
     * visible through both.
     */
    public void setExample(ExampleBean example) {
        this.example = example;
    }

    public void setFavoriteflag(boolean favoriteflag) {
        this.favoriteflag = favoriteflag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public void setLectureforLive(LectureforLiveBean lectureforLive) {
        this.lectureforLive = lectureforLive;
    }

    public void setOrderBody(String orderBody) {
        this.orderBody = orderBody;
    }

    public void setTeacherExist(boolean teacherExist) {
        this.teacherExist = teacherExist;
    }

    /**
     * Holds the session fields that LiveInfo exposes through getExample. Being a static nested
     * class, it can be created without a LiveInfo and moved between LiveInfo instances.
     */
    public static class ExampleBean {

        private String comment;
        /**
         * endTime, startTime and restTime are longs held as given. None is computed from the
         * others here, so restTime is not kept in step with the two times.
         */
        private long endTime;
        private int eventId;
        private int eventType;
        /**
         * The address strings externalLivingUrl, hlsinurl, httpinurl, outurl and rtmpinurl are
         * stored exactly as given, with no format check, and start null.
         */
        private String externalLivingUrl;
        private boolean forbidChat;
        /**
         * goodsId and joinNum are longs while the other counts, such as memberNum and nowNum, are
         * ints. Values from one group must fit the other's range before being moved across.
         */
        private long goodsId;
        private String goodsInfo;
        private String hlsinurl;
        private String httpinurl;
        private boolean isTrade;
        private int joinFlag;
        private long joinNum;
        private int lectureId;
        private int likeFlag;
        private int liveId;
        private int liveStyle;
        private int memberNum;
        private int nowNum;
        private String outurl;
        private int praisepoint;
        private int publicFlag;
        private long restTime;
        /**
         * room is created eagerly, so getRoom() returns a RoomBean with empty-string ids and zero
         * sizes even when no room data was set. It is null only after setRoom(null).
         */
        private RoomBean room = new RoomBean();
        private String rtmpinurl;
        private int searchFlag;
        private int signUpFlag;
        private int sourceId;
        private int sourcepage;
        private long startTime;
        /**
         * state keeps any int it is given; no range is enforced here.
         */
        private int state;
        private int userId;
        private String imToken;
        private int liveIndex;
        private String qqIMId;
        /**
         * oldPrice, price and promotionPrice are independent doubles. No rule here keeps
         * promotionPrice below price or chooses which one applies.
         */
        private double oldPrice;
        private double price;
        private double promotionPrice;
        /**
         * roomId is a String kept apart from room.getId(). Setting one leaves the other unchanged,
         * so the two can disagree.
         */
        private String roomId;

        public int getLiveIndex() {
            return liveIndex;
        }

        public void setLiveIndex(int liveIndex) {
            this.liveIndex = liveIndex;
        }

        public String getComment() {
            return comment;
        }

        public long getEndTime() {
            return endTime;
        }

        public int getEventId() {
            return eventId;
        }

        public int getEventType() {
            return eventType;
        }

        public String getExternalLivingUrl() {
            return externalLivingUrl;
        }

        public long getGoodsId() {
            return goodsId;
        }

        public String getGoodsInfo() {
            return goodsInfo;
        }

        public String getHlsinurl() {
            return hlsinurl;
        }

        public String getHttpinurl() {
            return httpinurl;
        }

        public String getImToken() {
            return imToken;
        }

        /**
         * The boolean field isTrade is read and written through getIsTrade and setIsTrade. The
         * setter's parameter is named trade but stores the same boolean into isTrade.
         */
        public boolean getIsTrade() {
            return isTrade;
        }

        public int getJoinFlag() {
            return joinFlag;
        }

        public long getJoinNum() {
            return joinNum;
        }

        public int getLectureId() {
            return lectureId;
        }

        public int getLikeFlag() {
            return likeFlag;
        }

        public int getLiveId() {
            return liveId;
        }

        public int getLiveStyle() {
            return liveStyle;
        }

        public int getMemberNum() {
            return memberNum;
        }

        public int getNowNum() {
            return nowNum;
        }

        public double getOldPrice() {
            return oldPrice;
        }

        public String getOuturl() {
            return outurl;
        }

        public int getPraisepoint() {
            return praisepoint;
        }

        public double getPrice() {
            return price;
        }

        public double getPromotionPrice() {
            return promotionPrice;
        }

        public int getPublicFlag() {
            return publicFlag;
        }

        public String getQqIMId() {
            return qqIMId;
        }

        public long getRestTime() {
            return restTime;
        }

        /**
         * Returns the held RoomBean itself, not a copy, so setters called on the result change
         * this ExampleBean's room.
         */
        public RoomBean getRoom() {
            return room;
        }

        public String getRoomId() {
            return roomId;
        }

        public String getRtmpinurl() {
            return rtmpinurl;
        }

        public int getSearchFlag() {
            return searchFlag;
        }

        public int getSignUpFlag() {
            return signUpFlag;
        }

        public int getSourceId() {
            return sourceId;
        }

        public int getSourcepage() {
            return sourcepage;
        }

        public long getStartTime() {
            return startTime;
        }

        public int getState() {
            return state;
        }

        public int getUserId() {
            return userId;
        }

        public boolean isForbidChat() {
            return forbidChat;
        }

        public void setComment(String comment) {
            this.comment = comment;
        }

        public void setEndTime(long endTime) {
            this.endTime = endTime;
        }

        public void setEventId(int eventId) {
            this.eventId = eventId;
        }

        public void setEventType(int eventType) {
            this.eventType = eventType;
        }

        public void setExternalLivingUrl(String externalLivingUrl) {
            this.externalLivingUrl = externalLivingUrl;
        }

        public void setForbidChat(boolean forbidChat) {
            this.forbidChat = forbidChat;
        }

        public void setGoodsId(long goodsId) {
            this.goodsId = goodsId;
        }

        public void setGoodsInfo(String goodsInfo) {
            this.goodsInfo = goodsInfo;
        }

        public void setHlsinurl(String hlsinurl) {
            this.hlsinurl = hlsinurl;
        }

        public void setHttpinurl(String httpinurl) {
            this.httpinurl = httpinurl;
        }

        public void setImToken(String imToken) {
            this.imToken = imToken;
        }

        public void setIsTrade(boolean trade) {
            this.isTrade = trade;
        }

        public void setJoinFlag(int joinFlag) {
            this.joinFlag = joinFlag;
        }

        public void setJoinNum(long joinNum) {
            this.joinNum = joinNum;
        }

        public void setLectureId(int lectureId) {
            this.lectureId = lectureId;
        }

        public void setLikeFlag(int likeFlag) {
            this.likeFlag = likeFlag;
        }

        public void setLiveId(int liveId) {
            this.liveId = liveId;
        }

        public void setLiveStyle(int liveStyle) {
            this.liveStyle = liveStyle;
        }

        public void setMemberNum(int memberNum) {
            this.memberNum = memberNum;
        }

        public void setNowNum(int nowNum) {
            this.nowNum = nowNum;
        }

        public void setOldPrice(double oldPrice) {
            this.oldPrice = oldPrice;
        }

        public void setOuturl(String outurl) {
            this.outurl = outurl;
        }

        public void setPraisepoint(int praisepoint) {
            this.praisepoint = praisepoint;
        }

        public void setPrice(double price) {
            this.price = price;
        }

        public void setPromotionPrice(double promotionPrice) {
            this.promotionPrice = promotionPrice;
        }

        public void setPublicFlag(int publicFlag) {
            this.publicFlag = publicFlag;
        }

        public void setQqIMId(String qqIMId) {
            this.qqIMId = qqIMId;
        }

        public void setRestTime(long restTime) {
            this.restTime = restTime;
        }

        /**
         * Replaces the eagerly created room. Passing null makes later getRoom() calls return null,
         * which the default otherwise rules out.
         */
        public void setRoom(RoomBean room) {
            this.room = room;
        }

        public void setRoomId(String roomId) {
            this.roomId = roomId;
        }

        public void setRtmpinurl(String rtmpinurl) {
            this.rtmpinurl = rtmpinurl;
        }

        public void setSearchFlag(int searchFlag) {
            this.searchFlag = searchFlag;
        }

        public void setSignUpFlag(int signUpFlag) {
            this.signUpFlag = signUpFlag;
        }

        public void setSourceId(int sourceId) {
            this.sourceId = sourceId;
        }

        public void setSourcepage(int sourcepage) {
            this.sourcepage = sourcepage;
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        public void setState(int state) {
            this.state = state;
        }

        public void setUserId(int userId) {
            this.userId = userId;
        }

        /**
         * RoomBean starts every String field as "" and every int as 0, so those getters return
         * non-null values until a setter stores null. teacherExist alone has no initializer and
         * starts false.
         */
        public static class RoomBean {
            private String desc = "";
            private String id = "";
            private String jid = "";
            /**
             * maxUserSize and userSize are stored independently; nothing here stops userSize from
             * exceeding maxUserSize.
             */
            private int maxUserSize = 0;
            private String name = "";
            /**
             * RoomBean.userId is a separate field from ExampleBean.userId, and no setter here
             * copies one into the other.
             */
            private int userId = 0;
            private int userSize = 0;

            private boolean teacherExist; // 直播间是否有讲师

            public String getDesc() {
                return desc;
            }

            public String getId() {
                return id;
            }

            public String getJid() {
                return jid;
            }

            public int getMaxUserSize() {
                return maxUserSize;
            }

            public String getName() {
                return name;
            }

            public int getUserId() {
                return userId;
            }

            public int getUserSize() {
                return userSize;
            }

            public boolean isTeacherExist() {
                return teacherExist;
            }

            /**
             * The setters store null as readily as any other value, replacing the "" default, so
             * after such a call the matching getter returns null.
             */
            public void setDesc(String desc) {
                this.desc = desc;
            }

            public void setId(String id) {
                this.id = id;
            }

            public void setJid(String jid) {
                this.jid = jid;
            }

            public void setMaxUserSize(int maxUserSize) {
                this.maxUserSize = maxUserSize;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setTeacherExist(boolean teacherExist) {
                this.teacherExist = teacherExist;
            }

            public void setUserId(int userId) {
                this.userId = userId;
            }

            public void setUserSize(int userSize) {
                this.userSize = userSize;
            }
        }

    }

    /**
     * Holds six fields, an int check flag and five text fields, all starting at 0 or null.
     * LiveInfo exposes it through getLectureforLive and does not create one by default.
     */
    public static class LectureforLiveBean {

        /**
         * identityCheckFlag keeps any int it is given; no set of allowed values is enforced here.
         */
        private int identityCheckFlag;
        private String introduce;
        private String jobname;
        private String tagname;
        private String username;
        private String workname;

        public int getIdentityCheckFlag() {
            return identityCheckFlag;
        }

        public String getIntroduce() {
            return introduce;
        }

        public String getJobname() {
            return jobname;
        }

        public String getTagname() {
            return tagname;
        }

        public String getUsername() {
            return username;
        }

        public String getWorkname() {
            return workname;
        }

        public void setIdentityCheckFlag(int identityCheckFlag) {
            this.identityCheckFlag = identityCheckFlag;
        }

        public void setIntroduce(String introduce) {
            this.introduce = introduce;
        }

        public void setJobname(String jobname) {
            this.jobname = jobname;
        }

        public void setTagname(String tagname) {
            this.tagname = tagname;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        /**
         * Like every setter in this class, assigns directly. No text field is trimmed, checked or
         * derived from another.
         */
        public void setWorkname(String workname) {
            this.workname = workname;
        }
    }
}
