/*
 * Sets a device location and its geocoded address, launches the app's own launch intent, then
 * walks guide, agreement and home, printing each screen's visible text. The location must be in
 * place before launch, before any screen asks for a fix.
 */
package com.dalvilix.activity;

import static org.robolectric.Shadows.shadowOf;

import java.util.Collections;
import java.util.Locale;

import org.junit.Test;

import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvilix.activity.map.SfdjApplication;

/**
 * The README's start command: runs the app in Robolectric, on a fresh install with a device location, against the
 * backend stand-in, following each screen it starts (guide, agreement accepted, home) and printing what each shows.
 * Not part of the test run: mvn test -Dtest=RunApp
 */
public class RunApp extends AppTestBase {

	@Test
	public void run() {
		System.out.println("backend stand-in: " + com.dalvilix.activity.util.StaticValues.serverurl);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(39.9087);
		here.setLongitude(116.3975);
		// The simulated fix becomes the GPS provider's last known location, the first provider
		// LocationClient asks.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		Address address = new Address(Locale.CHINA);
		address.setAddressLine(0, "北京市东城区东长安街");
		address.setLocality("北京市");
		// The application's location client geocodes with this Geocoder, so its shadow's result
		// supplies the address line and city of each fix.
		shadowOf(((SfdjApplication) app).mLocationClient.getGeocoder()).setFromLocation(Collections.singletonList(address));

		Activity screen = launch(com.dalvilix.activity.ui.SplashActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		print(screen);
		screen = follow(screen);
		ViewPager pager = (ViewPager) screen.findViewById(R.id.view_pager);
		System.out.println("  guide pages: " + pager.getAdapter().getCount());
		// Jump to the last guide page and idle the main looper so the page change takes effect
		// before printing.
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		print(screen);
		click(screen, R.id.into);
		Activity agreement = follow(screen);
		WebView page = (WebView) agreement.findViewById(R.id.webview);
		// The agreement HTML is loaded later and the print below dereferences it, so wait until it
		// is set.
		waitFor(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
		print(agreement);
		// Tags become spaces and whitespace runs collapse, giving the page as one line of text.
		System.out.println("  page: " + shadowOf(page).getLastLoadDataWithBaseURL().data.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim());
		System.out.println("  (accepting the agreement)");
		click(agreement, R.id.btn_xieyi_yes);
		Activity home = follow(agreement);
		ListView drivers = (ListView) home.findViewById(R.id.lv_drivers_list);
		// Home is printed only once the driver list adapter has at least one row.
		waitFor(() -> drivers.getAdapter() != null && drivers.getAdapter().getCount() > 0);
		print(home);
		System.out.println("  (switching to the driver list)");
		home.findViewById(R.id.ll_right).performClick();
		print(home.findViewById(R.id.rl_drivers_list));
	}

	private void print(Activity screen) {
		System.out.println("== " + screen.getClass().getSimpleName());
		print(screen.getWindow().getDecorView());
	}

	/**
	 * Walks the view tree depth first; a view that is not VISIBLE is skipped with all it contains.
	 * Buttons, being TextViews, print their labels too.
	 */
	private void print(View v) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println("  " + ((TextView) v).getText());
		}
		// List rows are built from the adapter with no convertView, so every row prints, and the
		// else keeps the ListView's own children from printing a second time.
		if (v instanceof ListView && ((ListView) v).getAdapter() != null) {
			for (int i = 0; i < ((ListView) v).getAdapter().getCount(); i++) {
				System.out.println("  - row " + (i + 1));
				print(((ListView) v).getAdapter().getView(i, null, (ListView) v));
			}
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
