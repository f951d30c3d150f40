/*
 * Read-only card entry with getters only and no constructor, so values arrive reflectively; frozen
 * reads false when the source omits it.
 */
package com.velmefen.ypk.model;

import java.io.Serializable;

/**
 * 我的卡.
 */
public class MyCard implements Serializable {
	private String id;
	private String cardNo;
	private String hideCardNo; // masked card number
	private String mcard_no;
	private boolean frozen;

	public String getId() {
		return id;
	}

	public String getCardNo() {
		return cardNo;
	}

	public String getHideCardNo() {
		return hideCardNo;
	}

	public String getMcard_no() {
		return mcard_no;
	}

	public boolean isFrozen() {
		return frozen;
	}
}
