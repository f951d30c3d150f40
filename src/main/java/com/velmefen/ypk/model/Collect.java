package com.velmefen.ypk.model;

import java.io.Serializable;

/**
 * 收藏. flag marks a row picked for deletion and is not sent by the server.
 */
public class Collect implements Serializable {
	private String id;
	private String shopId;
	private String shopName;
	private String preLogo; // 店铺图片
	private String address;
	private boolean flag;

	public String getId() {
		return id;
	}

	public String getShopId() {
		return shopId;
	}

	public String getShopName() {
		return shopName;
	}

	public String getPreLogo() {
		return preLogo;
	}

	public String getAddress() {
		return address;
	}

	public boolean isFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}
}
