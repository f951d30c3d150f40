package com.velmefen.ypk.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Serializable shop record. Every field is optional: numbers default to 0 and references to null
 * until set, and no setter checks or copies its argument.
 */
public class ShopDetail implements Serializable {

	private int id;
	private String name;
	private String preLogo;
	private int hot;
	private String discountText;
	/**
	 * coordX and coordY default to 0.0, so an unset position cannot be told apart from a real 0.0
	 * coordinate.
	 */
	private double coordX;
	private double coordY;
	private String openTime;
	private String shopText;
	private String telphone;
	private String address;
	private double averScore;
	/**
	 * The list getters return the stored reference, so a caller that adds to or clears preImgs,
	 * companyShops or either RecommendDish list changes this shop.
	 */
	private List<String> preImgs;
	private String noticeText;
	private String limitText;
	
	/**
	 * favId, vipCompany, chargeSite, takeout, discountType and facePay are plain ints that default
	 * to 0. This class sets no range for them and gives them no meaning.
	 */
	private int favId;
	private String shareUrl;
	private int vipCompany;
	/**
	 * Holds more ShopDetail objects, so records can nest and serializing one shop serializes every
	 * nested shop too. For a non-null list of either kind to serialize, RecommendDish must also be
	 * Serializable.
	 */
	private ArrayList<ShopDetail> companyShops;
	private ArrayList<RecommendDish> recommendProductList;
	private String averprice;
	private int chargeSite;
	private int takeout;
	private String catName;
	private String areaName;
	private String memberDiscount;
	private String other;
	private String unDiscount;
	private String unUseTime;
	private String expireTime;
	private String templateId;
	private String customDiscount;
	private int discountType;
	private ArrayList<RecommendDish> shopDiscountList;// 店铺优惠明细
	/**
	 * May be jagged: each inner array can have its own length, and the outer array or any row may
	 * be null. getShopDiscountArr returns this same array, so a caller's edits to it show up here.
	 */
	private String[][] shopDiscountArr;//字符串数组
	private int facePay;
	private String discountRemark;// 此商户的优惠备注

	/**
	 * averprice is a String and is kept apart from averScore, a double. Neither is derived from
	 * the other here.
	 */
	public String getAverprice() {
		return averprice;
	}

	public void setAverprice(String averprice) {
		this.averprice = averprice;
	}

	public String getDiscountRemark() {
		return discountRemark;
	}

	public void setDiscountRemark(String discountRemark) {
		this.discountRemark = discountRemark;
	}

	public int getFacePay() {
		return facePay;
	}

	public void setFacePay(int facePay) {
		this.facePay = facePay;
	}

	/**
	 * @return the shopDiscountArr
	 */
	public String[][] getShopDiscountArr() {
		return shopDiscountArr;
	}

	/**
	 * @param shopDiscountArr
	 *            the shopDiscountArr to set
	 */
	public void setShopDiscountArr(String[][] shopDiscountArr) {
		this.shopDiscountArr = shopDiscountArr;
	}

	/**
	 * @return the shopDiscountList
	 */
	public ArrayList<RecommendDish> getShopDiscountList() {
		return shopDiscountList;
	}

	/**
	 * @param shopDiscountList
	 *            the shopDiscountList to set
	 */
	public void setShopDiscountList(ArrayList<RecommendDish> shopDiscountList) {
		this.shopDiscountList = shopDiscountList;
	}

	/**
	 * @return the discountType
	 */
	public int getDiscountType() {
		return discountType;
	}

	/**
	 * @param discountType
	 *            the discountType to set
	 */
	public void setDiscountType(int discountType) {
		this.discountType = discountType;
	}

	/**
	 * @return the customDiscount
	 */
	public String getCustomDiscount() {
		return customDiscount;
	}

	/**
	 * @param customDiscount
	 *            the customDiscount to set
	 */
	public void setCustomDiscount(String customDiscount) {
		this.customDiscount = customDiscount;
	}

	/**
	 * @return the recommendProductList
	 */
	public ArrayList<RecommendDish> getRecommendProductList() {
		return recommendProductList;
	}

	/**
	 * @param recommendProductList
	 *            the recommendProductList to set
	 */
	public void setRecommendProductList(
			ArrayList<RecommendDish> recommendProductList) {
		this.recommendProductList = recommendProductList;
	}

	/**
	 * @return the templateId
	 */
	public String getTemplateId() {
		return templateId;
	}

	/**
	 * @param templateId
	 *            the templateId to set
	 */
	public void setTemplateId(String templateId) {
		this.templateId = templateId;
	}

