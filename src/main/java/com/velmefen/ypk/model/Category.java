package com.velmefen.ypk.model;

import java.io.Serializable;

/**
 * 店铺分类. The screens add a first row of their own: new Category("0", "分类", "all").
 */
public class Category implements Serializable {
	private String id;
	private String name;
	private String ename;

	public Category() {
	}

	public Category(String id, String name, String ename) {
		this.id = id;
		this.name = name;
		this.ename = ename;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getEname() {
		return ename;
	}
}
