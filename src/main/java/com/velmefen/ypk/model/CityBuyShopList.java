package com.velmefen.ypk.model;

import java.io.Serializable;

/**
 * 同城购商品列表项.
 */
public class CityBuyShopList implements Serializable {
	private String id;

	public String getId() {
		return id;
	}
}
