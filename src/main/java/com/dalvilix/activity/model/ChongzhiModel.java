/*
 * Holds one top-up record: amount and time, both kept as strings with no parsing or checks.
 */
package com.dalvilix.activity.model;

/**
 * 充值记录
 */
public class ChongzhiModel {
	private String rechargeAmount;
	private String rechargeTime;

	public String getRechargeAmount() { return rechargeAmount; }
	public void setRechargeAmount(String rechargeAmount) { this.rechargeAmount = rechargeAmount; }
	public String getRechargeTime() { return rechargeTime; }
	public void setRechargeTime(String rechargeTime) { this.rechargeTime = rechargeTime; }
}
