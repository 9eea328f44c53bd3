/*
 * Parses an Alipay result string of the form key={value} into its status code and memo, and turns
 * the status into a message for the user.
 */
package com.dalvilix.activity.alipay;

/**
 * 支付宝返回结果：resultStatus={..};memo={..};result={..}
 */
public class Result {
	private String resultStatus;
	private String memo;

	public Result(String rawResult) {
		resultStatus = getValue(rawResult, "resultStatus");
		memo = getValue(rawResult, "memo");
	}

	/** 结果说明，用于提示 */
	public String getResult() {
		if ("9000".equals(resultStatus)) {
			return "支付成功";
		}
		if ("8000".equals(resultStatus)) {
			return "支付结果确认中";
		}
		if ("6001".equals(resultStatus)) {
			return "支付已取消";
		}
		// Any other status falls back to the memo, which is never null because getValue gives an
		// empty string for a missing key.
		return memo.length() > 0 ? memo : "支付失败";
	}

	// 取 key={...} 中的内容，没有时为空串
	private static String getValue(String raw, String key) {
		String prefix = key + "={";
		int start = raw.indexOf(prefix);
		if (start < 0) {
			return "";
		}
		start += prefix.length();
		int end = raw.indexOf("}", start);
		// With no closing brace the rest is taken, e.g. "memo={ok" gives "ok".
		return end < 0 ? raw.substring(start) : raw.substring(start, end);
	}
}
