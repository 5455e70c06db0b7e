/*
 * Holds the fields of one lecture entry: its id, name, cover URL, state and track flag, the circle
 * id and name it belongs to, and a username with job, office and work names. It has no logic of
 * its own. Values come in through the setters and go out through the getters unchanged, so turning
 * state or trackFlag into display text is up to the caller.
 */
package com.zalmeren.eClass.bean.message;

public class MyReviewLecture {
    private int circleId;
    private String circleName;
    private String coverurl;
    private int id;
    private String jobname;
    private String name;
    private String officename;
    /**
     * state and trackFlag are ints whose meaning is not fixed here; both default to 0, so an unset
     * value cannot be told apart from a real 0.
     */
    private int state;
    private int trackFlag;
    private String username;
    private String workname;

    public int getCircleId() {
        return circleId;
    }

    public void setCircleId(int circleId) {
        this.circleId = circleId;
    }

    public String getCircleName() {
        return circleName;
    }

    public void setCircleName(String circleName) {
        this.circleName = circleName;
    }

    public String getCoverurl() {
        return coverurl;
    }

    public void setCoverurl(String coverurl) {
        this.coverurl = coverurl;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getJobname() {
        return jobname;
    }

    public void setJobname(String jobname) {
        this.jobname = jobname;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOfficename() {
        return officename;
    }

    public void setOfficename(String officename) {
        this.officename = officename;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getTrackFlag() {
        return trackFlag;
    }

    public void setTrackFlag(int trackFlag) {
        this.trackFlag = trackFlag;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getWorkname() {
        return workname;
    }

    public void setWorkname(String workname) {
        this.workname = workname;
    }
}
