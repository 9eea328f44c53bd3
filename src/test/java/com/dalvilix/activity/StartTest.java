/*
 * Checks where the start screen leads for each state of two preference flags, isFirstUse and
 * isFirstGetMap: a fresh install goes to the guide, then the agreement; isFirstUse alone cleared
 * leads to the agreement gate; both cleared lead to home. Each flag lives in a preferences file of
 * its own name, set through flag before the splash is launched.
 */
package com.dalvilix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.dalvilix.activity.ui.InitAnimationActivity;
import com.dalvilix.activity.ui.InitAnimationActivity1;
import com.dalvilix.activity.ui.MainActivity;
import com.dalvilix.activity.ui.SplashActivity;
import com.dalvilix.activity.ui.XieYiActivity;
import com.dalvilix.activity.ui.XieYiStaticActivity;

public class StartTest extends AppTestBase {

	/**
	 * commit writes synchronously, so the value is in place before the next launch reads it.
	 */
	private void flag(String name, boolean value) {
		app.getSharedPreferences(name, Context.MODE_PRIVATE).edit().putBoolean(name, value).commit();
	}

	private Intent splash() {
		return nextStarted(launch(SplashActivity.class));
	}

	@Test
	public void firstRunShowsGuideThenAgreement() {
		Intent guide = splash();
		assertEquals(InitAnimationActivity.class.getName(), guide.getComponent().getClassName());

		Activity pager = launch(InitAnimationActivity.class, guide);
		ViewPager pages = (ViewPager) pager.findViewById(R.id.view_pager);
		// The into button stays hidden on the second page and appears on the third.
		pages.setCurrentItem(1);
		assertFalse(shown(pager.findViewById(R.id.into)));
		pages.setCurrentItem(2);
		assertTrue(shown(pager.findViewById(R.id.into)));
		click(pager, R.id.into);
		Intent next = nextStarted(pager);
		assertEquals(XieYiActivity.class.getName(), next.getComponent().getClassName());
		// Default true makes this pass only if the guide stored false for isFirstUse.
		assertFalse(app.getSharedPreferences("isFirstUse", Context.MODE_PRIVATE).getBoolean("isFirstUse", true));
	}

	@Test
	public void welcomeLeftWithinItsThreeSecondsOpensNothing() throws Exception {
		// The activity is set up and at once taken to destroy; after 3.5 seconds, past its
		// three-second delay, no activity may have been started.
		Robolectric.buildActivity(InitAnimationActivity1.class).setup().pause().stop().destroy();
		Thread.sleep(3500);
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void laterStartWithoutAgreementOpensAgreementGate() {
		flag("isFirstUse", false);
		Intent next = splash();
		assertEquals(XieYiStaticActivity.class.getName(), next.getComponent().getClassName());
		// With only isFirstUse cleared, the gate opens with type "0".
		assertEquals("0", next.getStringExtra("type"));
	}

	@Test
	public void acceptedStartOpensHomeWithLeftMenu() {
		flag("isFirstUse", false);
		flag("isFirstGetMap", false);
		Intent next = splash();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

		Activity main = launch(MainActivity.class, next);
		assertTrue(shown(main.findViewById(R.id.btn_woyao_daijia)));
		// The left menu frame starts hidden and shows after ll_left is clicked.
		assertFalse(shown(main.findViewById(R.id.left_frame)));
		click(main, R.id.ll_left);
		assertTrue(shown(main.findViewById(R.id.left_frame)));
	}
}
