/*
 * Holds one coupon: code, price, istatus and end time, all strings with plain getters and setters.
 */
package com.dalvilix.activity.model;

/**
 * 优惠券
 */
public class QuanMaModel {
	private String code;
	private String price;
	/**
	 * The status is kept as text; no values are defined or checked here.
	 */
	private String istatus;
	private String endTime;

	public String getCode() { return code; }
	public void setCode(String code) { this.code = code; }
	public String getPrice() { return price; }
	public void setPrice(String price) { this.price = price; }
	public String getIstatus() { return istatus; }
	public void setIstatus(String istatus) { this.istatus = istatus; }
	public String getEndTime() { return endTime; }
	public void setEndTime(String endTime) { this.endTime = endTime; }
}
