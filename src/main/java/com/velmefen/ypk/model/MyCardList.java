/*
 * Groups MyCard entries into three independent lists: unActivatList, activatList and cardAppList.
 * Each is set and read on its own, and a list that is never set stays null, so callers must check
 * it before iterating.
 */
package com.velmefen.ypk.model;

import java.util.List;

/**
 * 卡券对象
 * 
 * 
 */
public class MyCardList {

	private List<MyCard> unActivatList;
	private List<MyCard> cardAppList;
	private List<MyCard> activatList;

	public List<MyCard> getUnActivatList() {
		return unActivatList;
	}

	public void setUnActivatList(List<MyCard> unActivatList) {
		this.unActivatList = unActivatList;
	}

	public List<MyCard> getCardAppList() {
		return cardAppList;
	}

	public void setCardAppList(List<MyCard> cardAppList) {
		this.cardAppList = cardAppList;
	}

	public List<MyCard> getActivatList() {
		return activatList;
	}

	public void setActivatList(List<MyCard> activatList) {
		this.activatList = activatList;
	}

}
