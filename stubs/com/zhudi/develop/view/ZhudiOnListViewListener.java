// Stand-in for the com.zhudi.develop developer library: listener of ZhudiPullListView.
package com.zhudi.develop.view;

/**
 * 下拉刷新与加载更多的监听
 */
public interface ZhudiOnListViewListener {

	/** 下拉刷新 */
	void onRefresh();

	/** 加载更多 */
	void onLoadMore();
}
