// Stand-in for the navigation SDK's map controller: keeps level, layer mode and centre; nothing is drawn.
package com.baidu.navisdk.comapi.mapcontrol;

public class BNMapController {

	private static final BNMapController INSTANCE = new BNMapController();

	private int level;
	private int layerMode;
	/** 中心点，经纬度乘以 1E5 */
	private int centerLongitudeE5;
	private int centerLatitudeE5;

	private BNMapController() {
	}

	public static BNMapController getInstance() {
		return INSTANCE;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setLayerMode(int mode) {
		layerMode = mode;
	}

	/** 移动中心点，先经度后纬度，均乘以 1E5 */
	public void locateWithAnimation(int longitudeE5, int latitudeE5) {
		centerLongitudeE5 = longitudeE5;
		centerLatitudeE5 = latitudeE5;
	}

	public void onResume() {
	}

	public void onPause() {
	}
}
