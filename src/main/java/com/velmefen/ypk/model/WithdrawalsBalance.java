/*
 * Pairs a UserBalance with a list of BankCardList entries; it is Serializable, so writing it
 * succeeds only if those element types are serializable too.
 */
package com.velmefen.ypk.model;

import java.io.Serializable;
import java.util.List;

public class WithdrawalsBalance implements Serializable {
	private UserBalance userBalance;
	private List<BankCardList> bankCardList;

	public UserBalance getUserBalance() {
		return userBalance;
	}

	public void setUserBalance(UserBalance userBalance) {
		this.userBalance = userBalance;
	}

	public List<BankCardList> getBankCardList() {
		return bankCardList;
	}

	public void setBankCardList(List<BankCardList> bankCardList) {
		this.bankCardList = bankCardList;
	}
}
