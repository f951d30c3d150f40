package com.velmefen.ypk.model;

import java.io.Serializable;

/**
 * 系统配置 (/config/...). SystemModel extends it, so the SystemParser result casts to it.
 * Note: inside package model this name hides java.lang.System.
 */
public class System implements Serializable {
	private String cardPrice; // 卡面值

	public String getCardPrice() {
		return cardPrice;
	}
}
