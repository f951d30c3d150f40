/*
 * Takeaway product carrying server values, which have getters only, alongside cart state the
 * screen changes through setters on the same object.
 */
package com.velmefen.ypk.model;

import java.io.Serializable;

/**
 * 外卖商品. Prices and counts from the server are text; number, check and choice are
 * the cart state kept on screen.
 */
public class ShopProduct implements Serializable {
	private String id;
	private String catId;
	private String name;
	private String showImg;
	/**
	 * Display text for the price, e.g. "12.50"; adding it to a total needs parsing first.
	 */
	private String priceShow;
	private String packPriceShow; // 打包费
	private String stockCount;
	/**
	 * Reads false when the server omits it, so such a product has no purchase limit.
	 */
	private boolean limit; // 限购
	/**
	 * Text count that matters when limit is true; parse it before comparing it with number.
	 */
	private String limitCount;
	/**
	 * Primitive int, so a product not yet added holds 0 rather than null.
	 */
	private int number; // 已选数量
	private boolean check;
	private boolean choice;

	public String getId() {
		return id;
	}

	public String getCatId() {
		return catId;
	}

	public String getName() {
		return name;
	}

	public String getShowImg() {
		return showImg;
	}

	public String getPriceShow() {
		return priceShow;
	}

	public String getPackPriceShow() {
		return packPriceShow;
	}

	public String getStockCount() {
		return stockCount;
	}

	public boolean getLimit() {
		return limit;
	}

	public String getLimitCount() {
		return limitCount;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public boolean getCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}

	public void setChoice(boolean choice) {
		this.choice = choice;
	}
}
