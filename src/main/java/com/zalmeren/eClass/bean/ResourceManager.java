/*
 * Pairs a list of ResDownloadTask entries with a total size. totalSize is set on its own and is
 * never computed from the list, so the two agree only if callers keep them in step.
 */
package com.zalmeren.eClass.bean;

import java.util.ArrayList;

/**
 * 所需下载资源以及总的大小
 */
public class ResourceManager
{
    private long totalSize = 0;
    /**
     * Starts null, so getResList returns null until setResList is called. The setter keeps the
     * passed list reference rather than a copy.
     */
    private ArrayList<ResDownloadTask> resList = null;

    public ArrayList<ResDownloadTask> getResList()
    {
        return resList;
    }

    public long getTotalSize()
    {
        return totalSize;
    }

    public void setResList(ArrayList<ResDownloadTask> resList)
    {
        this.resList = resList;
    }

    public void setTotalSize(long totalSize)
    {
        this.totalSize = totalSize;
    }

}
