/*
 * Holds one courseware item, folder or cloud entry as an ORMLite row of table tb_courseware, with
 * folderId as the primary key, so rows are found, updated and replaced by that value. The String
 * constants give the column names and are the same strings the @DatabaseField annotations use, so
 * code that builds queries from them matches the table. Only annotated fields are stored: postfix,
 * linkNum, tagName, sourceNum, shareTimes and sourceExplain live only in memory and come back as
 * null or 0 from a table read, though Java serialization still carries them. Several fields are
 * public, so callers can bypass the accessors, which do no checking or conversion.
 */
package com.zalmeren.eClass.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 管理颗粒课件状态的实体类
 */
@DatabaseTable(tableName = "tb_courseware")
public class CloudCourseware implements Serializable {
    // 课件夹id
    public static final String FOLDERID = "folderId";


    // 源文件id
    public static final String SOURCEID = "sourceId";

    // 源文件地址
    public static final String SOURCEURL = "sourceurl";

    // 页数(图片存储的时候有)
    public static final String PAGE = "page";

    // 课件夹名字
    public static final String NAME = "name";

    // 课件夹所有者id
    public static final String USERID = "userId";

    /**
     * 1-（课件烤制类型）课件素材 2-（课件类型）课件素材 3-（课件类型）课件文件夹 0-cloud
     */
    public static final String TYPE = "type";

    // 父文件夹id
    public static final String PARENTID = "parentId";

    // 被选中的课件数量
    public static final String CHOOSENUM = "chooseNum";
    // 是否已分享过的标记
    public static final String SHAREFLAG = "shareFlag";
    // 源文件大小
    public static final String ORISIZE = "oriSize";
    // 文件创建时间
    public static final String CREATETIME = "createtime";
    // 云文件地址
    public static final String PUBLISHURL = "publishurl";

    // bucket状态字段
    public static final String BUCKET = "bucket";

    // 是否被选中
    public static final String ISSELECTED = "isSelected";

    // 是否是课件
    public static final String ISCOURSEWARE = "isCourseware";

    // 是否是课件夹
    public static final String ISFOLD = "isFold";

    // 课件夹状态
    public static final String STATE = "state";

    // 课件id
    public static final String ID = "id";


    // 课件夹id
    @DatabaseField(columnName = FOLDERID, id = true)
    public int folderId;


    // 源文件id
    @DatabaseField(columnName = SOURCEID)
    public int sourceId;

    // 源文件地址
    @DatabaseField(columnName = SOURCEURL)
    public String sourceurl;

    // 页数(图片存储的时候有)
    @DatabaseField(columnName = PAGE)
    private int page;

    // 课件夹名字
    @DatabaseField(columnName = NAME)
    public String name;

    // 课件夹所有者id
    @DatabaseField(columnName = USERID)
    public int userId;

    /**
     * 1-（课件烤制类型）课件素材 2-（课件类型）课件素材 3-（课件类型）课件文件夹 0-cloud
     */
    @DatabaseField(columnName = TYPE)
    public int type;

    // 父文件夹id
    @DatabaseField(columnName = PARENTID)
    public int parentId;

    // 被选中的课件数量
    @DatabaseField(columnName = CHOOSENUM)
    private int chooseNum;
    // 源文件大小
    @DatabaseField(columnName = ORISIZE)
    private long oriSize;
    // 文件创建时间
    @DatabaseField(columnName = CREATETIME)
    public long createtime;
    // 是否已分享过的标记
    @DatabaseField(columnName = SHAREFLAG)
    public boolean shareFlag;

    // bucket状态字段
    @DatabaseField(columnName = BUCKET)
    private String bucket;

    // 文件后缀
    private String postfix;
    /**
     * 是否是课件夹
     */
    @DatabaseField(columnName = ISFOLD)
    public boolean isFold = false;
    /**
     * Wether the course coursefolder is selected.
     */
    @DatabaseField(columnName = ISSELECTED)
    public boolean isSelected = false;

    /**
     * whether it is a kind of courseware.
     */
    @DatabaseField(columnName = ISCOURSEWARE)
    public boolean isCourseware = false;

    //内容条数
    private int linkNum;
    // 云文件地址
    @DatabaseField(columnName = PUBLISHURL)
    private String publishurl;

