/*
 * Initializes the Baidu map SDK at startup and creates one LocationClient with a listener. Each
 * fix writes the coordinates, and when present the address and city, into StaticValues. The
 * address is also shown in mLocationResult once that field is set.
 */
package com.dalvilix.activity.map;

import android.app.Application;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.SDKInitializer;
import com.dalvilix.activity.util.StaticValues;

/**
 * 应用：启动地图SDK，持有定位客户端
 */
public class SfdjApplication extends Application {
	/**
	 * onCreate only creates it and registers the listener; it does not call start.
	 */
	public LocationClient mLocationClient;
	/** 首页的地址栏，定位到地址时写入 */
	public TextView mLocationResult;

	@Override
	public void onCreate() {
		super.onCreate();
		// 须在任何MapView填充之前
		SDKInitializer.initialize(this);
		mLocationClient = new LocationClient(this.getApplicationContext());
		mLocationClient.registerLocationListener(new MyLocationListener());
	}

	/**
	 * 定位结果写入StaticValues
	 */
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Coordinates are stored for every fix, even one that carries no address.
			StaticValues.MyLatitude = location.getLatitude();
			StaticValues.MyLongitude = location.getLongitude();
			// 没有地址时保留原来的地址和城市
			if (location.getAddrStr() == null) {
				return;
			}
			StaticValues.MyGetAddress = location.getAddrStr();
			StaticValues.GetCity = location.getCity();
			if (mLocationResult != null) {
				mLocationResult.setText(location.getAddrStr());
			}
		}
	}
}
