/*
 * Holds one shop from a search result as plain fields with accessors and no logic. Most values,
 * including distance, coordinates, prices, hot and the discounts, are strings, so sorting by
 * distance or placing a shop on a map needs parsing first. Only averScore is a double, and only
 * discountType and takeout are ints; these read 0.0 or 0 when never set.
 */
package com.velmefen.ypk.model;

public class SearchShop {

	private String id;

	private String name;

	private String comId;

	private String preLogo;

	private String areaName;

	private double averScore;

	private String catName;

	private String hot;

	private String memberDiscount;

	/**
	 * customDiscount and memberDiscount are separate strings beside discountType, and nothing here
	 * picks one of them based on the type.
	 */
	private String customDiscount;

	private int discountType;

	/**
	 * Shop keeps the same names with other types: distance, coordX and coordY as double, and
	 * chargeSite, averprice, hot and memberDiscount as int. Moving data from this class into Shop
	 * therefore means parsing each of them.
	 */
	private String distance;

	private int takeout;

	private String chargeSite;

	private String coordX;

	private String coordY;

	private String districtId;

	/**
	 * The name has a lowercase p, so the accessors are getAverprice and setAverprice, matching
	 * Shop.
	 */
	private String averprice;

	public int getTakeout() {
		return takeout;
	}

	public void setTakeout(int takeout) {
		this.takeout = takeout;
	}

	public double getAverScore() {
		return averScore;
	}

	public void setAverScore(double averScore) {
		this.averScore = averScore;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getComId() {
		return comId;
	}

	public void setComId(String comId) {
		this.comId = comId;
	}

	public String getAreaName() {
		return areaName;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}

	public String getAverprice() {
		return averprice;
	}

	public void setAverprice(String averprice) {
		this.averprice = averprice;
	}

	public String getCatName() {
		return catName;
	}

	public void setCatName(String catName) {
		this.catName = catName;
	}

	public String getChargeSite() {
		return chargeSite;
	}

	public void setChargeSite(String chargeSite) {
		this.chargeSite = chargeSite;
	}

	public String getCoordX() {
		return coordX;
	}

	public void setCoordX(String coordX) {
		this.coordX = coordX;
	}

	public String getCoordY() {
		return coordY;
	}

	public void setCoordY(String coordY) {
		this.coordY = coordY;
	}

	public String getCustomDiscount() {
		return customDiscount;
	}

	public void setCustomDiscount(String customDiscount) {
		this.customDiscount = customDiscount;
	}

	public int getDiscountType() {
		return discountType;
	}

	public void setDiscountType(int discountType) {
		this.discountType = discountType;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getDistrictId() {
		return districtId;
	}

	public void setDistrictId(String districtId) {
		this.districtId = districtId;
	}

	public String getHot() {
		return hot;
	}

	public void setHot(String hot) {
		this.hot = hot;
	}

	public String getMemberDiscount() {
		return memberDiscount;
	}

	public void setMemberDiscount(String memberDiscount) {
		this.memberDiscount = memberDiscount;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPreLogo() {
		return preLogo;
	}

	public void setPreLogo(String preLogo) {
		this.preLogo = preLogo;
	}
}
