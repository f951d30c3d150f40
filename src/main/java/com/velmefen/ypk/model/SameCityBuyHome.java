package com.velmefen.ypk.model;

import java.io.Serializable;

/**
 * 同城购首页的店铺.
 */
public class SameCityBuyHome implements Serializable {
	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
