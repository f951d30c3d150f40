/*
 * Holds the full data of one shop as a Serializable bean with a getter and setter per field and no
 * other logic: its names, logos, location, prices, discounts, activity list and display texts.
 * Numeric values are primitives, so unset ones read 0 or 0.0 rather than null, while the strings
 * and activeList stay null. Fields are declared between accessors in several places, which has no
 * effect on behavior.
 */
package com.velmefen.ypk.model;

import java.io.Serializable;
import java.util.List;

/**
 * Implements Serializable with no declared serialVersionUID, so the runtime derives one from the
 * class shape. For writing to succeed, the list in activeList and its ActiveList elements must
 * themselves be serializable.
 */
public class Shop implements Serializable {
	public String getCustomDiscount() {
		return customDiscount;
	}

	public void setCustomDiscount(String customDiscount) {
		this.customDiscount = customDiscount;
	}

	private String id;
	private String name;
	private String preLogo;
	private String catName;
	private double distance;
	private int chargeSite;
	private String areaName;
	private int averprice;
	private int hot;
	private int takeout;

	private String shareUrl;

	/**
	 * An int here but a string in SearchShop; preMemberDiscount below is a separate text field.
	 */
	private int memberDiscount;
	private String preMemberDiscount;// 当用户为新用户给展示的日志
	/**
	 * Coordinates are doubles that default to 0.0, so an unset shop reads as position 0.0, 0.0
	 * rather than as missing.
	 */
	private double coordX;
	private double coordY;
	public int getDiscountType() {
		return discountType;
	}

	public void setDiscountType(int discountType) {
		this.discountType = discountType;
	}

	private int discountType;
	private String customDiscount;

	private String telphone;

	public List<ActiveList> getActiveList() {
		return activeList;
	}

	public void setActiveList(List<ActiveList> activeList) {
		this.activeList = activeList;
	}

	/**
	 * Stored and returned as the same list object, so changing the returned list changes this
	 * shop.
	 */
	private List<ActiveList> activeList;

	/**
	 * An int here, while OrderDetail keeps vipCompany as a Boolean.
	 */
	private int vipCompany;

	private String arImgShow;// 展示全景 的图片

	private String reachTimeShow;

	private double averScore;

	public String getArImgShow() {
		return arImgShow;
	}

	public void setArImgShow(String arImgShow) {
		this.arImgShow = arImgShow;
	}

	private String preTvLogo;

	private String prePcLogo;

	public double getAverScore() {
		return averScore;
	}

	public void setAverScore(double averScore) {
		this.averScore = averScore;
	}

	public String getPreTvLogo() {
		return preTvLogo;
	}

	public void setPreTvLogo(String preTvLogo) {
		this.preTvLogo = preTvLogo;
	}

	public String getPrePcLogo() {
		return prePcLogo;
	}

	public void setPrePcLogo(String prePcLogo) {
		this.prePcLogo = prePcLogo;
	}

	public String getPreMemberDiscount() {
		return preMemberDiscount;
	}

	public void setPreMemberDiscount(String preMemberDiscount) {
		this.preMemberDiscount = preMemberDiscount;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	public String getTelphone() {
		return telphone;
	}

	public void setTelphone(String telphone) {
		this.telphone = telphone;
	}

	public int getVipCompany() {
		return vipCompany;
	}

	public void setVipCompany(int vipCompany) {
		this.vipCompany = vipCompany;
	}

	public String getReachTimeShow() {
		return reachTimeShow;
	}

	public void setReachTimeShow(String reachTimeShow) {
		this.reachTimeShow = reachTimeShow;
	}

	public int getChargeSite() {
		return chargeSite;
	}

	public void setChargeSite(int chargeSite) {
		this.chargeSite = chargeSite;
	}

	public int getTakeout() {
		return takeout;
	}

	public void setTakeout(int takeout) {
		this.takeout = takeout;
	}

	public void setAverprice(int averprice) {
		this.averprice = averprice;
	}

	public int getAverprice() {
		return averprice;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public double getDistance() {
		return distance;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}

	public String getAreaName() {
		return areaName;
	}

	public void setCatName(String catName) {
		this.catName = catName;
	}

	public String getCatName() {
		return catName;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public void setPreLogo(String preLogo) {
		this.preLogo = preLogo;
	}

	public String getPreLogo() {
		return preLogo;
	}

	public void setHot(int hot) {
		this.hot = hot;
	}

	public int getHot() {
		return hot;
	}

	/**
	 * seteMberDiscount and geteMberDiscount read and write the same memberDiscount field as
	 * getMemberDiscount and setMemberDiscount, so each pair sees the other's value. For example,
	 * seteMberDiscount(5) makes getMemberDiscount() return 5.
	 */
	public void seteMberDiscount(int emberDiscount) {
		this.memberDiscount = emberDiscount;
	}

	public int geteMberDiscount() {
		return memberDiscount;
	}

	public int getMemberDiscount() {
		return memberDiscount;
	}

	public void setMemberDiscount(int memberDiscount) {
		this.memberDiscount = memberDiscount;
	}

	public double getCoordX() {
		return coordX;
	}

	public void setCoordX(double coordX) {
		this.coordX = coordX;
	}

	public double getCoordY() {
		return coordY;
	}

	public void setCoordY(double coordY) {
		this.coordY = coordY;
	}
}
