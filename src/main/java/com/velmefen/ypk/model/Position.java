/*
 * Read-only service point record; all eight values are text with getters only, filled
 * reflectively.
 */
package com.velmefen.ypk.model;

import java.io.Serializable;

/**
 * 充值/使用网点. distance is in metres; coordX/coordY may be empty.
 */
public class Position implements Serializable {
	private String name;
	private String address;
	private String route; // 路线
	private String chargeTime; // 营业时间
	private String telphone;
	/**
	 * Text, not a number: compared as strings "1200" sorts before "850", so parse it before
	 * ordering by distance.
	 */
	private String distance;
	private String coordX;
	private String coordY;

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	public String getRoute() {
		return route;
	}

	public String getChargeTime() {
		return chargeTime;
	}

	public String getTelphone() {
		return telphone;
	}

	public String getDistance() {
		return distance;
	}

	public String getCoordX() {
		return coordX;
	}

	public String getCoordY() {
		return coordY;
	}
}
