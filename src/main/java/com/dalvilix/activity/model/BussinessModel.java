/*
 * Holds one merchant offer as a title and an id, both strings.
 */
package com.dalvilix.activity.model;

/**
 * 商家优惠信息
 */
public class BussinessModel {
	private String title;
	private String id;

	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
}
