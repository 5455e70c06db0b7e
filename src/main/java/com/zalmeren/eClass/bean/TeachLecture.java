/*
 * Describes a lecture with its teacher, enrollment, schedule and resource lists, and also maps it
 * to table tb_lecture_info through ORMLite. Only the eight fields marked with @DatabaseField
 * become columns; every other field lives in memory only and reads back as 0, false or null when a
 * row is loaded. The string constants give those columns one spelling that the annotations and any
 * query code share. userId is the id column, so the table holds at most one lecture per userId.
 */
package com.zalmeren.eClass.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

/**
 * ORMLite builds instances through the implicit no-arg constructor when it reads rows, so adding a
 * constructor with parameters also requires declaring a no-arg one.
 */
@DatabaseTable(tableName = "tb_lecture_info")
public class TeachLecture {

    /**
     * 数据库字段名称
     */
    public static final String USERID = "userId";
    /**
     * Each constant must equal the columnName on its field; changing a value renames the column,
     * and the new name no longer matches tables created under the old one.
     */
    public static final String NAME = "name";
    public static final String DESCRIPTION = "description";
    public static final String CLASSIFYID = "classifyId";
    /**
     * These two column names are all lower case while CLASSIFYID and COVERTEMP keep camel case, so
     * queries should use the constants rather than retyped names.
     */
    public static final String CLASSIFYNAME = "classifyname";
    public static final String TAGNAME = "tagname";
    public static final String COVERURL = "coverurl";
    public static final String COVERTEMP = "coverTemp";

    /**
     * id : 1
     * state : 0
     * coverurl : string
     * coverTemp : 0
     * description : string
     * userId : 0
     * isdisable : true
     * workname : 0
     * jobname : 0
     * officename : 0
     * useridentity : 0
     * userdescription : string
     * username : string
     * nownum : 0
     * joinnum : 0
     * result : 0
     * identityCheckFlag : 0
     * publishFlag : 0
     * teacherExist : true
     * classifyname : string
     * tagname : string
     * starttime : 0
     * endtime : 0
     * useridentityDes : string
     * extendSourceList : [{"name":"string","sourceurl":"string"}]
     * sourceList : [{"name":"string","sourceurl":"string"}]
     * checkFlag : 0
     * script : string
     * scriptSize : 0
     * publicFlag : 0
     * creatorId : 0
     * searchFlag : 0
     * praisepoint : 0
     */

    private int id;
    /**
     * id and state are not columns, so a lecture loaded from tb_lecture_info has id 0 and state 0
     * whatever the stored object held.
     */
    private int state;
    /**
     * coverurl and coverTemp are stored as columns, while state above and the teacher and
     * enrollment fields below are not.
     */
    @DatabaseField(columnName = COVERURL)
    private String coverurl;
    @DatabaseField(columnName = COVERTEMP)
    private int coverTemp;
    @DatabaseField(columnName = DESCRIPTION)
    private String description;
    /**
     * Marking userId as the id makes it the primary key, so a second lecture with the same userId
     * cannot exist as a separate row.
     */
    @DatabaseField(columnName = USERID, id = true)//javabean与表对象的关联属性
    private int userId;//javabean与表对象的关联属性
    private boolean isdisable;
    private String workname;
    private String jobname;
    private String officename;
    private String useridentity;
    private String userdescription;
    private String username;
    /**
     * nownum and joinnum are independent ints; nothing here keeps one at or below the other.
     */
    private int nownum;
    private int joinnum;
    private int result;
    private int identityCheckFlag;
    private int publishFlag;
    private boolean teacherExist;
    @DatabaseField(columnName = CLASSIFYNAME)
    private String classifyname;
    @DatabaseField(columnName = TAGNAME)
    private String tagname;
    /**
     * starttime, endtime and createtime are long and read 0 until set; no order between starttime
     * and endtime is enforced.
     */
    private long starttime;
    private long endtime;
    private String useridentityDes;
    private int checkFlag;
    private String script;
    private int scriptSize;
    private int publicFlag;
    private int creatorId;
    private int searchFlag;
    /**
     * name is a column even though it is declared among non-column fields; whether a field is
     * stored depends only on its annotation, not on its position.
     */
    @DatabaseField(columnName = NAME)
    private String name;
    private int praisepoint;
    @DatabaseField(columnName = CLASSIFYID)
    private int classifyId;
    /**
     * liveId is the only boxed number here, so it stays null until set, while every int field
     * reads 0.
     */
    private Integer liveId;
    private long createtime;
    private int liveStyle;
    /**
     * Its getter is isIsReturnLecture and its setter setIsReturnLecture, so bean-property tools
     * see a property named isReturnLecture.
     */
    private boolean isReturnLecture;
    /**
     * Both lists are null until set and are not columns; the setters store the caller's list
     * itself, so later changes to that list show through the getters.
     */
    private List<LectureSource> extendSourceList;
    private List<LectureSource> sourceList;


    public int getCheckFlag() {
        return checkFlag;
    }

    public int getClassifyId() {
        return classifyId;
    }

    public String getClassifyname() {
        return classifyname;
    }

    public int getCoverTemp() {
        return coverTemp;
    }

    public String getCoverurl() {
        return coverurl;
    }

    public long getCreatetime() {
        return createtime;
    }

    public int getCreatorId() {
        return creatorId;
    }

    public String getDescription() {
        return description;
    }

    public long getEndtime() {
        return endtime;
    }

    public List<LectureSource> getExtendSourceList() {
        return extendSourceList;
    }

    public int getId() {
        return id;
    }


