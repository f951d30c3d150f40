package com.velmefen.ypk.model;

import java.io.Serializable;
import java.util.List;

/**
 * 城市/城区/商圈. A city holds its districts in secondList and a district its business
 * areas in thirdAreaListMap (a list, despite the name).
 */
public class Area implements Serializable {
	private String id;
	private String name;
	private String ename; // 拼音
	private String letter; // 首字母
	private List<Area> secondList;
	private List<Area> thirdAreaListMap;

	public Area() {
	}

	public Area(String id, String name, List<Area> thirdAreaListMap) {
		this.id = id;
		this.name = name;
		this.thirdAreaListMap = thirdAreaListMap;
	}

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

	public String getEname() {
		return ename;
	}

	public String getLetter() {
		return letter;
	}

	public List<Area> getSecondList() {
		return secondList;
	}

	public List<Area> getThirdAreaListMap() {
		return thirdAreaListMap;
	}

	public void setThirdAreaListMap(List<Area> thirdAreaListMap) {
		this.thirdAreaListMap = thirdAreaListMap;
	}
}
