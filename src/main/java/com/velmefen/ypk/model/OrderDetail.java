/*
 * Holds the full detail of one order: amounts, buyer contact, shop data, the times the order
 * reached each stage, refund and rejection remarks, the same could* permission flags MyOrder has,
 * a product list and a nested OrderCommentMap. It is a plain holder with a getter and setter per
 * field and no checks. Each field reads back exactly as set and stays null, or 0 for
 * detailPercentage, when never set. Fields are declared in several places between the accessors,
 * which has no effect on behavior.
 */
package com.velmefen.ypk.model;

import java.util.List;

public class OrderDetail {
	private String orderNo;
	private String freight;
	private String contact;
	private String price;
	/**
	 * The only primitive field, so an unset value reads 0 rather than null.
	 */
	private int detailPercentage;
	/**
	 * The getter returns this same list, so edits made through it change this order.
	 */
	private List<productMap> productListMap;
	private String companyName;
	private String phone;
	private String address;
	private String orderTime;

	private String receiveTime;

	private String finishTime; /* 订单完成时间 */

	private String servicePhone; /* 联系客服 */

	private String companyPhone; /* 这个是服务类订单 点击拨打按钮 */
	/**
	 * rejectRemark and disagreeRemark are separate strings, and the class ties neither to a status
	 * field.
	 */
	private String rejectRemark; /* 订单被拒原因 */
	/**
	 * refundedTime and refundingTime are kept separately, and neither is derived from the other or
	 * from orderTime.
	 */
	private String refundedTime;
	private String refundingTime; /* 退款时间 */
	/**
	 * These five boxed Booleans mirror the could* flags of MyOrder. Each stays null until set, and
	 * unboxing a null one throws NullPointerException.
	 */
	private Boolean couldRemove;
	private Boolean couldConfirm;
	private Boolean couldCancel;
	private Boolean couldComment;
	private Boolean couldPay;
	private String shopId;
	private String disagreeRemark;
	private String showPayType;
	/**
	 * A boxed Boolean here, while Shop keeps vipCompany as an int, so copying between them needs
	 * an explicit conversion.
	 */
	private Boolean vipCompany;
	/* 商家是否显示联系客服 */

	/* 订单某个地方显示发送的类型 比如显示 在线支付 后付款等 */

	public String getDisagreeRemark() {
		return disagreeRemark;
	}

	public void setDisagreeRemark(String disagreeRemark) {
		this.disagreeRemark = disagreeRemark;
	}

	public String getShowPayType() {
		return showPayType;
	}

	public Boolean getVipCompany() {
		return vipCompany;
	}

	public void setVipCompany(Boolean vipCompany) {
		this.vipCompany = vipCompany;
	}

	public String getShopId() {
		return shopId;
	}

	public void setShopId(String shopId) {
		this.shopId = shopId;
	}

	public void setShowPayType(String showPayType) {
		this.showPayType = showPayType;
	}

	public Boolean getCouldPay() {
		return couldPay;
	}

	public void setCouldPay(Boolean couldPay) {
		this.couldPay = couldPay;
	}

	public String getOrderTime() {
		return orderTime;
	}

	public void setOrderTime(String orderTime) {
		this.orderTime = orderTime;
	}

	public String getReceiveTime() {
		return receiveTime;
	}

	public void setReceiveTime(String receiveTime) {
		this.receiveTime = receiveTime;
	}

	public String getFinishTime() {
		return finishTime;
	}

	public void setFinishTime(String finishTime) {
		this.finishTime = finishTime;
	}

	public OrderCommentMap getCommentMap() {
		return commentMap;
	}

	public void setCommentMap(OrderCommentMap commentMap) {
		this.commentMap = commentMap;
	}

	/**
	 * Declared after its accessors, which Java allows; it is null until setCommentMap is called.
	 */
	private OrderCommentMap commentMap;

	public String getServicePhone() {
		return servicePhone;
	}

	public void setServicePhone(String servicePhone) {
		this.servicePhone = servicePhone;
	}

	public String getCompanyPhone() {
		return companyPhone;
	}

	public void setCompanyPhone(String companyPhone) {
		this.companyPhone = companyPhone;
	}

	public String getRejectRemark() {
		return rejectRemark;
	}

	public void setRejectRemark(String rejectRemark) {
		this.rejectRemark = rejectRemark;
	}

	public Boolean getCouldCancel() {
		return couldCancel;
	}

	public void setCouldCancel(Boolean couldCancel) {
		this.couldCancel = couldCancel;
	}

	public Boolean getCouldConfirm() {
		return couldConfirm;
	}

	public void setCouldConfirm(Boolean couldConfirm) {
		this.couldConfirm = couldConfirm;
	}

	public Boolean getCouldComment() {
		return couldComment;
	}

	public void setCouldComment(Boolean couldComment) {
		this.couldComment = couldComment;
	}

	public Boolean getCouldRemove() {
		return couldRemove;
	}

	public void setCouldRemove(Boolean couldRemove) {
		this.couldRemove = couldRemove;
	}

	public String getRefundingTime() {
		return refundingTime;
	}

	public void setRefundingTime(String refundingTime) {
		this.refundingTime = refundingTime;
	}

	public String getRefundedTime() {
		return refundedTime;
	}

	public void setRefundedTime(String refundedTime) {
		this.refundedTime = refundedTime;
	}

	public String getFreight() {
		return freight;
	}

	public void setFreight(String freight) {
		this.freight = freight;
	}

	public int getDetailPercentage() {
		return detailPercentage;
	}

	public void setDetailPercentage(int detailPercentage) {
		this.detailPercentage = detailPercentage;
	}

	/**
	 * Like companyName and companyPhone, these are free strings, and nothing here checks or
	 * formats them.
	 */
	private String companyAddress;
	private String companyOpenTime;

	public String getCompanyAddress() {
		return companyAddress;
	}

	public void setCompanyAddress(String companyAddress) {
		this.companyAddress = companyAddress;
	}

	public String getCompanyOpenTime() {
		return companyOpenTime;
	}

	public void setCompanyOpenTime(String companyOpenTime) {
		this.companyOpenTime = companyOpenTime;
	}

	public List<productMap> getProductListMap() {
		return productListMap;
	}

	public void setProductListMap(List<productMap> productListMap) {
		this.productListMap = productListMap;
	}

	/**
	 * price, like freight, is kept as text, so adding price and freight means parsing both first.
	 */
	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}
}
