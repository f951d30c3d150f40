package com.velmefen.ypk.model;

import java.io.Serializable;

/**
 * 短信验证码. data is the result number the screens test; code is the code sent and
 * digestCode its digest, which later requests send back.
 */
public class Code implements Serializable {
	private int data;
	private String code;
	private String digestCode;

	public int getData() {
		return data;
	}

	public String getCode() {
		return code;
	}

	public String getDigestCode() {
		return digestCode;
	}
}
