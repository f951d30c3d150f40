/*
 * Holds one server reply for the HTTP tasks: Gson fills errcode, errmsg and values from the JSON,
 * and error is set locally through setError once the request ends.
 */
package com.velmefen.ypk.task;

import com.google.gson.JsonObject;

/**
 * HandleHttper的返回信封：errcode、errmsg、values由Gson从服务器JSON读出，
 * error为本地的请求结果(100成功，-101失败)。
 */
public class BaseHttpResponse {

	private String errcode;
	private String errmsg;
	private JsonObject values;
	private int error;

	public String getErrcode() {
		return errcode;
	}

	public String getErrmsg() {
		return errmsg;
	}

	public JsonObject getValues() {
		return values;
	}

	public int getError() {
		return error;
	}

	public void setError(int error) {
		this.error = error;
	}

}
