// Stand-in for the Baidu map SDK's overlay helpers: draws a walking route as a start marker,
// an end marker and a line through its points.
package com.baidu.mapapi.overlayutil;

import java.util.ArrayList;
import java.util.List;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.WalkingRouteLine;

public class WalkingRouteOverlay extends OverlayManager {
	private WalkingRouteLine mRouteLine;

	public WalkingRouteOverlay(BaiduMap baiduMap) {
		super(baiduMap);
	}

	public void setData(WalkingRouteLine line) {
		mRouteLine = line;
	}

	@Override
	public List<OverlayOptions> getOverlayOptions() {
		List<OverlayOptions> options = new ArrayList<OverlayOptions>();
		List<LatLng> points = mRouteLine.getPoints();
		options.add(new MarkerOptions().position(points.get(0)).title("起点"));
		options.add(new MarkerOptions().position(points.get(points.size() - 1)).title("终点"));
		options.add(new PolylineOptions().points(points).width(10).color(0xAA00AA00));
		return options;
	}
}
