/*
 * Returns kilometres by dividing the metre result of Utils by 1000. Longitude comes before
 * latitude here, so the arguments are reordered for Utils.
 */
package com.velmefen.ypk.util;

/**
 * 经纬度距离
 */
public class LongitudeLatitudeUtil {

	/**
	 * 两点间的球面距离(公里)，参数先经度后纬度
	 */
	public static double GetDistance(double lng1, double lat1, double lng2, double lat2) {
		return Utils.DistanceOfTwoPoints(lat1, lng1, lat2, lng2) / 1000;
	}

}
