package com.velmefen.ypk.model;

import java.io.Serializable;

/**
 * 银行. Built by BankParser (values.data, a list); the add-card screens show the name of the card's bank.
 */
public class Bank implements Serializable {
	private String id;      // 银行id
	private String name;    // 银行名字

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
