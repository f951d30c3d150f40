/*
 * Mutable search-history record: every field has a setter, so a database read can fill a row field
 * by field; time is plain text, so ordering follows string order.
 */
package com.velmefen.ypk.model;

import java.io.Serializable;

/**
 * 搜索历史, one row of the search table (DataBase).
 */
public class Search implements Serializable {
	private String id;
	private String name;
	private String time;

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

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
