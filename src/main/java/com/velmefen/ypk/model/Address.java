package com.velmefen.ypk.model;

import java.io.Serializable;

/**
 * 收货地址. master is "1" for the default address; flag marks the row chosen on screen
 * and is not sent by the server.
 */
public class Address implements Serializable {
	private String id;
	private String contact; // 收件人
	private String phone;
	private String address;
	private String master;
	private boolean flag;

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

	public String getMaster() {
		return master;
	}

	public boolean isFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}
}
