/*
 * Holds the fields of one article record as plain mutable properties. Each private field has a
 * public getter and setter that read or write it directly, with no validation, conversion or link
 * between fields. Nothing is computed or cross-checked, so a caller must set every property it
 * later reads. An unset number reads as 0, an unset boolean as false and an unset String as null.
 */
package com.zalmeren.eClass.bean;

/**
 * 一篇文章
 */
public class OneArticle
{
    private String bucket;
    /**
     * The three time fields are long, while limitTime and totalTime further down are int. A long
     * value put into those int fields needs an explicit narrowing cast.
     */
    private long checkTime;
    private long createtime;
    private long deleteTime;
    private String description;
    private int id;
    private boolean ischeck;
    private boolean isdelete;
    private int limitTime;
    private int linkNum;
    private String name;
    /**
     * oriSize and size are int, so neither can hold a value above Integer.MAX_VALUE. A caller
     * converting a long size must narrow it before calling the setter.
     */
    private int oriSize;
    private int page;// 页数
    private String postfix;
    private String publishurl;
    /**
     * sign, type and linkNum are plain ints; the setters store any value, including negative ones,
     * unchanged.
     */
    private int sign;
    private int size;
    private String sourceurl;
    private int totalTime;
    private int type;
    /**
     * transcodeFlag, userId and visitNum are declared apart from the other fields but behave the
     * same way. Declaration order has no effect on the accessors.
     */
    private boolean transcodeFlag;

    /**
     * Returns false until setTranscodeFlag stores true.
     */
    public boolean isTranscodeFlag()
    {
        return transcodeFlag;
    }

    public void setTranscodeFlag(boolean transcodeFlag)
    {
        this.transcodeFlag = transcodeFlag;
    }

    private int userId;
    private int visitNum;

    public String getBucket()
    {
        return bucket;
    }

    public long getCheckTime()
    {
        return checkTime;
    }

    public long getCreatetime()
    {
        return createtime;
    }

    public long getDeleteTime()
    {
        return deleteTime;
    }

    public String getDescription()
    {
        return description;
    }

    public int getId()
    {
        return id;
    }

    public int getLimitTime()
    {
        return limitTime;
    }

    public int getLinkNum()
    {
        return linkNum;
    }

    public String getName()
    {
        return name;
    }

    public int getOriSize()
    {
        return oriSize;
    }

    public int getPage()
    {
        return page;
    }

    public String getPostfix()
    {
        return postfix;
    }

    public String getPublishurl()
    {
        return publishurl;
    }

    public int getSign()
    {
        return sign;
    }

    public int getSize()
    {
        return size;
    }

    public String getSourceurl()
    {
        return sourceurl;
    }

    public int getTotalTime()
    {
        return totalTime;
    }

    public int getType()
    {
        return type;
    }

    public int getUserId()
    {
        return userId;
    }

    public int getVisitNum()
    {
        return visitNum;
    }

    /**
     * The getter name is the "is" prefix plus the field name, giving isIscheck. JavaBeans
     * introspection therefore reports the property as "ischeck".
     */
    public boolean isIscheck()
    {
        return ischeck;
    }

    /**
     * Follows the same pattern, so isdelete is exposed through isIsdelete and reads false until
     * set.
     */
    public boolean isIsdelete()
    {
        return isdelete;
    }

    /**
     * Stores the reference as given; null is accepted and getBucket then returns null.
     */
    public void setBucket(String bucket)
    {
        this.bucket = bucket;
    }

    public void setCheckTime(long checkTime)
    {
        this.checkTime = checkTime;
    }

    public void setCreatetime(long createtime)
    {
        this.createtime = createtime;
    }

    public void setDeleteTime(long deleteTime)
    {
        this.deleteTime = deleteTime;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public void setIscheck(boolean ischeck)
    {
        this.ischeck = ischeck;
    }

    public void setIsdelete(boolean isdelete)
    {
        this.isdelete = isdelete;
    }

    public void setLimitTime(int limitTime)
    {
        this.limitTime = limitTime;
    }

    public void setLinkNum(int linkNum)
    {
        this.linkNum = linkNum;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setOriSize(int oriSize)
    {
        this.oriSize = oriSize;
    }

    public void setPage(int page)
    {
        this.page = page;
    }

    public void setPostfix(String postfix)
    {
        this.postfix = postfix;
    }

    public void setPublishurl(String publishurl)
    {
        this.publishurl = publishurl;
    }

    public void setSign(int sign)
    {
        this.sign = sign;
    }

    public void setSize(int size)
    {
        this.size = size;
    }

    public void setSourceurl(String sourceurl)
    {
        this.sourceurl = sourceurl;
    }

    public void setTotalTime(int totalTime)
    {
        this.totalTime = totalTime;
    }

    public void setType(int type)
    {
        this.type = type;
    }

    public void setUserId(int userId)
    {
        this.userId = userId;
    }

    public void setVisitNum(int visitNum)
    {
        this.visitNum = visitNum;
    }
}
