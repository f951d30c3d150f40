/*
 * Holds a mobile string and one flag, isOk.
 */
package com.velmefen.ypk.model;

public class ValidCard {
    private boolean isOk;
    private String mobile;

    /**
     * setIsOk/isIsOk and isOk/setOk are two accessor pairs over the same isOk field.
     */
    public void setIsOk(boolean isOk) {
        this.isOk = isOk;
    }

    public boolean isIsOk() {
        return isOk;
    }

	public boolean isOk() {
		return isOk;
	}

	public void setOk(boolean isOk) {
		this.isOk = isOk;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

}
