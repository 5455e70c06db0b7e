/*
 * Carries one questionnaire or exam entry as mutable properties; each field has a direct getter
 * and setter with no checks. Nothing is derived from another field. checkFlag, publishFlag,
 * runState and submitFlag are ints rather than booleans, so any int is stored as given; only
 * infoEx is a boolean. startTime and endTime are longs, and nothing here checks that endTime falls
 * after startTime.
 */
package com.zalmeren.eClass.bean;

public class Questionnaire
{
    private int checkFlag;
    private String circleName;
    private long endTime;
    private int examId;
    /**
     * examIds is a String kept beside the int examId. This class neither parses it nor compares it
     * with examId.
     */
    private String examIds;
    private String examName;
    private String icon;
    private boolean infoEx;
    private int paperId;
    private String paperName;
    private int publishFlag;
    private int runState;
    private long startTime;
    private int submitFlag;
    /**
     * Unset numbers read as 0 and unset strings as null.
     */
    private int submitNum;

    public int getCheckFlag()
    {
        return checkFlag;
    }

    public String getCircleName()
    {
        return circleName;
    }

    public long getEndTime()
    {
        return endTime;
    }

    public int getExamId()
    {
        return examId;
    }

    public String getExamIds()
    {
        return examIds;
    }

    public String getExamName()
    {
        return examName;
    }

    public String getIcon()
    {
        return icon;
    }

    public int getPaperId()
    {
        return paperId;
    }

    public String getPaperName()
    {
        return paperName;
    }

    public int getPublishFlag()
    {
        return publishFlag;
    }

    public int getRunState()
    {
        return runState;
    }

    public long getStartTime()
    {
        return startTime;
    }

    public int getSubmitFlag()
    {
        return submitFlag;
    }

    public int getSubmitNum()
    {
        return submitNum;
    }

    /**
     * The boolean getter uses the is prefix and reads false until setInfoEx is called.
     */
    public boolean isInfoEx()
    {
        return infoEx;
    }

    public void setCheckFlag(int checkFlag)
    {
        this.checkFlag = checkFlag;
    }

    public void setCircleName(String circleName)
    {
        this.circleName = circleName;
    }

    public void setEndTime(long endTime)
    {
        this.endTime = endTime;
    }

    public void setExamId(int examId)
    {
        this.examId = examId;
    }

    public void setExamIds(String examIds)
    {
        this.examIds = examIds;
    }

    public void setExamName(String examName)
    {
        this.examName = examName;
    }

    public void setIcon(String icon)
    {
        this.icon = icon;
    }

    public void setInfoEx(boolean infoEx)
    {
        this.infoEx = infoEx;
    }

    public void setPaperId(int paperId)
    {
        this.paperId = paperId;
    }

    public void setPaperName(String paperName)
    {
        this.paperName = paperName;
    }

    public void setPublishFlag(int publishFlag)
    {
        this.publishFlag = publishFlag;
    }

    public void setRunState(int runState)
    {
        this.runState = runState;
    }

    public void setStartTime(long startTime)
    {
        this.startTime = startTime;
    }

    public void setSubmitFlag(int submitFlag)
    {
        this.submitFlag = submitFlag;
    }

    public void setSubmitNum(int submitNum)
    {
        this.submitNum = submitNum;
    }
}
