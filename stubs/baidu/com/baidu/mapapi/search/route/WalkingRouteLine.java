// Stand-in for the Baidu route search SDK: a walking route.
package com.baidu.mapapi.search.route;

import java.util.List;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;

public class WalkingRouteLine extends RouteLine {
	WalkingRouteLine(List<LatLng> points) {
		super(points);
	}
}
