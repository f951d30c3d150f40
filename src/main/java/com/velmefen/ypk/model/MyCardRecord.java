package com.velmefen.ypk.model;

import java.io.Serializable;

/**
 * 卡交易记录. money is signed text ("-12.00" for a payment); createTime is "yyyy-MM-dd ..." text.
 * orderSendType 1 marks an order that has an order detail page.
 */
public class MyCardRecord implements Serializable {
	private String id;
	private String orderNo;
	private String orderId;
	private int orderSendType;
	private String shopId; // "0" or absent: no shop
	private String payName;
	private String money;
	private String showMoney;
	private String showPayType;
	private String createTime;
	private String companyShopName;
	private String address;
	private String telphone;

	public String getId() {
		return id;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public String getOrderId() {
		return orderId;
	}

	public int getOrderSendType() {
		return orderSendType;
	}

	public String getShopId() {
		return shopId;
	}

	public String getPayName() {
		return payName;
	}

	public String getMoney() {
		return money;
	}

	public String getShowMoney() {
		return showMoney;
	}

	public String getShowPayType() {
		return showPayType;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getCompanyShopName() {
		return companyShopName;
	}

	public String getAddress() {
		return address;
	}

	public String getTelphone() {
		return telphone;
	}
}
