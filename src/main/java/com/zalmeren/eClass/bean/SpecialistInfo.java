/*
 * Carries the same profile fields as Specialist, plus a boolean isintroduce and a list of
 * NewChairs.LectureListEntity, all as plain properties with direct accessors. It is a separate
 * class rather than a subclass, so values have to be copied field by field to move between the
 * two. Both lists start null and are stored and returned by reference.
 */
package com.zalmeren.eClass.bean;

import java.util.List;

public class SpecialistInfo
{
    private String img;
    private String introduce;
    private String jobname;
    private String officename;
    private String truename;
    private int userId;
    private String workname;
    /**
     * Defaults to false. Its getter is isIsintroduce, following the is-prefix-plus-field-name
     * pattern.
     */
    private boolean isintroduce;
    private List<String> tag;
    /**
     * The element type is the nested LectureListEntity of NewChairs; this class only holds the
     * list and reads nothing from its entries.
     */
    private List<NewChairs.LectureListEntity> lectureList;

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

    public List<NewChairs.LectureListEntity> getLectureList()
    {
        return lectureList;
    }

    public String getOfficename()
    {
        // Returns whatever was last stored, null if setOfficename was never called.
        return officename;
    }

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

    public boolean isIsintroduce()
    {
        return isintroduce;
    }

    public void setImg(String img)
    {
        this.img = img;
    }

    public void setIntroduce(String introduce)
    {
        this.introduce = introduce;
    }

    public void setIsintroduce(boolean isintroduce)
    {
        this.isintroduce = isintroduce;
    }

    public void setJobname(String jobname)
    {
        this.jobname = jobname;
    }

    /**
     * Stores the passed list as-is; passing null makes getLectureList return null.
     */
    public void setLectureList(List<NewChairs.LectureListEntity> lectureList)
    {
        this.lectureList = lectureList;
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
