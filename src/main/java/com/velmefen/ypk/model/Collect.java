package com.velmefen.ypk.model;

import java.io.Serializable;

/**
 * 收藏. flag marks a row picked for deletion and is not sent by the server.
 */
public class Collect implements Serializable {
	private String id;
	private boolean flag;

	public String getId() {
		return id;
	}

	public boolean isFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}
}
