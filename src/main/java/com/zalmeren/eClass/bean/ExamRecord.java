/*
 * Holds one exam result as plain values with matching accessors; pass status, best-attempt flag
 * and score are stored separately and none is computed from another.
 */
package com.zalmeren.eClass.bean;

public class ExamRecord {
	private double passline;
	private int totalScore;
	/**
	 * passFlag is set on its own: with score 59 and passline 60 it still holds whatever was set,
	 * since nothing here compares the two.
	 */
	private boolean passFlag;
	private int score;
	/**
	 * Read through isIsMax and written through setIsMax.
	 */
	private boolean isMax;
	private int gradeFlag;
	private long submitTime;
	private int itemCount;
	private int userId;
	public int getGradeFlag() {
		return gradeFlag;
	}
	public int getItemCount() {
		return itemCount;
	}
	public double getPassline() {
		return passline;
	}
	public int getScore() {
		return score;
	}
	public long getSubmitTime() {
		return submitTime;
	}
	public int getTotalScore() {
		return totalScore;
	}
	public int getUserId() {
		return userId;
	}
	public boolean isIsMax() {
		return isMax;
	}
	public boolean isPassFlag() {
		return passFlag;
	}
	public void setGradeFlag(int gradeFlag) {
		this.gradeFlag = gradeFlag;
	}
	public void setIsMax(boolean isMax) {
		this.isMax = isMax;
	}
	public void setItemCount(int itemCount) {
		this.itemCount = itemCount;
	}
	public void setPassFlag(boolean passFlag) {
		this.passFlag = passFlag;
	}
	public void setPassline(double passline) {
		this.passline = passline;
	}
	public void setScore(int score) {
		this.score = score;
	}
	public void setSubmitTime(long submitTime) {
		this.submitTime = submitTime;
	}
	public void setTotalScore(int totalScore) {
		this.totalScore = totalScore;
	}
	public void setUserId(int userId) {
		this.userId = userId;
	}
}
