/*
 * Reuses the address picker of HandDoAddressActivity but hands the chosen address and coordinates
 * back through setResult.
 */
package com.dalvilix.activity.ui;

import android.content.Intent;
import android.os.Bundle;

/**
 * 预约的出发地点（type "0"）或目的地（type "1"）：选法同 HandDoAddressActivity，地址返回给调用页
 */
public class GetYuYueAddressActivity extends HandDoAddressActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any other type keeps the parent's start-point title.
		if ("1".equals(getIntent().getStringExtra("type"))) {
			tv_title.setText("目的地");
		}
	}

	@Override
	protected void setAddress(String address, double latitude, double longitude) {
		Intent data = new Intent();
		data.putExtra("Getaddress", address);
		data.putExtra("Latitude", latitude);
		// Coordinates arrive as 0 when the geocoder found no match.
		data.putExtra("Longitude", longitude);
		setResult(RESULT_OK, data);
		finish();
	}
}
