/*
 * Read-only default address with four text values set reflectively; unlike Address it has no
 * master marker or selection flag.
 */
package com.velmefen.ypk.model;

import java.io.Serializable;

/**
 * 用户默认收货地址.
 */
public class UserAddress implements Serializable {
	private String id;
	private String contact;
	private String phone;
	private String address;

	public String getId() {
		return id;
	}

	public String getContact() {
		return contact;
	}

	public String getPhone() {
		return phone;
	}

	public String getAddress() {
		return address;
	}
}
