// Stand-in for the Baidu map SDK: the map's gesture and control switches.
package com.baidu.mapapi.map;

public class UiSettings {
	private boolean compassEnabled = true;
	private boolean rotateGesturesEnabled = true;

	public void setCompassEnabled(boolean enabled) {
		compassEnabled = enabled;
	}

	public boolean isCompassEnabled() {
		return compassEnabled;
	}

	public void setRotateGesturesEnabled(boolean enabled) {
		rotateGesturesEnabled = enabled;
	}

	public boolean isRotateGesturesEnabled() {
		return rotateGesturesEnabled;
	}
}
