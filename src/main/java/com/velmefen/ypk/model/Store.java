/*
 * Holds one store's record as plain fields, each with a getter and setter, so code that builds or
 * reads a store goes through these accessors. Every scalar value, including hot, commentnum,
 * averprice, log and lat, is kept as a String. Any caller that needs a number must parse it and
 * handle text that does not parse. Every field starts as null until its setter is called.
 */
package com.velmefen.ypk.model;

import java.util.List;

public class Store {
	private String id;// 店铺ID
	private String name;// 店铺名称
	private String image;// 店铺图片
	/**
	 * The setter keeps the caller's list reference rather than a copy, so later changes to that
	 * list show up here; the same holds for cardtypes, teams and dp.
	 */
	private List<Advertisement> imagesother;//店铺相册
	private String zhekou;
	private String zkxq;// 折扣信息
	private String shzs;
	/**
	 * Kept as text, not a number, so compare or sort it only after parsing.
	 */
	private String hot;// 热点星数
	private String commentnum;//点评条数
	private List<Card> cardtypes;// 支持的折扣卡
	private String telphone;// 电话
	private String address;// 地址
	private String yysj;//营业时间
	private String jtxl;//交通信息
	private String newcuxiao;//促销信息
	private String averprice;
	/**
	 * Accessed through getlog and setlog, which keep the lowercase letter after the prefix, so
	 * callers must use those exact names.
	 */
	private String log;
	private String lat;
	private List<Teams> teams;
	private List<Db> dp;
	private String remark;
	private String syxz;
	private String zhekoutype;
	private String issellor;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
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
	public List<Advertisement> getImagesother() {
		return imagesother;
	}
	public void setImagesother(List<Advertisement> imagesother) {
		this.imagesother = imagesother;
	}
	public String getZhekou() {
		return zhekou;
	}
	public void setZhekou(String zhekou) {
		this.zhekou = zhekou;
	}
	public String getZkxq() {
		return zkxq;
	}
	public void setZkxq(String zkxq) {
		this.zkxq = zkxq;
	}
	public String getShzs() {
		return shzs;
	}
	public void setShzs(String shzs) {
		this.shzs = shzs;
	}
	public String getHot() {
		return hot;
	}
	public void setHot(String hot) {
		this.hot = hot;
	}
	public String getCommentnum() {
		return commentnum;
	}
	public void setCommentnum(String commentnum) {
		this.commentnum = commentnum;
	}
	public List<Card> getCardtypes() {
		return cardtypes;
	}
	public void setCardtypes(List<Card> cardtypes) {
		this.cardtypes = cardtypes;
	}
	public String getTelphone() {
		return telphone;
	}
	public void setTelphone(String telphone) {
		this.telphone = telphone;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getYysj() {
		return yysj;
	}
	public void setYysj(String yysj) {
		this.yysj = yysj;
	}
	public String getJtxl() {
		return jtxl;
	}
	public void setJtxl(String jtxl) {
		this.jtxl = jtxl;
	}
	public String getNewcuxiao() {
		return newcuxiao;
	}
	public void setNewcuxiao(String newcuxiao) {
		this.newcuxiao = newcuxiao;
	}
	public String getAverprice() {
		return averprice;
	}
	public void setAverprice(String averprice) {
		this.averprice = averprice;
	}
	/**
	 * Returns the field as stored, or null if setlog was never called; its lowercase name differs
	 * from the other getters.
	 */
	public String getlog() {
		return log;
	}
	public void setlog(String log) {
		this.log = log;
	}
	public String getLat() {
		return lat;
	}
	public void setLat(String lat) {
		this.lat = lat;
	}
	/**
	 * Returns the stored list itself, not a copy, so editing the result edits this store's list.
	 */
	public List<Teams> getTeams() {
		return teams;
	}
	public void setTeams(List<Teams> teams) {
		this.teams = teams;
	}
	public List<Db> getDp() {
		return dp;
	}
	public void setDp(List<Db> dp) {
		this.dp = dp;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public String getSyxz() {
		return syxz;
	}
	public void setSyxz(String syxz) {
		this.syxz = syxz;
	}
	public String getZhekoutype() {
		return zhekoutype;
	}
	public void setZhekoutype(String zhekoutype) {
		this.zhekoutype = zhekoutype;
	}
	public String getIssellor() {
		return issellor;
	}
	public void setIssellor(String issellor) {
		this.issellor = issellor;
	}
}
