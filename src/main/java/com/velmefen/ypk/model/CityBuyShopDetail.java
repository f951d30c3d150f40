package com.velmefen.ypk.model;

import java.io.Serializable;

/**
 * 同城购商品详情: the product and the name of its shop.
 */
public class CityBuyShopDetail implements Serializable {
	private CityBuyProduct data;
	private String shopName;

	public CityBuyProduct getData() {
		return data;
	}

	public String getShopName() {
		return shopName;
	}
}
