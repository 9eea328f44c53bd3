// Stand-in for the Baidu route search SDK (a server): a walking route is the straight line
// from the start node to the end node, handed to the listener at once.
package com.baidu.mapapi.search.route;

import java.util.Arrays;
import java.util.Collections;

public class RoutePlanSearch {
	private OnGetRoutePlanResultListener listener;

	private RoutePlanSearch() {
	}

	public static RoutePlanSearch newInstance() {
		return new RoutePlanSearch();
	}

	public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
		this.listener = listener;
	}

	public void walkingSearch(WalkingRoutePlanOption option) {
		WalkingRouteLine line = new WalkingRouteLine(Arrays.asList(option.from.getLocation(), option.to.getLocation()));
		listener.onGetWalkingRouteResult(new WalkingRouteResult(Collections.singletonList(line)));
	}

	/** the search holds nothing that needs releasing here */
	public void destroy() {
	}
}
