/*
 * Carries a message, an API token and four status flags as plain fields with getters and setters.
 */
package com.velmefen.ypk.model;

public class UserCoupon {

	private String message;
	private String apiToken;
	/**
	 * All four flags are Boolean objects, so each is null when never set; unboxing a null one into
	 * a boolean throws NullPointerException.
	 */
	private Boolean payCodeState;
	private Boolean loginState;
	private Boolean oldUser;
	private Boolean mobileExist;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getApiToken() {
		return apiToken;
	}

	public void setApiToken(String apiToken) {
		this.apiToken = apiToken;
	}

	/**
	 * Returns null, not false, if setPayCodeState was never called.
	 */
	public Boolean getPayCodeState() {
		return payCodeState;
	}

	public void setPayCodeState(Boolean payCodeState) {
		this.payCodeState = payCodeState;
	}

	public Boolean getLoginState() {
		return loginState;
	}

	public void setLoginState(Boolean loginState) {
		this.loginState = loginState;
	}

	public Boolean getOldUser() {
		return oldUser;
	}

	public void setOldUser(Boolean oldUser) {
		this.oldUser = oldUser;
	}

	public Boolean getMobileExist() {
		return mobileExist;
	}

	public void setMobileExist(Boolean mobileExist) {
		this.mobileExist = mobileExist;
	}

}
