package com.velmefen.ypk.model;

import java.io.Serializable;
import java.util.List;

/**
 * 搜索结果: a group of shops, the first shown in full. flag marks an expanded group and
 * is not sent by the server.
 */
public class SearchList implements Serializable {
	private List<SearchShop> companyShopDTO;
	private boolean flag;

	public List<SearchShop> getCompanyShopDTO() {
		return companyShopDTO;
	}

	public boolean getFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}
}
