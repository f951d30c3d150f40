package com.velmefen.ypk.model;

import java.io.Serializable;

/**
 * 推荐菜 / 优惠明细: elements of ShopDetail.recommendProductList and shopDiscountList.
 */
public class RecommendDish implements Serializable {
	private String name;
	private String price;

	public String getName() {
		return name;
	}

	public String getPrice() {
		return price;
	}
}
