/*
 * Bean for the response that FindRT3Activity reads. appFindList holds the switches that decide
 * which rows appear, and the other fields carry price values and three lists. The lists are typed
 * List<?>, so their element type is fixed only by whatever fills them, and readers must cast. The
 * double fields read 0.0 until set, so a missing price cannot be told apart from a real zero.
 */
package com.velmefen.ypk.model;

import java.util.List;

public class Find {
	private List<?> hotWordList;
	private AppFindListEntity appFindList;
	private double cardPrice;
	private double sendPrice;
	private List<?> priceList;
	private double maxPrice;
	private List<?> payTypeList;
	
	
	public void setHotWordList(List<?> hotWordList) {
		this.hotWordList = hotWordList;
	}
	public void setAppFindList(AppFindListEntity appFindList) {
		this.appFindList = appFindList;
	}
	public void setCardPrice(double cardPrice) {
		this.cardPrice = cardPrice;
	}
	public void setSendPrice(double sendPrice) {
		this.sendPrice = sendPrice;
	}
	public void setPriceList(List<?> priceList) {
		this.priceList = priceList;
	}
	public void setMaxPrice(double maxPrice) {
		this.maxPrice = maxPrice;
	}
	public void setPayTypeList(List<?> payTypeList) {
		this.payTypeList = payTypeList;
	}
	public List<?> getHotWordList() {
		return hotWordList;
	}
	public AppFindListEntity getAppFindList() {
		return appFindList;
	}
	public double getCardPrice() {
		return cardPrice;
	}
	public double getSendPrice() {
		return sendPrice;
	}
	public List<?> getPriceList() {
		return priceList;
	}
	public double getMaxPrice() {
		return maxPrice;
	}
	public List<?> getPayTypeList() {
		return payTypeList;
	}
	/**
	 * Each field is a switch string. FindRT3Activity treats "1" as on and reads only activate,
	 * date, mall and tour.
	 */
	public static class AppFindListEntity {
			/**
			 * Every switch is a String that is null until set. A null value fails the "1" check in
			 * the same way as any other value that is not "1".
			 */
			private String activate;
			private String foot;
			private String circle;
			private String date;
			private String nearby;
			private String tour;
			private String sweep;
			private String exchange;
			private String mall;
			
			public void setActivate(String activate) {
				this.activate = activate;
			}
			public void setFoot(String foot) {
				this.foot = foot;
			}
			public void setCircle(String circle) {
				this.circle = circle;
			}
			public void setDate(String date) {
				this.date = date;
			}
			public void setNearby(String nearby) {
				this.nearby = nearby;
			}
			public void setTour(String tour) {
				this.tour = tour;
			}
			public void setSweep(String sweep) {
				this.sweep = sweep;
			}
			public void setExchange(String exchange) {
				this.exchange = exchange;
			}
			public void setMall(String mall) {
				this.mall = mall;
			}
			public String getActivate() {
				return activate;
			}
			public String getFoot() {
				return foot;
			}
			public String getCircle() {
				return circle;
			}
			public String getDate() {
				return date;
			}
			public String getNearby() {
				return nearby;
			}
			public String getTour() {
				return tour;
			}
			public String getSweep() {
				return sweep;
			}
			public String getExchange() {
				return exchange;
			}
			public String getMall() {
				return mall;
			}
			
		}
	
}
