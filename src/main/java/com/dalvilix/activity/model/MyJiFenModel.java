/*
 * Holds one points record: the points value and the creation time as strings, with snake_case
 * names kept in the accessors.
 */
package com.dalvilix.activity.model;

/**
 * 积分记录
 */
public class MyJiFenModel {
	private String intregral_value;
	private String create_time;

	public String getIntregral_value() { return intregral_value; }
	public void setIntregral_value(String intregral_value) { this.intregral_value = intregral_value; }
	public String getCreate_time() { return create_time; }
	public void setCreate_time(String create_time) { this.create_time = create_time; }
}
