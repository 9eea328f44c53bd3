// Stand-in for the Baidu map SDK: a change of the map status; what it leaves null stays as it was.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public class MapStatusUpdate {
	private final LatLng target;
	private final Float zoom;
	private final LatLngBounds bound;

	MapStatusUpdate(LatLng target, Float zoom, LatLngBounds bound) {
		this.target = target;
		this.zoom = zoom;
		this.bound = bound;
	}

	MapStatus applyTo(MapStatus status) {
		return new MapStatus(target != null ? target : status.target, zoom != null ? zoom : status.zoom,
				bound != null ? bound : status.bound);
	}
}
