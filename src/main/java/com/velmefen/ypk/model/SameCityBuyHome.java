/*
 * Read-only shop entry for the same-city home list: id, name and picture, all text set
 * reflectively.
 */
package com.velmefen.ypk.model;

import java.io.Serializable;

/**
 * 同城购首页的店铺.
 */
public class SameCityBuyHome implements Serializable {
	private String id;
	private String name;
	private String image; // 店铺图片

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getImage() {
		return image;
	}
}
