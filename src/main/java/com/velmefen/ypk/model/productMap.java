/*
 * Holds a product's id, name, image, quantity and price text, plus a good flag; quantity and price
 * are strings, so any arithmetic on them needs parsing first.
 */
package com.velmefen.ypk.model;

public class productMap {
	private String id;
	private String orderTotalProductPriceShow;
	private String quantity;
	private String name;
	private String showImg;
	/**
	 * Initialized to false so getGood returns false rather than null until set; setGood(null)
	 * would still store null.
	 */
	private Boolean good = false;
	public Boolean getGood() {
		return good;
	}
	public void setGood(Boolean good) {
		this.good = good;
	}

	public String getShowImg() {
		return showImg;
	}
	public void setShowImg(String showImg) {
		this.showImg = showImg;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getOrderTotalProductPriceShow() {
		return orderTotalProductPriceShow;
	}
	public void setOrderTotalProductPriceShow(String orderTotalProductPriceShow) {
		this.orderTotalProductPriceShow = orderTotalProductPriceShow;
	}
	public String getQuantity() {
		return quantity;
	}
	public void setQuantity(String quantity) {
		this.quantity = quantity;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}

}
