/*
 * Callback that receives the clicked tag and its index in the list.
 */
package com.velmefen.ypk.view.tagview;

/**
 * TagView 中某个标签被点击
 */
public interface OnTagClickListener {
	void onTagClick(Tag tag, int position);
}
