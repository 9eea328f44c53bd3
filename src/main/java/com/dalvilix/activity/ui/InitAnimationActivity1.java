/*
 * Shows a one-page animated splash and opens MainActivity after three seconds. onCreate lets
 * initData either jump straight to MainActivity on API levels below 12 or inflate the single page
 * into the ViewPager through MPagerAdapter, and then starts MyThread in both cases. MyThread waits
 * on its own thread, then launches MainActivity and finishes this activity. onDestroy interrupts
 * it, so leaving early cancels that pending launch.
 */
package com.dalvilix.activity.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;

import com.dalvilix.activity.R;
import com.dalvilix.activity.view.GifMovieView;

public class InitAnimationActivity1 extends Activity {

	private ViewPager viewPager; // 当前viewPager
	private View[] views;// 介绍界面的view

	/**
	 * Holds the GIF resource for each page. instantiateItem reads draws[position] next to
	 * views[position], so this array needs at least as many entries as views.
	 */
	private int[] draws = { R.drawable.welcome };
	private MyThread thread;// 三秒后打开主界面

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which initData calls, so this
		// call has to come first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		initData();
		thread=new MyThread();
		thread.start();
	}

	@Override
	protected void onDestroy() {
		// Left before the three seconds ran out (or already moved on): the main screen is not opened again.
		thread.interrupt();
		super.onDestroy();
	}

	private void initData() {
		if (Build.VERSION.SDK_INT < 12) {
			Intent intent=new Intent(InitAnimationActivity1.this,MainActivity.class);
			startActivity(intent);
			InitAnimationActivity1.this.finish();
		} else {
			setContentView(R.layout.anima_main);
			// There is a single page, so getCount reports 1 and the pager shows only the welcome
			// view.
			views = new View[1];
			views[0] = View.inflate(this, R.layout.splashpager, null);
			viewPager = (ViewPager) findViewById(R.id.view_pager);
			viewPager.setAdapter(new MPagerAdapter());
		}
	}

	class MPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return views.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key, so an identity comparison
			// is enough.
			return view == object;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(views[position]);
		}

		@Override
		public Object instantiateItem(View container, final int position) {
			((ViewPager) container).addView(views[position]);
			((GifMovieView) views[position].findViewById(R.id.gifcont)).setMovieResource(draws[position]);
			views[position].findViewById(R.id.into).setVisibility(View.GONE);
			if (position == 1) {
				views[position].findViewById(R.id.into).setVisibility(View.VISIBLE);
				views[position].findViewById(R.id.into).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(InitAnimationActivity1.this, MainActivity.class);
						startActivity(intent);
						InitAnimationActivity1.this.finish();
					}
				});
			}
			return views[position];
		}
	}
	
	private class MyThread extends Thread {
		@Override
		public void run() {
			super.run();
			try {
				// Waits 3000 ms. If onDestroy interrupts the thread during this wait,
				// InterruptedException is thrown and the launch below is skipped.
				Thread.sleep(3000);
				Intent intent = new Intent(getApplicationContext(),
						MainActivity.class);
				startActivity(intent);
				InitAnimationActivity1.this.finish();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		}

	}
}
