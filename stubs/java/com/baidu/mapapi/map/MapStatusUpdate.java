/*
 * Stand-in for the Baidu map SDK: a change of the map status (a new zoom level).
 */
package com.baidu.mapapi.map;

public class MapStatusUpdate {
	private final float zoom;

	MapStatusUpdate(float zoom) {
		this.zoom = zoom;
	}

	MapStatus applyTo(MapStatus status) {
		return new MapStatus(status.target, zoom);
	}
}
