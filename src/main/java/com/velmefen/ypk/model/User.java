/*
 * Holds one user's account data and session flags, with a getter and setter per field. It
 * implements Serializable, which its String, int and boolean fields allow. showBalance has two
 * accessor pairs, getShowBalance/setShowBalance and getBalance/setBalance, that read and write the
 * same field, so a value set through either is seen through both.
 */
package com.velmefen.ypk.model;

import java.io.Serializable;

public class User implements Serializable {

	private String upToken;
	private String nickname;
	private int cardCount;
	private String apiToken;
	private String hideMobile;
	private String username;
	/**
	 * Stored as a String while cardCount is an int, so this count needs parsing before any
	 * arithmetic.
	 */
	private String bankCardCount;
	private String mobile;
	private String preLogo;
	private String avatar;
	private String pre;
	private String showBalance;
	/**
	 * hasLogin and loginState are separate fields with their own accessors; setting one leaves the
	 * other unchanged, and both start false.
	 */
	private boolean hasLogin;
	
	private boolean loginState;
	private boolean payCodeState;

	public String getBankCardCount() {
		return bankCardCount;
	}

	public void setBankCardCount(String bankCardCount) {
		this.bankCardCount = bankCardCount;
	}

	public String getShowBalance() {
		return showBalance;
	}

	public void setShowBalance(String showBalance) {
		this.showBalance = showBalance;
	}

	public boolean isLoginState() {
		return loginState;
	}

	public void setLoginState(boolean loginState) {
		this.loginState = loginState;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getPre() {
		return pre;
	}

	public void setPre(String pre) {
		this.pre = pre;
	}

	/**
	 * Alias for getShowBalance: returns the same showBalance field.
	 */
	public String getBalance() {
		return showBalance;
	}

	/**
	 * Overwrites showBalance, the same field that setShowBalance writes.
	 */
	public void setBalance(String showBalance) {
		this.showBalance = showBalance;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getHideMobile() {
		return hideMobile;
	}

	public void setHideMobile(String hideMobile) {
		this.hideMobile = hideMobile;
	}

	public String getApiToken() {
		return apiToken;
	}

	public void setApiToken(String apiToken) {
		this.apiToken = apiToken;
	}

	/**
	 * Starts at 0 until setCardCount is called.
	 */
	public int getCardCount() {
		return cardCount;
	}

	public void setCardCount(int cardCount) {
		this.cardCount = cardCount;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public boolean isPayCodeState() {
		return payCodeState;
	}

	public void setPayCodeState(boolean payCodeState) {
		this.payCodeState = payCodeState;
	}

	public String getPreLogo() {
		return preLogo;
	}

	public void setPreLogo(String preLogo) {
		this.preLogo = preLogo;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public boolean isHasLogin() {
		return hasLogin;
	}

	public void setHasLogin(boolean hasLogin) {
		this.hasLogin = hasLogin;
	}

	public String getUpToken() {
		return upToken;
	}

	public void setUpToken(String upToken) {
		this.upToken = upToken;
	}

}
