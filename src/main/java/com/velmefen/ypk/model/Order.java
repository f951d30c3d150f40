/*
 * Holds one orderable line with a name, price texts, an order id, a count text and an isChecked
 * selection flag. It has the same string fields as MyOrderPayDetail apart from freight, and
 * isChecked, being a primitive, starts false for each new instance.
 */
package com.velmefen.ypk.model;

import java.io.Serializable;

/**
 * Implements Serializable without a declared serialVersionUID, so the runtime derives one from the
 * class shape, and adding, removing or retyping a field changes it.
 */
public class Order implements Serializable {
	private String orderName; // 菜的名称
	private String priceShow;
	private String packPriceShow;
	private String orderId;
	private String maxPrice; // 菜的单价
	private String userBalanceShow; // 菜的数量

	private boolean isChecked; // 判断checkbox是否被选中

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	public String getUserBalanceShow() {
		return userBalanceShow;
	}

	public void setUserBalanceShow(String userBalanceShow) {
		this.userBalanceShow = userBalanceShow;
	}

	public String getPriceShow() {
		return priceShow;
	}

	public void setPriceShow(String priceShow) {
		this.priceShow = priceShow;
	}

	public String getPackPriceShow() {
		return packPriceShow;
	}

	public void setPackPriceShow(String packPriceShow) {
		this.packPriceShow = packPriceShow;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getOrderName() {
		return orderName;
	}

	public void setOrderName(String orderName) {
		this.orderName = orderName;
	}

	public String getMaxPrice() {
		return maxPrice;
	}

	public void setMaxPrice(String maxPrice) {
		this.maxPrice = maxPrice;
	}

}
