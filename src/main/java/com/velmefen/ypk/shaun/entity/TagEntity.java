/*
 * Friend tag with a numeric id and a name, both settable; labelId is an int, so an unset tag reads
 * 0, not null.
 */
package com.velmefen.ypk.shaun.entity;

import java.io.Serializable;

/**
 * 好友标签.
 */
public class TagEntity implements Serializable {
	private int labelId;
	private String labelName;

	public int getLabelId() {
		return labelId;
	}

	public void setLabelId(int labelId) {
		this.labelId = labelId;
	}

	public String getLabelName() {
		return labelName;
	}

	public void setLabelName(String labelName) {
		this.labelName = labelName;
	}
}
