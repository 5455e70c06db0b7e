/*
 * Gathers learning-centre statistics for one user and circle as mutable properties, with credit
 * details in a nested CreditDataBean. Study holds mostly int totals and counts, plus the long
 * circleId and sumlearntime. CreditDataBean holds String profile fields and double credit and hour
 * figures. Every accessor reads or writes its field directly, so a count is never checked against
 * its total, for example lectureCount against lectureTotal or artRead against artTotal. creditData
 * is null until setCreditData is called, so callers must null-check it.
 */
package com.zalmeren.eClass.bean;

/**
 * 学习中心数据统计
 */
public class Study
{
    /**
     * circleId is a long while userId is an int, so each setter takes a different parameter width.
     */
    private long circleId;
    private String circleName;
    /**
     * Holds a reference to the nested bean, and setCreditData stores it without copying. A change
     * made through getCreditData() therefore shows in this Study.
     */
    private CreditDataBean creditData;
    private int examTotal;
    private int homeworkTotal;
    private String icon;
    private int lectureCount;
    private int lectureTotal;
    /**
     * lectureUnpass is stored independently and is not derived from lectureCount and lectureTotal.
     * For example, with lectureCount 3 and lectureTotal 5, lectureUnpass stays at whatever was
     * set, or 0 if never set.
     */
    private int lectureUnpass;
    /**
     * sumlearntime is a long, so it can exceed the int range that the counts are limited to.
     */
    private long sumlearntime;
    private String username;
    private int userId;
    /**
     * certTemplate is an int stored with no range check.
     */
    private int certTemplate;
    private int artTotal;
    private int artRead;
    /**
     * telephone is kept as a String, so leading zeros and separators are stored exactly as given.
     */
    private String telephone;
    private int testTotal;
    /**
     * siteCount and siteTotal, like testTotal, are plain ints with no relation enforced between
     * them.
     */
    private int siteCount;
    private int siteTotal;

    public int getArtRead()
    {
        return artRead;
    }

    public int getArtTotal()
    {
        return artTotal;
    }

    public int getCertTemplate()
    {
        return certTemplate;
    }

    public long getCircleId()
    {
        return circleId;
    }

    public String getCircleName()
    {
        return circleName;
    }

    /**
     * Returns the nested bean or null. For example, getCreditData().getTeachCredit() throws
     * NullPointerException when setCreditData was never called.
     */
    public CreditDataBean getCreditData()
    {
        return creditData;
    }

    public int getExamTotal()
    {
        return examTotal;
    }

    public int getHomeworkTotal()
    {
        return homeworkTotal;
    }

    public String getIcon()
    {
        return icon;
    }

    public int getLectureCount()
    {
        return lectureCount;
    }

    public int getLectureTotal()
    {
        return lectureTotal;
    }

    public int getLectureUnpass()
    {
        return lectureUnpass;
    }

    public int getSiteCount()
    {
        return siteCount;
    }

    public int getSiteTotal()
    {
        return siteTotal;
    }

    public long getSumlearntime()
    {
        return sumlearntime;
    }

    public String getTelephone()
    {
        return telephone;
    }

    public int getTestTotal()
    {
        return testTotal;
    }

    public int getUserId()
    {
        return userId;
    }

    public String getUsername()
    {
        return username;
    }

    public void setArtRead(int artRead)
    {
        this.artRead = artRead;
    }

    public void setArtTotal(int artTotal)
    {
        this.artTotal = artTotal;
    }

    public void setCertTemplate(int certTemplate)
    {
        this.certTemplate = certTemplate;
    }

    public void setCircleId(long circleId)
    {
        this.circleId = circleId;
    }

    public void setCircleName(String circleName)
    {
        this.circleName = circleName;
    }

    public void setCreditData(CreditDataBean creditData)
    {
        this.creditData = creditData;
    }

    public void setExamTotal(int examTotal)
    {
        this.examTotal = examTotal;
    }

    public void setHomeworkTotal(int homeworkTotal)
    {
        this.homeworkTotal = homeworkTotal;
    }

    public void setIcon(String icon)
    {
        this.icon = icon;
    }

    public void setLectureCount(int lectureCount)
    {
        this.lectureCount = lectureCount;
    }

