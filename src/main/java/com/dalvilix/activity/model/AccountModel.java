/*
 * Holds one spending record as strings: the amount actually paid and the payment time.
 */
package com.dalvilix.activity.model;

/**
 * 消费记录
 */
public class AccountModel {
	private String realPay;
	private String payTime;

	public String getRealPay() { return realPay; }
	public void setRealPay(String realPay) { this.realPay = realPay; }
	public String getPayTime() { return payTime; }
	public void setPayTime(String payTime) { this.payTime = payTime; }
}
