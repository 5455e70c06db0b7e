/*
 * Holds a flat set of configuration values: several URL and host strings, an API version string, a
 * telephone string and a handful of int settings. Every field is read and written through its own
 * getter and setter with no checks, so unset strings stay null and unset ints stay 0.
 */
package com.zalmeren.eClass.bean;

public class ConfigBean {
    /**
     * adCircle and adType are ints with no range enforced here; 0 is both the default and a value
     * a caller could set.
     */
    private int adCircle;
    private String adCover;
    private int adType;
    private String apiUrl;
    /**
     * apiVersion is kept as a String; comparing two versions as text orders 10 before 9, so any
     * numeric comparison has to parse it first.
     */
    private String apiVersion;
    /**
     * cdnMode, convert, netEasyTimeSyn and show1clickbtn are ints; the class does not turn them
     * into booleans or enums, so callers test their values directly.
     */
    private int cdnMode;
    private int convert;
    private String downloadAvatarUrl;
    private String downloadUrl;
    private String examSystemUrl;
    private String forumUrl;
    private String helpURL;
    private String meetingHost;
    private int netEasyTimeSyn;
    /**
     * newApiUrl sits beside apiUrl and newExamSystemUrl beside examSystemUrl; each pair holds two
     * independent strings, and neither falls back to the other when null.
     */
    private String newApiUrl;
    private String newExamSystemUrl;
    private String shareUrl;
    private int show1clickbtn;
    /**
     * telephone is a String, so leading zeros and signs survive as given.
     */
    private String telephone;
    private String uploadUrl;
    /**
     * The field keeps a lowercase x, while its accessors are named getXMPPDomain and
     * setXMPPDomain, and xMPPHost follows the same pattern.
     */
    private String xMPPDomain;
    private String xMPPHost;

    public int getAdCircle() {
        return adCircle;
    }

    public void setAdCircle(int adCircle) {
        this.adCircle = adCircle;
    }

    public String getAdCover() {
        return adCover;
    }

    public void setAdCover(String adCover) {
        this.adCover = adCover;
    }

    public int getAdType() {
        return adType;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    public String getApiUrl() {
        return apiUrl;
    }

    public void setApiUrl(String apiUrl) {
        this.apiUrl = apiUrl;
    }

    public String getApiVersion() {
        return apiVersion;
    }

    public void setApiVersion(String apiVersion) {
        this.apiVersion = apiVersion;
    }

    public int getCdnMode() {
        return cdnMode;
    }

    public void setCdnMode(int cdnMode) {
        this.cdnMode = cdnMode;
    }

    public int getConvert() {
        return convert;
    }

    public void setConvert(int convert) {
        this.convert = convert;
    }

    public String getDownloadAvatarUrl() {
        return downloadAvatarUrl;
    }

    public void setDownloadAvatarUrl(String downloadAvatarUrl) {
        this.downloadAvatarUrl = downloadAvatarUrl;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getExamSystemUrl() {
        return examSystemUrl;
    }

    public void setExamSystemUrl(String examSystemUrl) {
        this.examSystemUrl = examSystemUrl;
    }

    public String getForumUrl() {
        return forumUrl;
    }

    public void setForumUrl(String forumUrl) {
        this.forumUrl = forumUrl;
    }

    public String getHelpURL() {
        return helpURL;
    }

    public void setHelpURL(String helpURL) {
        this.helpURL = helpURL;
    }

    public String getMeetingHost() {
        return meetingHost;
    }

    public void setMeetingHost(String meetingHost) {
        this.meetingHost = meetingHost;
    }

    public int getNetEasyTimeSyn() {
        return netEasyTimeSyn;
    }

    public void setNetEasyTimeSyn(int netEasyTimeSyn) {
        this.netEasyTimeSyn = netEasyTimeSyn;
    }

    public String getNewApiUrl() {
        return newApiUrl;
    }

    public void setNewApiUrl(String newApiUrl) {
        this.newApiUrl = newApiUrl;
    }

    public String getNewExamSystemUrl() {
        return newExamSystemUrl;
    }

    public void setNewExamSystemUrl(String newExamSystemUrl) {
        this.newExamSystemUrl = newExamSystemUrl;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public int getShow1clickbtn() {
        return show1clickbtn;
    }

    public void setShow1clickbtn(int show1clickbtn) {
        this.show1clickbtn = show1clickbtn;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getUploadUrl() {
        return uploadUrl;
    }

    public void setUploadUrl(String uploadUrl) {
        this.uploadUrl = uploadUrl;
    }

    public String getXMPPDomain() {
        return xMPPDomain;
    }

    public void setXMPPDomain(String xMPPDomain) {
        this.xMPPDomain = xMPPDomain;
    }

    public String getXMPPHost() {
        return xMPPHost;
    }

    public void setXMPPHost(String xMPPHost) {
        this.xMPPHost = xMPPHost;
    }
}
