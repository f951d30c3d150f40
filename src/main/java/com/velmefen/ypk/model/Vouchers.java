/*
 * Voucher row mixing server values with two screen flags; server values have getters only, while
 * cheak and background also have setters so a list can toggle them.
 */
package com.velmefen.ypk.model;

import java.io.Serializable;

/**
 * 代金券. limit is the least amount the coupon needs (0: none); cheak and background are
 * the selection shown on screen.
 */
public class Vouchers implements Serializable {
	private String id;
	private String shopId;
	private String shopName;
	/**
	 * Amount as text; parse it before subtracting it from an order total.
	 */
	private String amount;
	private String description;
	private String beginTime;
	private String endTime;
	private double limit;
	/**
	 * cheak and background are independent flags; both start false on a new or deserialized
	 * voucher.
	 */
	private boolean cheak;
	private boolean background;

	public String getId() {
		return id;
	}

	public String getShopId() {
		return shopId;
	}

	public String getShopName() {
		return shopName;
	}

	public String getAmount() {
		return amount;
	}

	public String getDescription() {
		return description;
	}

	public String getBeginTime() {
		return beginTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public double getLimit() {
		return limit;
	}

	public boolean getCheak() {
		return cheak;
	}

	public void setCheak(boolean cheak) {
		this.cheak = cheak;
	}

	public boolean getBackground() {
		return background;
	}

	public void setBackground(boolean background) {
		this.background = background;
	}
}
