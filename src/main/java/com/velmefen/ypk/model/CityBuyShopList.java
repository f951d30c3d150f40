/*
 * Read-only same-city product row; price is text, so any sum or comparison needs it parsed to a
 * number first.
 */
package com.velmefen.ypk.model;

import java.io.Serializable;

/**
 * 同城购商品列表项.
 */
public class CityBuyShopList implements Serializable {
	private String id;
	private String name;
	private String image;
	private String price; // decimal text, e.g. "12.50"

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getImage() {
		return image;
	}

	public String getPrice() {
		return price;
	}
}
