package com.velmefen.ypk.model;

import java.io.Serializable;

/**
 * 城市id: 按城市名和区县名查到的区县id. Built by CityIdParser (data).
 */
public class CityId implements Serializable {
	private String id;

	public String getId() {
		return id;
	}
}
