/*
 * Read-only activity list item with no setters or constructor, so its three fields are set only
 * reflectively, as when deserialized.
 */
package com.velmefen.ypk.model;

import java.io.Serializable;

/**
 * 活动列表项: title, detail text and picture url.
 */
public class Activate implements Serializable {
	private String title;
	private String detail;
	private String showImg;

	public String getTitle() {
		return title;
	}

	public String getDetail() {
		return detail;
	}

	public String getShowImg() {
		return showImg;
	}
}
