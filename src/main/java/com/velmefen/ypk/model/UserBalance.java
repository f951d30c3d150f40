/*
 * Single read-only value: withdrawable balance as text, null until deserialized.
 */
package com.velmefen.ypk.model;

import java.io.Serializable;

/**
 * 可提现余额.
 */
public class UserBalance implements Serializable {
	private String balanceWithdraw;

	public String getBalanceWithdraw() {
		return balanceWithdraw;
	}
}
