/*
 * Holds one income record as four strings: rechargeAmount, id, gonghao and createTime. Each field
 * has a plain getter and setter with no parsing or checks, so values stay in the form they were
 * set.
 */
package com.dalvilix.activity.model;

/**
 * 收入记录
 */
public class IncomeModel {
	private String rechargeAmount;
	private String id;
	private String gonghao;
	private String createTime;

	public String getRechargeAmount() { return rechargeAmount; }
	public void setRechargeAmount(String rechargeAmount) { this.rechargeAmount = rechargeAmount; }
	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getGonghao() { return gonghao; }
	public void setGonghao(String gonghao) { this.gonghao = gonghao; }
	public String getCreateTime() { return createTime; }
	public void setCreateTime(String createTime) { this.createTime = createTime; }
}
