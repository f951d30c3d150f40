package com.velmefen.ypk.lib.sortlist;

import java.io.Serializable;

/**
 * Base of the sorted contact rows: display name and section letter (A-Z or "#").
 */
public class SortModel implements Serializable {
	private String name;
	private String sortLetters;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
