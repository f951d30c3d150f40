package com.velmefen.ypk.model;

import java.io.Serializable;

/**
 * 同城购商品. Comes from the server inside CityBuyShopDetail and from the same_city_buy
 * table (DataBase), which keeps id, shopId, price, num, image and name. cheak marks a
 * checked row in the cart.
 */
public class CityBuyProduct implements Serializable {
	private String id;
	private String shopId;
	private String name;
	private String image;
	private String price; // decimal text, e.g. "12.50"
	private int num; // 数量
	private boolean cheak;
	private String stockCount; // 库存
	private String attentionCount; // 关注度
	private String detail; // 简介
	private String description; // 图文详情 (HTML)

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getShopId() {
		return shopId;
	}

	public void setShopId(String shopId) {
		this.shopId = shopId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public boolean getCheak() {
		return cheak;
	}

	public void setCheak(boolean cheak) {
		this.cheak = cheak;
	}

	public String getStockCount() {
		return stockCount;
	}

	public String getAttentionCount() {
		return attentionCount;
	}

	public String getDetail() {
		return detail;
	}

	public String getDescription() {
		return description;
	}
}
