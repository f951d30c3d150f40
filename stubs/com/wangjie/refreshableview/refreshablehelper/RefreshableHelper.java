// Stand-in for the pull-to-refresh library's helper: the caller's header view and state callbacks.
package com.wangjie.refreshableview.refreshablehelper;

import android.view.View;

public interface RefreshableHelper {

	/** 返回下拉时显示的头部视图 */
	View onInitRefreshHeaderView();

	/**
	 * 头部测量后调用，originRefreshHeight 是头部本来的高度；可在此调用 RefreshableView 的
	 * setRefreshNormalHeight / setRefreshingHeight / setRefreshArrivedStateHeight。返回值不被使用。
	 */
	boolean onInitRefreshHeight(int originRefreshHeight);

	/** 状态变化，nowState 为 RefreshableView.STATE_* 之一 */
	void onRefreshStateChanged(View refreshHeaderView, int nowState);
}
