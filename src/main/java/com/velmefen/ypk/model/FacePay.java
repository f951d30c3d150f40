package com.velmefen.ypk.model;

import java.io.Serializable;

/**
 * 面付结果. status 0: balance too low, not paid (the pay screens return result 1); 1: paid.
 */
public class FacePay implements Serializable {
	private String orderNo;
	private double facePayPrice; // 免密上限
	private double balance; // 可用余额
	private double price; // 支付金额
	private int status;
	private String payTime;
	private String companyShopName;

	public String getOrderNo() {
		return orderNo;
	}

	public double getFacePayPrice() {
		return facePayPrice;
	}

	public double getBalance() {
		return balance;
	}

	public double getPrice() {
		return price;
	}

	public int getStatus() {
		return status;
	}

	public String getPayTime() {
		return payTime;
	}

	public String getCompanyShopName() {
		return companyShopName;
	}
}
