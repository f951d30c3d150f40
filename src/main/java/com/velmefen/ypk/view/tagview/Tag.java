package com.velmefen.ypk.view.tagview;

import android.graphics.Color;

/**
 * TagView 里的一个标签：编号、文字、文字颜色、底色与是否选中。
 * 颜色改了之后调用 TagView.drawTags() 才会显示出来。
 */
public class Tag {
	public int id;
	public String text;
	public int tagTextColor = Color.parseColor("#1faa14");
	public int layoutColor = Color.WHITE;
	/** 文字大小，单位sp */
	public float tagTextSize = 14f;
	public boolean isSelect;

	public Tag(String text) {
		this.text = text;
	}

	/**
	 * @param tagTextColor 文字颜色，如 "#1faa14"
	 * @param layoutColor 底色，如 "#ffffff"
	 */
	public Tag(int id, String text, String tagTextColor, String layoutColor) {
		this.id = id;
		this.text = text;
		this.tagTextColor = Color.parseColor(tagTextColor);
		this.layoutColor = Color.parseColor(layoutColor);
	}
}
