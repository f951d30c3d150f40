// Stand-in for the location SDK's fix: an android Location that also carries the city name.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

	private final String city;

	AMapLocation(String provider, double latitude, double longitude, String city) {
		super(provider);
		setLatitude(latitude);
		setLongitude(longitude);
		setTime(System.currentTimeMillis());
		this.city = city;
	}

	/** 城市名，如 "宁波市" */
	public String getCity() {
		return city;
	}
}
