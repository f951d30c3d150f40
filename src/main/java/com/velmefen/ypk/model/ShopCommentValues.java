/*
 * Pairs a list of ShopComment entries with an imageDomain string. Both are null until set, and
 * getData returns the stored list itself.
 */
package com.velmefen.ypk.model;

import java.util.List;

public class ShopCommentValues {
	private String imageDomain;
	private List<ShopComment> data;

	public String getImageDomain() {
		return imageDomain;
	}

	public void setImageDomain(String imageDomain) {
		this.imageDomain = imageDomain;
	}

	public List<ShopComment> getData() {
		return data;
	}

	public void setData(List<ShopComment> data) {
		this.data = data;
	}

}
