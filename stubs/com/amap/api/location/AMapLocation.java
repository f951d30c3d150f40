// Stand-in for the location SDK's fix: an android Location that also carries the city name, the
// district name and the address.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

	private final String city;
	private final String district;
	private final String address;

	AMapLocation(String provider, double latitude, double longitude, String city, String district,
			String address) {
		super(provider);
		setLatitude(latitude);
		setLongitude(longitude);
		setTime(System.currentTimeMillis());
		this.city = city;
		this.district = district;
		this.address = address;
	}

	/** 城市名，如 "宁波市" */
	public String getCity() {
		return city;
	}

	/** 区县名，如 "海曙区" */
	public String getDistrict() {
		return district;
	}

	/** 地址，如 "浙江省宁波市海曙区中山东路" */
	public String getAddress() {
		return address;
	}
}
