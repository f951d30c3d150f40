// Stand-in for the map SDK's map controller: keeps overlays, centre and zoom; nothing is drawn.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

import com.baidu.mapapi.model.LatLng;

public class BaiduMap {

	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private LatLng target;
	private float zoom = 12f;

	BaiduMap() {
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = new Overlay(options);
		overlays.add(overlay);
		return overlay;
	}

	public void setMapStatus(MapStatusUpdate update) {
		if (update.target != null) {
			target = update.target;
		}
		if (update.zoom >= 0) {
			zoom = update.zoom;
		}
	}
}
