package com.dalvilix.activity.model;

/**
 * 积分商城礼品
 */
public class ScoreModel {
	/**
	 * Holds one gift from the points shop: gift name, credit, small_image and id. All four are
	 * strings, each with a plain getter and setter.
	 */
	private String giftName;
	private String credit;
	private String small_image;
	private String id;

	public String getGiftName() { return giftName; }
	public void setGiftName(String giftName) { this.giftName = giftName; }
	public String getCredit() { return credit; }
	public void setCredit(String credit) { this.credit = credit; }
	public String getSmall_image() { return small_image; }
	public void setSmall_image(String small_image) { this.small_image = small_image; }
	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
}
