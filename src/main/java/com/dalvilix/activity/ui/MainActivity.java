package com.dalvilix.activity.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;

import com.dalvilix.activity.R;
import com.dalvilix.activity.view.LeftFragment;
import com.dalvilix.activity.view.SampleListFragment;

/**
 * 主界面：首页（附近司机）和左边菜单
 */
public class MainActivity extends FragmentActivity {

	private View left_frame;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		left_frame = findViewById(R.id.left_frame);
		// The menu lies over the home and stays hidden until showLeft.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.center_frame, new SampleListFragment())
				.replace(R.id.left_frame, new LeftFragment())
				.commit();
	}

	/**
	 * 打开左边菜单，再调一次关闭
	 */
	public void showLeft() {
		left_frame.setVisibility(left_frame.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onBackPressed() {
		// Back closes an open menu before it leaves the app.
		if (left_frame.getVisibility() == View.VISIBLE) {
			showLeft();
		} else {
			super.onBackPressed();
		}
	}
}
