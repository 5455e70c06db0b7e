/*
 * Holds three int properties, hideFlag, page and sourceId, with direct accessors. Each reads 0
 * until its setter runs, and any int, negative included, is stored unchanged.
 */
package com.zalmeren.eClass.bean;

public class RecordSourceSimple
{
    private int hideFlag;
    private int page;
    private int sourceId;

    public int getHideFlag()
    {
        return hideFlag;
    }

    public int getPage()
    {
        return page;
    }

    public int getSourceId()
    {
        return sourceId;
    }

    public void setHideFlag(int hideFlag)
    {
        this.hideFlag = hideFlag;
    }

    public void setPage(int page)
    {
        this.page = page;
    }

    public void setSourceId(int sourceId)
    {
        this.sourceId = sourceId;
    }
}
