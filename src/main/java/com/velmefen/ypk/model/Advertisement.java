package com.velmefen.ypk.model;

import java.io.Serializable;

/**
 * 广告. openType: 0 or 1 opens the ad in a web view, 2 the same-city buy home, 3 the
 * shop shopId.
 */
public class Advertisement implements Serializable {
	private String preImg; // 图片地址
	private int openType;
	private String shopId;
	private String url; // 链接地址

	public String getPreImg() {
		return preImg;
	}

	public int getOpenType() {
		return openType;
	}

	public String getShopId() {
		return shopId;
	}

	public String getUrl() {
		return url;
	}
}
