// Stand-in for the Baidu route search SDK: the walking routes found.
package com.baidu.mapapi.search.route;

import java.util.List;

import com.baidu.mapapi.search.core.SearchResult;

public class WalkingRouteResult extends SearchResult {
	private final List<WalkingRouteLine> routeLines;

	WalkingRouteResult(List<WalkingRouteLine> routeLines) {
		this.routeLines = routeLines;
	}

	public List<WalkingRouteLine> getRouteLines() {
		return routeLines;
	}
}
