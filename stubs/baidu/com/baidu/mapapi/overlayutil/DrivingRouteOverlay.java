// Stand-in for the Baidu map SDK's overlay helpers: the driving route overlay; the app only
// subclasses it for its marker icons and never gives it a route, so it draws nothing.
package com.baidu.mapapi.overlayutil;

import java.util.ArrayList;
import java.util.List;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.OverlayOptions;

public class DrivingRouteOverlay extends OverlayManager {
	public DrivingRouteOverlay(BaiduMap baiduMap) {
		super(baiduMap);
	}

	@Override
	public List<OverlayOptions> getOverlayOptions() {
		return new ArrayList<OverlayOptions>();
	}

	public BitmapDescriptor getStartMarker() {
		return null;
	}

	public BitmapDescriptor getTerminalMarker() {
		return null;
	}
}
