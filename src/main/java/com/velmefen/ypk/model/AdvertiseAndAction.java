/*
 * Holds two ArrayLists, one of Activate and one of Advertisement, each null until set.
 * Package-private access also lets same-package code reach them without the getters.
 */
package com.velmefen.ypk.model;

import java.util.ArrayList;

/**
 * 广告对象及 活动对象
 *
 */
public class AdvertiseAndAction {
	ArrayList<Activate> activateMap;
	ArrayList<Advertisement> adMap;
	public ArrayList<Activate> getActivateMap() {
		return activateMap;
	}
	public void setActivateMap(ArrayList<Activate> activateMap) {
		this.activateMap = activateMap;
	}
	public ArrayList<Advertisement> getAdMap() {
		return adMap;
	}
	public void setAdMap(ArrayList<Advertisement> adMap) {
		this.adMap = adMap;
	}

	
}
