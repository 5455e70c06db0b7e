/*
 * Plain data holder for one shared source, with a getter and setter per field and no other logic.
 * Any field not set keeps Java's default, 0 for numbers and null for strings.
 */
package com.zalmeren.eClass.ui.share;

/**
 * A source shared into a circle, as the share lists and the share detail answer it.
 */
public class ShareSource {
    /**
     * An int here, while the join request id on the review screen is a long.
     */
    private int id;
    private String name;
    /**
     * Kept as a separate string from name; nothing here joins the two.
     */
    private String postfix;
    /**
     * sourceUrl and publishUrl are two independent strings; no rule ties one to the other.
     */
    private String sourceUrl;
    private String publishUrl;
    /**
     * type is the numeric value and typeName its text; the setters do not keep them consistent.
     */
    private int type;
    private String typeName;
    private String userName;
    /**
     * sharTime and createtime are both longs and are set independently.
     */
    private long sharTime;
    private long createtime;
    /**
     * A plain int counter that is only stored and returned; nothing here changes it.
     */
    private int visitNum;
    private String sourceExplain;
    private String tagName;
    private int page;
    /**
     * A long, so sizes beyond the int range fit.
     */
    private long oriSize;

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

    public String getPostfix() {
        return postfix;
    }

    public void setPostfix(String postfix) {
        this.postfix = postfix;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    public String getPublishUrl() {
        return publishUrl;
    }

    public void setPublishUrl(String publishUrl) {
        this.publishUrl = publishUrl;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public long getSharTime() {
        return sharTime;
    }

    public void setSharTime(long sharTime) {
        this.sharTime = sharTime;
    }

    public long getCreatetime() {
        return createtime;
    }

    public void setCreatetime(long createtime) {
        this.createtime = createtime;
    }

    public int getVisitNum() {
        return visitNum;
    }

    public void setVisitNum(int visitNum) {
        this.visitNum = visitNum;
    }

    public String getSourceExplain() {
        return sourceExplain;
    }

    public void setSourceExplain(String sourceExplain) {
        this.sourceExplain = sourceExplain;
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public long getOriSize() {
        return oriSize;
    }

    public void setOriSize(long oriSize) {
        this.oriSize = oriSize;
    }
}
