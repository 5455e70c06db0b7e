/*
 * Records one source entry in the ORMLite table tb_source_data, keyed by the String liveId. The
 * public constants give the column names, so other code can build queries without repeating
 * literals. All five fields are persisted, the accessors read and write fields directly, and
 * toString prints every value.
 */
package com.zalmeren.eClass.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "tb_source_data")
public class SourceData
{
    public static final String LIVEId = "liveId";
    public static final String SIZE = "size";
    public static final String LOCALURL = "localUrl";
    public static final String USETIME = "useTime";
    /**
     * ISCACHE names the column "isCache", but it is bound to the int field cacheState, so the
     * column holds an int rather than a boolean.
     */
    public static final String ISCACHE = "isCache";

    /**
     * id = true makes liveId the primary key, so saving two objects with the same liveId targets
     * the same row.
     */
    @DatabaseField(columnName = LIVEId, id = true)
    private String liveId;
    @DatabaseField(columnName = SIZE)
    private long size;
    @DatabaseField(columnName = LOCALURL)
    private String localUrl;
    @DatabaseField(columnName = USETIME)
    private long useTime;
    @DatabaseField(columnName = ISCACHE)
    private int cacheState;// 缓存状态

    public int getCacheState()
    {
        return cacheState;
    }

    public String getLiveId()
    {
        return liveId;
    }

    public String getLocalUrl()
    {
        return localUrl;
    }

    public long getSize()
    {
        return size;
    }

    public long getUseTime()
    {
        return useTime;
    }

    public void setCacheState(int cacheState)
    {
        this.cacheState = cacheState;
    }

    public void setLiveId(String liveId)
    {
        this.liveId = liveId;
    }

    public void setLocalUrl(String localUrl)
    {
        this.localUrl = localUrl;
    }

    public void setSize(long size)
    {
        this.size = size;
    }

    public void setUseTime(long useTime)
    {
        this.useTime = useTime;
    }

    /**
     * String fields are quoted and numbers printed bare. For example, liveId "a" and size 10 with
     * the rest unset gives SourceData{liveId='a', size=10, localUrl='null', useTime=0,
     * cacheState=0}.
     */
    @Override
    public String toString()
    {
        return "SourceData{" +
                "liveId='" + liveId + '\'' +
                ", size=" + size +
                ", localUrl='" + localUrl + '\'' +
                ", useTime=" + useTime +
                ", cacheState=" + cacheState +
                '}';
    }
}
