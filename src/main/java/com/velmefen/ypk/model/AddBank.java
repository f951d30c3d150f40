/*
 * Wraps a single Boolean. Being boxed, the getter returns null when the value was never set.
 */
package com.velmefen.ypk.model;

/**
 * 添加银行卡信息 实体类
 *
 */
public class AddBank {

	private Boolean isReAuthenticated;  //是否需要重新认证  true是  false否

	public Boolean getIsReAuthenticated() {
		return isReAuthenticated;
	}

	public void setIsReAuthenticated(Boolean isReAuthenticated) {
		this.isReAuthenticated = isReAuthenticated;
	}
	
	
}
