/*
 * Serializable entry in a list of bound cards, so whole objects can be passed in Intent or Bundle
 * extras. Unlike BankCard, the isQuickPay and isAuthenticated flags are Strings, so callers test
 * them with string comparison, such as "true".equals(...), and a missing value reads null.
 */
package com.velmefen.ypk.model;

import java.io.Serializable;

/**
 * 绑定银行卡列表实体类
 *
 */
public class BankCardList implements Serializable{

	private String id;        // 银行卡id
	private String cardNoEnd; //银行卡末尾
	private String cardNoHidden;  //银行卡号隐藏的
	private String cardType; //卡类型
	private String createTime; //创建时间
	/**
	 * Text rather than Boolean, so any value other than the exact string "true" fails a
	 * "true".equals check.
	 */
	private String isQuickPay;  // 是否快捷支付 true 是 false 否
	private String bankName;     //银行名字
	private String isAuthenticated;  //  是否认证
	/**
	 * The only field with an initial value. It starts as false rather than null, so getChioce
	 * unboxes safely unless setChioce(null) is called.
	 */
	private Boolean chioce=false;    //是否选中
	

	public Boolean getChioce() {
		return chioce;
	}
	public void setChioce(Boolean chioce) {
		this.chioce = chioce;
	}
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
	public String getIsQuickPay() {
		return isQuickPay;
	}
	public void setIsQuickPay(String isQuickPay) {
		this.isQuickPay = isQuickPay;
	}
	public String getBankName() {
		return bankName;
	}
	public void setBankName(String bankName) {
		this.bankName = bankName;
	}
	public String getIsAuthenticated() {
		return isAuthenticated;
	}
	public void setIsAuthenticated(String isAuthenticated) {
		this.isAuthenticated = isAuthenticated;
	}
	
	
}
