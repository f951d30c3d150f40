/*
 * Carries a list of Shop entries and a list of Area entries, each null until set. The setters keep
 * the given list reference, so later changes to that list show through the getters.
 */
package com.velmefen.ypk.model;

import java.util.List;

public class HomeData {

    private List<Shop> hotCompanyLists;

    private List<Area> firstAreaLists;

    public void setHotCompanyLists(List<Shop> hotCompanyLists) {
        this.hotCompanyLists = hotCompanyLists;
    }

    public List<Shop> getHotCompanyLists() {
        return hotCompanyLists;
    }

    public void setFirstAreaLists(List<Area> firstAreaLists) {
        this.firstAreaLists = firstAreaLists;
    }

    public List<Area> getFirstAreaLists() {
        return firstAreaLists;
    }
}
