/*
 * Holds one order as seven strings: id, istatus, type label, start address, appointment time,
 * creation time and total cost. Each field has a plain getter and setter, with no parsing or
 * checks.
 */
package com.dalvilix.activity.model;

/**
 * 订单
 */
public class OrderModel {
	private String id;
	/**
	 * The status is kept as text; no codes are defined or checked here.
	 */
	private String istatus;
	private String orderTypeStr;
	private String startAddress;
	private String appointmentTime;
	private String createTime;
	/**
	 * The total is text, so any arithmetic needs a parse first.
	 */
	private String totalCosts;

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getIstatus() { return istatus; }
	public void setIstatus(String istatus) { this.istatus = istatus; }
	public String getOrderTypeStr() { return orderTypeStr; }
	public void setOrderTypeStr(String orderTypeStr) { this.orderTypeStr = orderTypeStr; }
	public String getStartAddress() { return startAddress; }
	public void setStartAddress(String startAddress) { this.startAddress = startAddress; }
	public String getAppointmentTime() { return appointmentTime; }
	public void setAppointmentTime(String appointmentTime) { this.appointmentTime = appointmentTime; }
	public String getCreateTime() { return createTime; }
	public void setCreateTime(String createTime) { this.createTime = createTime; }
	public String getTotalCosts() { return totalCosts; }
	public void setTotalCosts(String totalCosts) { this.totalCosts = totalCosts; }
}
