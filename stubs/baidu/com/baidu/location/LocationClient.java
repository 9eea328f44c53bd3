// Stand-in for the Baidu location SDK (a device): hands on to Android's LocationManager for the
// last known location and to Geocoder for its address, and gives them to the listeners at once.
package com.baidu.location;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

public class LocationClient {
	private final Context context;
	private final Geocoder geocoder;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option;

	public LocationClient(Context context) {
		this.context = context;
		geocoder = new Geocoder(context);
	}

	/** 取地址用的Geocoder（测试经它的shadow给出地址） */
	public Geocoder getGeocoder() {
		return geocoder;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	/**
	 * The option is never read: there are no repeated fixes at the scan span, unlike the Baidu
	 * client, and coordinates stay as Android gives them whatever coordinate type is set.
	 */
	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		requestLocation();
	}

	public void stop() {
	}

	public void requestLocation() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location last = null;
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER }) {
			if (last == null) {
				last = manager.getLastKnownLocation(provider);
			}
		}
		if (last == null) {
			return;
		}
		BDLocation location = new BDLocation();
		location.setLatitude(last.getLatitude());
		location.setLongitude(last.getLongitude());
		try {
			List<Address> addresses = geocoder.getFromLocation(last.getLatitude(), last.getLongitude(), 1);
			if (!addresses.isEmpty()) {
				location.setAddrStr(addresses.get(0).getAddressLine(0));
				location.setCity(addresses.get(0).getLocality());
			}
		} catch (IOException e) {
			// 没有地址，只给经纬度
		}
		for (BDLocationListener listener : listeners) {
			listener.onReceiveLocation(location);
		}
	}
}