    /**
     * 课件转载分享
     */
    //标签
    private String tagName;
    //除转载者之外的资源有效使用者总数
    private int sourceNum;
    //标签分享总次数
    private int shareTimes;
    //源文读者说明
    private String sourceExplain;

    /**
     * Returns bucket as held in its column; null until it is set or loaded with a value.
     */
    public String getBucket() {
        return bucket;
    }

    public int getChooseNum() {
        return chooseNum;
    }

    public long getCreatetime() {
        return createtime;
    }

    /**
     * folderId is the primary key of tb_courseware, so this value is what ORMLite uses to find,
     * update or delete the matching row.
     */
    public int getFolderId() {
        return folderId;
    }

    /**
     * linkNum has no column, so a CloudCourseware read from the table returns 0 here until
     * setLinkNum is called.
     */
    public int getLinkNum() {
        return linkNum;
    }

    public String getName() {
        return name;
    }

    public long getOriSize() {
        return oriSize;
    }

    public int getPage() {
        return page;
    }

    public int getParentId() {
        return parentId;
    }

    /**
     * postfix has no column, so objects loaded from tb_courseware return null here.
     */
    public String getPostfix() {
        return postfix;
    }

    public String getPublishurl() {
        return publishurl;
    }

    /**
     * shareTimes, like sourceNum, tagName and sourceExplain, is memory-only and reads 0 or null
     * after a table load.
     */
    public int getShareTimes() {
        return shareTimes;
    }

    public String getSourceExplain() {
        return sourceExplain;
    }

    public int getSourceId() {
        return sourceId;
    }

    public int getSourceNum() {
        return sourceNum;
    }

    public String getSourceurl() {
        return sourceurl;
    }

    public String getTagName() {
        return tagName;
    }

    /**
     * Returns the raw type code without checking it against the 0 to 3 values listed on the field.
     */
    public int getType() {
        return type;
    }

    public int getUserId() {
        return userId;
    }

    public boolean isCourseware() {
        return isCourseware;
    }

    /**
     * isFold starts false in a new object but is persisted, so loading a row overwrites that
     * initial value with the stored one.
     */
    public boolean isFold() {
        return isFold;
    }

    /**
     * Selection state is a stored column, so a selection saved to the row is still set when the
     * row is read back.
     */
    public boolean isSelected() {
        return isSelected;
    }

    public boolean isShareFlag() {
        return shareFlag;
    }

    public void setBucket(String bucket) {
        this.bucket = bucket;
    }

    /**
     * Stores the count as given; no bound against any number of items is checked.
     */
    public void setChooseNum(int chooseNum) {
        this.chooseNum = chooseNum;
    }

    public void setCreatetime(long createtime) {
        this.createtime = createtime;
    }

    /**
     * Changing folderId points the object at a different primary key, so a later update or
     * createOrUpdate acts on that other row, not the one it was read from.
     */
    public void setFolderId(int folderId) {
        this.folderId = folderId;
    }

    /**
     * Setter for the public isCourseware field; writing the field directly has the same effect, as
     * the setter adds nothing.
     */
    public void setIsCourseware(boolean isCourseware) {
        this.isCourseware = isCourseware;
    }

    public void setIsFold(boolean isFold) {
        this.isFold = isFold;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    /**
     * Value is kept only in memory and is dropped when the object is saved and reloaded.
     */
    public void setLinkNum(int linkNum) {
        this.linkNum = linkNum;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * oriSize is a long, so sizes beyond the int range fit without overflow.
     */
    public void setOriSize(long oriSize) {
        this.oriSize = oriSize;
    }

    public void setPage(int page) {
        this.page = page;
    }


    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public void setPostfix(String postfix) {
        this.postfix = postfix;
    }

    public void setPublishurl(String publishurl) {
        this.publishurl = publishurl;
    }


    public void setShareFlag(boolean shareFlag) {
        this.shareFlag = shareFlag;
    }

    public void setShareTimes(int shareTimes) {
        this.shareTimes = shareTimes;
    }

    public void setSourceExplain(String sourceExplain) {
        this.sourceExplain = sourceExplain;
    }

    public void setSourceId(int sourceId) {
        this.sourceId = sourceId;
    }

    public void setSourceNum(int sourceNum) {
        this.sourceNum = sourceNum;
    }

    public void setSourceurl(String sourceurl) {
        this.sourceurl = sourceurl;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }


}
