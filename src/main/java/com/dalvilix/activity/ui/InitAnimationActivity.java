/*
 * Shows a swipeable intro built from three images and, from the last page, leaves for either the
 * agreement screen or the main screen. onCreate makes one ImageView per drawable in images and
 * hands them to MPagerAdapter, which adds and removes those same views as pages come and go. The
 * isFirstGetMap preference read in onCreate picks the destination. The button's click then writes
 * isFirstUse as false; isFirstGetMap is only read here, never written.
 */
package com.dalvilix.activity.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.dalvilix.activity.R;

import java.util.ArrayList;
import java.util.List;

public class InitAnimationActivity extends Activity {
	private Button imgInto;
	private ViewPager viewPager;
	/**
	 * Read once in onCreate and true when never stored; true sends the user to XieYiActivity.
	 */
	private Boolean isFirstGetMap;

	/**
	 * Page order follows this array; getImages returns only constants, so it needs no view state
	 * when called from a field initializer.
	 */
	private int[] images = getImages();
	List<ImageView> list = new ArrayList<ImageView>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.anima_main);
		imgInto = (Button) findViewById(R.id.into);
		viewPager = (ViewPager) findViewById(R.id.view_pager);
		for (int i = 0; i < images.length; i++) {
			ImageView iv = new ImageView(this);
			iv.setBackgroundResource(images[i]);
			list.add(iv);
		}
		viewPager.setAdapter(new MPagerAdapter());
		// The pager builds the pages beside the one shown, so the enter button follows the page
		// shown: only the last one has it.
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				imgInto.setVisibility(position == list.size() - 1 ? View.VISIBLE : View.GONE);
			}
		});
		SharedPreferences firstGetMapPrefs = getSharedPreferences("isFirstGetMap",
				Context.MODE_PRIVATE);
		isFirstGetMap = firstGetMapPrefs.getBoolean("isFirstGetMap", true);

	}

	private int[] getImages() {
		return new int[] { R.drawable.init_1, R.drawable.init_2,
				R.drawable.init_3, };
	}

	class MPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {

			container.addView(list.get(position));
			// Hidden for every page built, and shown when the last page is built; the page then
			// selected has the last word (onPageSelected).
			imgInto.setVisibility(View.GONE);
			// the enter button is only shown on the last page
			if (position == list.size() - 1) {
				imgInto.setVisibility(View.VISIBLE);
				imgInto.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						SharedPreferences firstUsePrefs = getSharedPreferences(
								"isFirstUse", Context.MODE_PRIVATE);

						// With the default of true, a first run goes to XieYiActivity with type
						// "0".
						if (isFirstGetMap) {
							Intent intent = new Intent(
									getApplicationContext(),
									XieYiActivity.class);
							intent.putExtra("type", "0");
							startActivity(intent);
						} else {
							Intent intent = new Intent(
									getApplicationContext(), MainActivity.class);
							startActivity(intent);
						}
						// finish() does not stop this method, so the isFirstUse write below still
						// happens.
						finish();

						SharedPreferences.Editor editor = firstUsePrefs.edit();
						editor.putBoolean("isFirstUse", false);
						editor.commit();
					}
				});
			}
			// The page's key object is the view itself, which isViewFromObject compares by
			// identity.
			return list.get(position);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Views stay in list, so a page removed here is added back unchanged when
			// instantiateItem runs for it again.
			container.removeView(list.get(position));
		}

	}
}
