/*
 * Takeaway category row; id and name can be set as well as read, and onClick holds the selection,
 * false on a new object.
 */
package com.velmefen.ypk.model;

import java.io.Serializable;

/**
 * 外卖商品分类. onClick marks the selected category.
 */
public class TakeAwayType implements Serializable {
	private String id;
	private String name;
	private boolean onClick;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean getOnClick() {
		return onClick;
	}

	public void setOnClick(boolean onClick) {
		this.onClick = onClick;
	}
}
