/*
 * Serializable result of adding a card: a bank id plus two boxed Boolean flags. Each flag getter
 * can return null, so code that unboxes one into a boolean must check for null first, or it will
 * get a NullPointerException.
 */
package com.velmefen.ypk.model;

import java.io.Serializable;

public class AddBankCard implements Serializable{
	
	private Boolean isUserAuthenticated;    //  用户是否已经认证
	private String  bankId;                 //  银行卡id
	private Boolean isCredit;               //  是否信用卡    true是  false否
	
	public Boolean getIsUserAuthenticated() {
		return isUserAuthenticated;
	}
	public void setIsUserAuthenticated(Boolean isUserAuthenticated) {
		this.isUserAuthenticated = isUserAuthenticated;
	}
	public String getBankId() {
		return bankId;
	}
	public void setBankId(String bankId) {
		this.bankId = bankId;
	}
	public Boolean getIsCredit() {
		return isCredit;
	}
	public void setIsCredit(Boolean isCredit) {
		this.isCredit = isCredit;
	}
	
	
}