    public int getIdentityCheckFlag() {
        return identityCheckFlag;
    }

    public String getJobname() {
        return jobname;
    }

    public int getJoinnum() {
        return joinnum;
    }


    public Integer getLiveId() {
        return liveId;
    }

    public int getLiveStyle() {
        return liveStyle;
    }

    public String getName() {
        return name;
    }

    public int getNownum() {
        return nownum;
    }

    public String getOfficename() {
        return officename;
    }

    public int getPraisepoint() {
        return praisepoint;
    }

    public int getPublicFlag() {
        return publicFlag;
    }

    public int getPublishFlag() {
        return publishFlag;
    }

    public int getResult() {
        return result;
    }

    public String getScript() {
        return script;
    }

    public int getScriptSize() {
        return scriptSize;
    }

    public int getSearchFlag() {
        return searchFlag;
    }

    public List<LectureSource> getSourceList() {
        return sourceList;
    }

    public long getStarttime() {
        return starttime;
    }

    public int getState() {
        return state;
    }

    public String getTagname() {
        return tagname;
    }

    public int getUserId() {
        return userId;
    }

    public String getUserdescription() {
        return userdescription;
    }

    public String getUseridentity() {
        return useridentity;
    }

    public String getUseridentityDes() {
        return useridentityDes;
    }

    public String getUsername() {
        return username;
    }

    public String getWorkname() {
        return workname;
    }

    public boolean isIsReturnLecture() {
        return isReturnLecture;
    }

    public boolean isIsdisable() {
        return isdisable;
    }

    public boolean isTeacherExist() {
        return teacherExist;
    }

    /**
     * Returns the same field as isIsdisable, so both names always give the same answer.
     */
    public boolean isdisable() {
        return isdisable;
    }

    public void setCheckFlag(int checkFlag) {
        this.checkFlag = checkFlag;
    }

    public void setClassifyId(int classifyId) {
        this.classifyId = classifyId;
    }

    public void setClassifyname(String classifyname) {
        this.classifyname = classifyname;
    }

    public void setCoverTemp(int coverTemp) {
        this.coverTemp = coverTemp;
    }

    public void setCoverurl(String coverurl) {
        this.coverurl = coverurl;
    }

    public void setCreatetime(long createtime) {
        this.createtime = createtime;
    }

    public void setCreatorId(int creatorId) {
        this.creatorId = creatorId;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEndtime(long endtime) {
        this.endtime = endtime;
    }

    public void setExtendSourceList(List<LectureSource> extendSourceList) {
        this.extendSourceList = extendSourceList;
    }

    public void setId(int id) {
        this.id = id;
    }


    public void setIdentityCheckFlag(int identityCheckFlag) {
        this.identityCheckFlag = identityCheckFlag;
    }

    public void setIsReturnLecture(boolean isReturnLecture) {
        this.isReturnLecture = isReturnLecture;
    }

    public void setIsdisable(boolean isdisable) {
        this.isdisable = isdisable;
    }

    public void setJobname(String jobname) {
        this.jobname = jobname;
    }

    public void setJoinnum(int joinnum) {
        this.joinnum = joinnum;
    }

    public void setLiveId(Integer liveId) {
        this.liveId = liveId;
    }

    public void setLiveStyle(int liveStyle) {
        this.liveStyle = liveStyle;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNownum(int nownum) {
        this.nownum = nownum;
    }

    public void setOfficename(String officename) {
        this.officename = officename;
    }

    public void setPraisepoint(int praisepoint) {
        this.praisepoint = praisepoint;
    }

    public void setPublicFlag(int publicFlag) {
        this.publicFlag = publicFlag;
    }

    public void setPublishFlag(int publishFlag) {
        this.publishFlag = publishFlag;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public void setScript(String script) {
        this.script = script;
    }

    public void setScriptSize(int scriptSize) {
        this.scriptSize = scriptSize;
    }

    public void setSearchFlag(int searchFlag) {
        this.searchFlag = searchFlag;
    }

    public void setSourceList(List<LectureSource> sourceList) {
        this.sourceList = sourceList;
    }

    public void setStarttime(long starttime) {
        this.starttime = starttime;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setTagname(String tagname) {
        this.tagname = tagname;
    }

    public void setTeacherExist(boolean teacherExist) {
        this.teacherExist = teacherExist;
    }

    /**
     * Because userId is the id column, changing it on a stored lecture changes which row the
     * object maps to; this setter does not touch the old row.
     */
    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setUserdescription(String userdescription) {
        this.userdescription = userdescription;
    }

    public void setUseridentity(String useridentity) {
        this.useridentity = useridentity;
    }

    public void setUseridentityDes(String useridentityDes) {
        this.useridentityDes = useridentityDes;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setWorkname(String workname) {
        this.workname = workname;
    }

    /**
     * A static nested type, so it can be created without a TeachLecture; it holds one resource
     * entry's id, name, sourceurl, type and page as plain fields.
     */
    public static class SourceBean {
        /**
         * id :
         * name :
         * sourceurl : string
         * type : 0
         * page : 0
         */

        private int id;
        private String name;
        private String sourceurl;
        /**
         * type and page are plain ints with no range check, and both read 0 until set.
         */
        private int type;
        private int page;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public int getPage() {
            return page;
        }

        public String getSourceurl() {
            return sourceurl;
        }

        public int getType() {
            return type;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setPage(int page) {
            this.page = page;
        }

        public void setSourceurl(String sourceurl) {
            this.sourceurl = sourceurl;
        }

        public void setType(int type) {
            this.type = type;
        }
    }
}
