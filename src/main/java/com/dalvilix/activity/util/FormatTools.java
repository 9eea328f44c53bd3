/*
 * Validates a phone number and an amount with regexes that must match the whole string.
 */
package com.dalvilix.activity.util;

/**
 * 格式校验
 */
public class FormatTools {

	/** 手机号：1开头的11位数字 */
	public static boolean IsPhoneNum(String phone) {
		return phone.matches("1\\d{10}");
	}

	/** 金额：数字，可带小数部分 */
	public static boolean isNumeric(String str) {
		return str.matches("\\d+(\\.\\d+)?");
	}
}
