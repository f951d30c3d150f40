/*
 * Carries the pay detail of one order as strings, filled by MyOrderPayDetailParser through Gson.
 * Gson matches JSON keys to these field names, so renaming a field stops that key from being read.
 * Keys missing from the data leave the field null.
 */
package com.velmefen.ypk.model;

public class MyOrderPayDetail {
	private String maxPrice;
	private String priceShow;
	private String packPriceShow;
	private String orderId;
	private String orderName;
	private String userBalanceShow;/* "参加:66人" */
    /**
     * Order has every other field of this class but no freight, so copying a detail into an Order
     * drops this value.
     */
    private String freight;
    
	public String getFreight() {
		return freight;
	}

	public void setFreight(String freight) {
		this.freight = freight;
	}

	public String getUserBalanceShow() {
		return userBalanceShow;
	}

	public void setUserBalanceShow(String userBalanceShow) {
		this.userBalanceShow = userBalanceShow;
	}

	public String getMaxPrice() {
		return maxPrice;
	}

	public void setMaxPrice(String maxPrice) {
		this.maxPrice = maxPrice;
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

}
