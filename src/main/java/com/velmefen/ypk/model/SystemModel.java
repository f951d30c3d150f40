package com.velmefen.ypk.model;

import java.io.Serializable;
import java.util.List;

/**
 * 系统配置 with the hot search words.
 */
public class SystemModel extends System implements Serializable {
	private List<String> hotWordList;

	public List<String> getHotWordList() {
		return hotWordList;
	}
}
