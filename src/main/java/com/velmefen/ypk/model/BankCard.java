/*
 * Plain bean for one bound bank card. The ids and display fields are Strings, while isQuickPay and
 * isAuthenticated are boxed Booleans that read null when never set. BankCardList stores those same
 * two flags as Strings, so moving data between the two types needs a conversion. Unlike
 * BankCardList, this class is not Serializable, so it cannot be put into an Intent as a
 * Serializable extra.
 */
package com.velmefen.ypk.model;

public class BankCard {

	private String id;         //银行卡id
	private String cardNoEnd;  //银行卡末尾
	private String cardNoHidden; //银行卡隐藏的卡号
	private String cardType;    //银行卡类型
	private String createTime;  //创建时间
	private Boolean isQuickPay;  //是否快捷支付 true是 false否
	private String bankName;    //银行名字
	private Boolean isAuthenticated;  //是否实名认证
	
	
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getCardNoEnd() {
		return cardNoEnd;
	}
	public void setCardNoEnd(String cardNoEnd) {
		this.cardNoEnd = cardNoEnd;
	}
	public String getCardNoHidden() {
		return cardNoHidden;
	}
	public void setCardNoHidden(String cardNoHidden) {
		this.cardNoHidden = cardNoHidden;
	}
	public String getCardType() {
		return cardType;
	}
	public void setCardType(String cardType) {
		this.cardType = cardType;
	}
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public Boolean getIsQuickPay() {
		return isQuickPay;
	}
	public void setIsQuickPay(Boolean isQuickPay) {
		this.isQuickPay = isQuickPay;
	}
	public String getBankName() {
		return bankName;
	}
	public void setBankName(String bankName) {
		this.bankName = bankName;
	}
	public Boolean getIsAuthenticated() {
		return isAuthenticated;
	}
	public void setIsAuthenticated(Boolean isAuthenticated) {
		this.isAuthenticated = isAuthenticated;
	}
	
	
}
