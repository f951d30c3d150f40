package com.velmefen.ypk.model;

import java.io.Serializable;

/**
 * 外卖配置: sendPrice is decimal text.
 */
public class ConfigPrice implements Serializable {
	private String sendPrice; // 配送费

	public String getSendPrice() {
		return sendPrice;
	}
}
