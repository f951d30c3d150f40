// Stand-in for the map SDK's map status change: a new centre and/or a new zoom level.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {

	/** null 表示不改中心 */
	final LatLng target;
	/** 小于 0 表示不改缩放级别 */
	final float zoom;

	MapStatusUpdate(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
