package com.velmefen.ypk.model;

import java.io.Serializable;

/**
 * 店铺点评. createTime is epoch millis as text, markTotal a decimal score as text and
 * pictures a comma separated list of image paths ("" for none).
 */
public class ShopComment implements Serializable {
	private String nickname;
	private String avatar;
	private String content;
	private String pictures;
	private String createTime;
	private String markTotal;

	public String getNickname() {
		return nickname;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getContent() {
		return content;
	}

	public String getPictures() {
		return pictures;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getMarkTotal() {
		return markTotal;
	}
}