	/**
	 * @return the expireTime
	 */
	public String getExpireTime() {
		return expireTime;
	}

	/**
	 * @param expireTime
	 *            the expireTime to set
	 */
	public void setExpireTime(String expireTime) {
		this.expireTime = expireTime;
	}

	/**
	 * @return the unUseTime
	 */
	public String getUnUseTime() {
		return unUseTime;
	}

	/**
	 * @param unUseTime
	 *            the unUseTime to set
	 */
	public void setUnUseTime(String unUseTime) {
		this.unUseTime = unUseTime;
	}

	/**
	 * @return the unDiscount
	 */
	public String getUnDiscount() {
		return unDiscount;
	}

	/**
	 * @param unDiscount
	 *            the unDiscount to set
	 */
	public void setUnDiscount(String unDiscount) {
		this.unDiscount = unDiscount;
	}

	/**
	 * @return the other
	 */
	public String getOther() {
		return other;
	}

	/**
	 * @param other
	 *            the other to set
	 */
	public void setOther(String other) {
		this.other = other;
	}

	/**
	 * @return the addressStr
	 */
	public String getAddressStr() {
		return addressStr;
	}

	/**
	 * @param addressStr
	 *            the addressStr to set
	 */
	public void setAddressStr(String addressStr) {
		this.addressStr = addressStr;
	}

	/**
	 * addressStr is a separate field from address, and setting one never changes the other. It is
	 * declared below its accessors, which Java allows.
	 */
	private String addressStr;

	/**
	 * @return the memberDiscount
	 */
	public String getMemberDiscount() {
		return memberDiscount;
	}

	/**
	 * @param memberDiscount
	 *            the memberDiscount to set
	 */
	public void setMemberDiscount(String memberDiscount) {
		this.memberDiscount = memberDiscount;
	}

	/**
	 * @return the areaName
	 */
	public String getAreaName() {
		return areaName;
	}

	/**
	 * @param areaName
	 *            the areaName to set
	 */
	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}

	/**
	 * @return the catName
	 */
	public String getCatName() {
		return catName;
	}

	/**
	 * @param catName
	 *            the catName to set
	 */
	public void setCatName(String catName) {
		this.catName = catName;
	}

	/**
	 * @return the companyShops
	 */
	public ArrayList<ShopDetail> getCompanyShops() {
		return companyShops;
	}

	/**
	 * @param companyShops
	 *            the companyShops to set
	 */
	public void setCompanyShops(ArrayList<ShopDetail> companyShops) {
		this.companyShops = companyShops;
	}

	/**
	 * @return the takeout
	 */
	public int getTakeout() {
		return takeout;
	}

	/**
	 * @param takeout
	 *            the takeout to set
	 */
	public void setTakeout(int takeout) {
		this.takeout = takeout;
	}

	/**
	 * @return the chargeSite
	 */
	public int getChargeSite() {
		return chargeSite;
	}

	/**
	 * @param chargeSite
	 *            the chargeSite to set
	 */
	public void setChargeSite(int chargeSite) {
		this.chargeSite = chargeSite;
	}

	public int getVipCompany() {
		return vipCompany;
	}

	public void setVipCompany(int vipCompany) {
		this.vipCompany = vipCompany;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	public int getFavId() {
		return favId;
	}

	public void setFavId(int favId) {
		this.favId = favId;
	}

	public String getNoticeText() {
		return noticeText;
	}

	public void setNoticeText(String noticeText) {
		this.noticeText = noticeText;
	}

	public String getLimitText() {
		return limitText;
	}

	public void setLimitText(String limitText) {
		this.limitText = limitText;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getAddress() {
		return address;
	}

	public void setAverScore(double averScore) {
		this.averScore = averScore;
	}

	public double getAverScore() {
		return averScore;
	}

	public void setPreImgs(List<String> preImgs) {
		this.preImgs = preImgs;
	}

	public List<String> getPreImgs() {
		return preImgs;
	}

	public void setTelphone(String telphone) {
		this.telphone = telphone;
	}

	public String getTelphone() {
		return telphone;
	}

	public void setShopText(String shopText) {
		this.shopText = shopText;
	}

	public String getShopText() {
		return shopText;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getId() {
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

	public void setOpenTime(String openTime) {
		this.openTime = openTime;
	}

	public String getOpenTime() {
		return openTime;
	}

	public void setDiscountText(String discountText) {
		this.discountText = discountText;
	}

	public String getDiscountText() {
		return discountText;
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
