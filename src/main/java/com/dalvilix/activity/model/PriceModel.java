/*
 * Holds one row of a price table: a date-time label and a price, both strings.
 */
package com.dalvilix.activity.model;

/**
 * 价格表一行
 */
public class PriceModel {
	private String dateTimeStr;
	private String price;

	public String getDateTimeStr() { return dateTimeStr; }
	public void setDateTimeStr(String dateTimeStr) { this.dateTimeStr = dateTimeStr; }
	public String getPrice() { return price; }
	public void setPrice(String price) { this.price = price; }
}
