/*
 * Read-only card description; content stays null until set by deserialization.
 */
package com.velmefen.ypk.model;

import java.io.Serializable;

/**
 * 卡说明: content is HTML.
 */
public class CardContent implements Serializable {
	private String content;

	public String getContent() {
		return content;
	}
}
