/*
 * Holds one comment attached to an order: creation time, text, a total mark and item marks, all as
 * strings, plus a list of picture strings. OrderDetail keeps one of these in commentMap, and every
 * field here is null until set, including the picture list.
 */
package com.velmefen.ypk.model;

import java.util.List;

public class OrderCommentMap {
	private String createTime;
	private String content;
	private String markTotal;
	private String markItems;

	private List<String> picturesShow;

	public List<String> getPicturesShow() {
		return picturesShow;
	}

	public void setPicturesShow(List<String> picturesShow) {
		this.picturesShow = picturesShow;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getMarkItems() {
		return markItems;
	}

	public void setMarkItems(String markItems) {
		this.markItems = markItems;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getMarkTotal() {
		return markTotal;
	}

	public void setMarkTotal(String markTotal) {
		this.markTotal = markTotal;
	}

}
