/*
 * Stand-in for the Baidu map SDK: the map of a MapView. Nothing is drawn; it keeps its overlays and
 * its status (center, zoom), readable through getOverlays() and getMapStatus().
 */
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
	private final List<OverlayOptions> overlays = new ArrayList<OverlayOptions>();
	private MapStatus mapStatus;

	BaiduMap(MapStatus mapStatus) {
		this.mapStatus = mapStatus;
	}

	public void addOverlay(OverlayOptions options) {
		overlays.add(options);
	}

	/** No animation here: the new status holds at once. */
	public void animateMapStatus(MapStatusUpdate update) {
		mapStatus = update.applyTo(mapStatus);
	}

	public List<OverlayOptions> getOverlays() {
		return overlays;
	}

	public MapStatus getMapStatus() {
		return mapStatus;
	}
}
