/*
 * Holds one order as plain fields, each with a getter and setter and no logic, so every value
 * reads back exactly as last set. Prices, the order number and the status are strings, so any
 * arithmetic or status test has to happen in callers. The int fields typeStatus, orderSendType and
 * detailPercentage read 0 when never set. The five could* permission flags are boxed Booleans that
 * stay null until set, and flag alone starts at false.
 */
package com.velmefen.ypk.model;

public class MyOrder {
	private String id;

	private String shopId;
	/**
	 * Primitive int, so an order that never sets it reads as 0, the same value the note asks for.
	 */
	private int detailPercentage;// 这个在通用订单确认订单里面不会有这个字段 给
									// 0
	private String orderNo;
	private String price;

	private String companyName;

	private String consumePrice;/* 实际的组团订单详情里面没有这个给 0 */
	private String orderStatus;
	private int orderSendType;/* 这个在服务类订单和组团订单下没有这个字段给 0 */
	private String createTime;
	private int typeStatus;// 0退款订单 1 代表普通确认订单 2代表服务类订单 3代表组团订单

	private String preLogo;
	/**
	 * Boxed Boolean, so using it in an if while it is still null throws NullPointerException when
	 * unboxed. Callers need a value or a null check here, and the same holds for the four flags
	 * below.
	 */
	private Boolean couldConfirm;// 能否确认订单 0代表 false 1 代表 true 其余2-7都是 true
	private Boolean couldCancel;// 能否取消订单 0代表 false 1 代表 true 其余2-7都是 true
	private Boolean couldRemove;
	private Boolean couldComment;
	private Boolean couldPay;

	/**
	 * The only field with an initializer, so a new order reads false here rather than null. Only
	 * getFlag and setFlag touch it.
	 */
	private Boolean flag = false; // 标志位 判断是否被选中

	public int getOrderSendType() {
		return orderSendType;
	}

	public void setOrderSendType(int orderSendType) {
		this.orderSendType = orderSendType;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public String getConsumePrice() {
		return consumePrice;
	}

	public void setConsumePrice(String consumePrice) {
		this.consumePrice = consumePrice;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getTypeStatus() {
		return typeStatus;
	}

	public void setTypeStatus(int typeStatus) {
		this.typeStatus = typeStatus;
	}

	public Boolean getCouldRemove() {
		return couldRemove;
	}

	public void setCouldRemove(Boolean couldRemove) {
		this.couldRemove = couldRemove;
	}

	public String getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(String orderStatus) {
		this.orderStatus = orderStatus;
	}

	public Boolean getCouldConfirm() {
		return couldConfirm;
	}

	public void setCouldConfirm(Boolean couldConfirm) {
		this.couldConfirm = couldConfirm;
	}

	public int getDetailPercentage() {
		return detailPercentage;
	}

	public void setDetailPercentage(int detailPercentage) {
		this.detailPercentage = detailPercentage;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getPreLogo() {
		return preLogo;
	}

	public void setPreLogo(String preLogo) {
		this.preLogo = preLogo;
	}

	public String getShopId() {
		return shopId;
	}

	public void setShopId(String shopId) {
		this.shopId = shopId;
	}

	public Boolean getCouldCancel() {
		return couldCancel;
	}

	public void setCouldCancel(Boolean couldCancel) {
		this.couldCancel = couldCancel;
	}

	public Boolean getCouldComment() {
		return couldComment;
	}

	public void setCouldComment(Boolean couldComment) {
		this.couldComment = couldComment;
	}

	public Boolean getCouldPay() {
		return couldPay;
	}

	public void setCouldPay(Boolean couldPay) {
		this.couldPay = couldPay;
	}

	public Boolean getFlag() {
		return flag;
	}

	public void setFlag(Boolean flag) {
		this.flag = flag;
	}

}
