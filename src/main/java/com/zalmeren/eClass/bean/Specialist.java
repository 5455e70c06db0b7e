/*
 * Holds one specialist profile as mutable properties: the String fields img, introduce, jobname,
 * officename, truename and workname, a List<String> tag and an int userId. Each has a direct
 * getter and setter. Nothing is validated or derived, and unset fields read as null or 0.
 */
package com.zalmeren.eClass.bean;

import java.util.List;

public class Specialist
{
    private String img;
    private String introduce;
    private String jobname;
    private String officename;
    /**
     * tag is null until setTag runs. setTag keeps the caller's list reference, so later changes to
     * that list show through getTag.
     */
    private List<String> tag;
    private String truename;
    private int userId;
    private String workname;

    public String getImg()
    {
        return img;
    }

    public String getIntroduce()
    {
        return introduce;
    }

    public String getJobname()
    {
        return jobname;
    }

    public String getOfficename()
    {
        return officename;
    }

    /**
     * Returns the stored list itself, not a copy, so a caller that modifies the list changes this
     * object's tags.
     */
    public List<String> getTag()
    {
        return tag;
    }

    public String getTruename()
    {
        return truename;
    }

    public int getUserId()
    {
        return userId;
    }

    public String getWorkname()
    {
        return workname;
    }

    public void setImg(String img)
    {
        this.img = img;
    }

    public void setIntroduce(String introduce)
    {
        this.introduce = introduce;
    }

    public void setJobname(String jobname)
    {
        this.jobname = jobname;
    }

    public void setOfficename(String officename)
    {
        this.officename = officename;
    }

    public void setTag(List<String> tag)
    {
        this.tag = tag;
    }

    public void setTruename(String truename)
    {
        this.truename = truename;
    }

    public void setUserId(int userId)
    {
        this.userId = userId;
    }

    public void setWorkname(String workname)
    {
        this.workname = workname;
    }
}
