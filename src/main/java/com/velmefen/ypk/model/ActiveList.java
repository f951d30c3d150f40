/*
 * Serializable holder for the title, link and image strings of one entry, all null until set.
 * Serializable lets a whole instance be put into an Intent or Bundle extra.
 */
package com.velmefen.ypk.model;

import java.io.Serializable;

public class ActiveList implements Serializable {
	private String activeTitle;
	private String activeLink;
	private String activeImage;
	public String getActiveTitle() {
		return activeTitle;
	}
	public void setActiveTitle(String activeTitle) {
		this.activeTitle = activeTitle;
	}
	public String getActiveLink() {
		return activeLink;
	}
	public void setActiveLink(String activeLink) {
		this.activeLink = activeLink;
	}
	public String getActiveImage() {
		return activeImage;
	}
	public void setActiveImage(String activeImage) {
		this.activeImage = activeImage;
	}
	

}
