// Stand-in for the com.zhudi.develop developer library: a ScrollView that reports its scroll position.
package com.zhudi.develop.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 可监听滚动位置的ScrollView
 */
public class ZhudiScrollView extends ScrollView {

	/** 滚动监听 */
	public interface OnScrollListener {
		/** @param scrollY 当前纵向滚动距离(px) */
		void onScroll(int scrollY);
	}

	private OnScrollListener onScrollListener;

	public ZhudiScrollView(Context context) {
		super(context);
	}

	public ZhudiScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ZhudiScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnScrollListener(OnScrollListener onScrollListener) {
		this.onScrollListener = onScrollListener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (onScrollListener != null) {
			onScrollListener.onScroll(t);
		}
	}
}
