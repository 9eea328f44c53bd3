// Stand-in for the Baidu route search SDK: a route as the points it runs through.
package com.baidu.mapapi.search.core;

import java.util.List;

import com.baidu.mapapi.model.LatLng;

public class RouteLine {
	private final List<LatLng> points;

	protected RouteLine(List<LatLng> points) {
		this.points = points;
	}

	public List<LatLng> getPoints() {
		return points;
	}
}
