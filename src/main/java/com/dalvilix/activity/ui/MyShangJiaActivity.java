/*
 * Shows a fixed page with the header titled for merchant offers and the header's right-hand action
 * hidden. It loads no data and reacts to no clicks, because init only looks up the views.
 */
package com.dalvilix.activity.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvilix.activity.R;

public class MyShangJiaActivity extends Activity {

	private LinearLayout ll_back;
	private TextView tv_title, tv_shenqing;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_shang_jia);
		init();
		tv_title.setText("商家优惠信息");
		tv_shenqing.setVisibility(View.GONE);
	}

	private void init() {
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_shenqing = (TextView) findViewById(R.id.tv_shenqing);
	}
}
