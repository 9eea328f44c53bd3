/*
 * Holds a driver for the nearby list together with review fields for the detail page. These are
 * picSmall, position, onlineStatus, usernc, realname, username and scoreNum, plus score_numNum,
 * comment_text and create_time. Position and scoreNum are doubles and everything else is a string.
 * Each field has a plain getter and setter.
 */
package com.dalvilix.activity.model;

/**
 * 司机（附近司机列表）及其评价（司机详情）
 */
public class Person {
	private String picSmall;
	/**
	 * Latitude and longitude are doubles, so a driver never given a position reads as 0, 0.
	 */
	private double oplatitude;
	private double oplongitude;
	private String onlineStatus;
	private String usernc;
	private String realname;
	/**
	 * scoreNum is a double while score_numNum is a separate string field; setting one does not
	 * touch the other.
	 */
	private double scoreNum;
	private String username;
	private String score_numNum;
	private String comment_text;
	private String create_time;

	public String getPicSmall() { return picSmall; }
	public void setPicSmall(String picSmall) { this.picSmall = picSmall; }
	public double getOplatitude() { return oplatitude; }
	public void setOplatitude(double oplatitude) { this.oplatitude = oplatitude; }
	public double getOplongitude() { return oplongitude; }
	public void setOplongitude(double oplongitude) { this.oplongitude = oplongitude; }
	public String getOnlineStatus() { return onlineStatus; }
	public void setOnlineStatus(String onlineStatus) { this.onlineStatus = onlineStatus; }
	public String getUsernc() { return usernc; }
	public void setUsernc(String usernc) { this.usernc = usernc; }
	public String getRealname() { return realname; }
	public void setRealname(String realname) { this.realname = realname; }
	public double getScoreNum() { return scoreNum; }
	public void setScoreNum(double scoreNum) { this.scoreNum = scoreNum; }
	public String getUsername() { return username; }
	public void setUsername(String username) { this.username = username; }
	public String getScore_numNum() { return score_numNum; }
	public void setScore_numNum(String score_numNum) { this.score_numNum = score_numNum; }
	public String getComment_text() { return comment_text; }
	public void setComment_text(String comment_text) { this.comment_text = comment_text; }
	public String getCreate_time() { return create_time; }
	public void setCreate_time(String create_time) { this.create_time = create_time; }
}
