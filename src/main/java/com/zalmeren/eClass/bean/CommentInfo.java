/*
 * Holds a comment summary as a count, an average and the comment IDs packed in one String, with
 * plain accessors.
 */
package com.zalmeren.eClass.bean;

public class CommentInfo {
	private int commentCount;
	private String commentIds;
	private double commentAvg;
	/**
	 * The average is stored as given and is never derived from commentCount here.
	 */
	public double getCommentAvg() {
		return commentAvg;
	}
	public int getCommentCount() {
		return commentCount;
	}
	public String getCommentIds() {
		return commentIds;
	}
	public void setCommentAvg(double commentAvg) {
		this.commentAvg = commentAvg;
	}
	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}
	public void setCommentIds(String commentIds) {
		this.commentIds = commentIds;
	}
}
