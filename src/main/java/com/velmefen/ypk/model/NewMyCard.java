/*
 * Groups cards into three MyCard lists: unactivated, activated and card-app. Each list is stored
 * and returned as the same object, so a caller that changes a returned list changes this object,
 * and each list is null until set.
 */
package com.velmefen.ypk.model;

import java.util.List;

public class NewMyCard {
    /**
     * unActivatList
     * activatList : [null]
     * cardAppList : [null]
     */

    private List<MyCard> unActivatList;
    private List<MyCard> activatList;
    private List<MyCard> cardAppList;

    public List<MyCard> getUnActivatList() {
        return unActivatList;
    }

    public void setUnActivatList(List<MyCard> unActivatList) {
        this.unActivatList = unActivatList;
    }

    public List<MyCard> getActivatList() {
        return activatList;
    }

    public void setActivatList(List<MyCard> activatList) {
        this.activatList = activatList;
    }

    public List<MyCard> getCardAppList() {
        return cardAppList;
    }

    public void setCardAppList(List<MyCard> cardAppList) {
        this.cardAppList = cardAppList;
    }
}