    public void setLectureTotal(int lectureTotal)
    {
        this.lectureTotal = lectureTotal;
    }

    public void setLectureUnpass(int lectureUnpass)
    {
        this.lectureUnpass = lectureUnpass;
    }

    public void setSiteCount(int siteCount)
    {
        this.siteCount = siteCount;
    }

    public void setSiteTotal(int siteTotal)
    {
        this.siteTotal = siteTotal;
    }

    public void setSumlearntime(long sumlearntime)
    {
        this.sumlearntime = sumlearntime;
    }

    public void setTelephone(String telephone)
    {
        this.telephone = telephone;
    }

    public void setTestTotal(int testTotal)
    {
        this.testTotal = testTotal;
    }

    public void setUserId(int userId)
    {
        this.userId = userId;
    }

    public void setUsername(String username)
    {
        this.username = username;
    }

    /**
     * Static nested class, so it can be created without a Study, as new Study.CreditDataBean().
     * Its double fields start at 0.0 and its String fields at null.
     */
    public static class CreditDataBean
    {
        private String jobname;
        /**
         * jobnumber and studyNumber are Strings rather than numbers, so their text, including any
         * leading zeros, is kept exactly.
         */
        private String jobnumber;
        private String level;
        private String officename;
        /**
         * The credit and hour figures are doubles, so sums of them carry binary floating-point
         * rounding. For example, 0.1 + 0.2 gives 0.30000000000000004.
         */
        private double otherCredit;
        private double otherHours;
        private String studyNumber;
        private double teachCredit;
        private double totalLectureCredit;
        private double totalLectureHours;
        /**
         * totalSignCredit and totalSignHours have the same names as fields in Sign, but nothing
         * here fills them from a Sign object.
         */
        private double totalSignCredit;
        private double totalSignHours;
        /**
         * No field holds a sum of the credit or hour fields. A caller wanting a combined figure
         * must add otherCredit, teachCredit, totalLectureCredit and totalSignCredit itself.
         */
        private String workname;

        public String getJobname()
        {
            return jobname;
        }

        public String getJobnumber()
        {
            return jobnumber;
        }

        public String getLevel()
        {
            return level;
        }

        public String getOfficename()
        {
            return officename;
        }

        public double getOtherCredit()
        {
            return otherCredit;
        }

        public double getOtherHours()
        {
            return otherHours;
        }

        public String getStudyNumber()
        {
            return studyNumber;
        }

        public double getTeachCredit()
        {
            return teachCredit;
        }

        public double getTotalLectureCredit()
        {
            return totalLectureCredit;
        }

        public double getTotalLectureHours()
        {
            return totalLectureHours;
        }

        public double getTotalSignCredit()
        {
            return totalSignCredit;
        }

        public double getTotalSignHours()
        {
            return totalSignHours;
        }

        public String getWorkname()
        {
            return workname;
        }

        public void setJobname(String jobname)
        {
            this.jobname = jobname;
        }

        public void setJobnumber(String jobnumber)
        {
            this.jobnumber = jobnumber;
        }

        public void setLevel(String level)
        {
            this.level = level;
        }

        public void setOfficename(String officename)
        {
            this.officename = officename;
        }

        public void setOtherCredit(double otherCredit)
        {
            this.otherCredit = otherCredit;
        }

        public void setOtherHours(double otherHours)
        {
            this.otherHours = otherHours;
        }

        public void setStudyNumber(String studyNumber)
        {
            this.studyNumber = studyNumber;
        }

        public void setTeachCredit(double teachCredit)
        {
            this.teachCredit = teachCredit;
        }

        public void setTotalLectureCredit(double totalLectureCredit)
        {
            this.totalLectureCredit = totalLectureCredit;
        }

        public void setTotalLectureHours(double totalLectureHours)
        {
            this.totalLectureHours = totalLectureHours;
        }

        public void setTotalSignCredit(double totalSignCredit)
        {
            this.totalSignCredit = totalSignCredit;
        }

        /**
         * Stores the value as given; negative and fractional hours are accepted.
         */
        public void setTotalSignHours(double totalSignHours)
        {
            this.totalSignHours = totalSignHours;
        }

        public void setWorkname(String workname)
        {
            this.workname = workname;
        }
    }
}
