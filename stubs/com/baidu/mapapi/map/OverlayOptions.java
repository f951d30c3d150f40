// Stand-in for the map SDK's overlay description base, taken by BaiduMap.addOverlay.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
