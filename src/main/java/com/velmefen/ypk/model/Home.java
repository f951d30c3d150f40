/*
 * Holds a city id and a list of Shop entries. cityId is a primitive int, so it reads 0 when never
 * set, while the list reads null.
 */
package com.velmefen.ypk.model;

import java.util.List;

public class Home {
	
	private int cityId;  //用户所在城市id
	
	private List<Shop> hotCompanyList;  //热门商家列表

	public int getCityId() {
		return cityId;
	}

	public void setCityId(int cityId) {
		this.cityId = cityId;
	}

	public List<Shop> getHotCompanyList() {
		return hotCompanyList;
	}

	public void setHotCompanyList(List<Shop> hotCompanyList) {
		this.hotCompanyList = hotCompanyList;
	}
	

}
