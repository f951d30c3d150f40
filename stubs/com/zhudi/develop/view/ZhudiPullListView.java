// Stand-in for the com.zhudi.develop developer library: a ListView with pull-to-refresh and load-more.
package com.zhudi.develop.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、点击底部加载更多的ListView。
 * 头部占列表第0个位置（列表项位置从1开始），底部在第一次setAdapter时加入。
 * 头部和底部都由代码生成，不用资源文件。
 */
public class ZhudiPullListView extends ListView {

	/** 下拉超过此高度(dp)松手即刷新 */
	private static final int REFRESH_HEIGHT_DP = 60;
	/** 下拉阻尼 */
	private static final float PULL_RATIO = 1.8f;

	private ZhudiOnListViewListener listener;

	private final LinearLayout headerView;
	private final TextView headerText;
	private final LinearLayout footerView;
	private final TextView footerText;
	private boolean footerAdded = false;

	private boolean pullRefreshEnable = true;
	private boolean pullLoadEnable = false;
	private boolean refreshing = false;
	private boolean loading = false;

	private final int refreshHeight;
	private float lastY = -1;

	public ZhudiPullListView(Context context) {
		this(context, null);
	}

	public ZhudiPullListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		refreshHeight = (int) (REFRESH_HEIGHT_DP * density);

		// 头部：高度随下拉变化，平时为0
		headerView = new LinearLayout(context);
		headerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT));
		headerText = new TextView(context);
		headerText.setGravity(Gravity.CENTER);
		headerText.setText("下拉刷新");
		headerView.addView(headerText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
		addHeaderView(headerView, null, false);

		// 底部：可加载时显示“加载更多”，点击加载
		footerView = new LinearLayout(context);
		footerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT));
		footerText = new TextView(context);
		footerText.setGravity(Gravity.CENTER);
		footerText.setText("加载更多");
		footerText.setVisibility(View.GONE);
		footerView.addView(footerText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, refreshHeight));
		footerText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 底部放在最后，只加一次
		if (!footerAdded) {
			footerAdded = true;
			addFooterView(footerView, null, false);
		}
		super.setAdapter(adapter);
	}

	public void setZhudiOnListViewListener(ZhudiOnListViewListener listener) {
		this.listener = listener;
	}

	/** 是否允许下拉刷新 */
	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnable = enable;
		if (!enable && !refreshing) {
			setHeaderHeight(0);
		}
	}

	/** 是否允许加载更多：允许时显示底部“加载更多” */
	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		if (enable) {
			footerText.setVisibility(View.VISIBLE);
			footerText.setText(loading ? "正在加载..." : "加载更多");
		} else {
			footerText.setVisibility(View.GONE);
		}
	}

	/**
	 * 开始刷新（下拉松手时调用，也可直接调用）：显示头部并回调onRefresh
	 * @return 是否真的开始了刷新
	 */
	public boolean startRefresh() {
		if (!pullRefreshEnable || refreshing) {
			return false;
		}
		refreshing = true;
		setHeaderHeight(refreshHeight);
		headerText.setText("正在刷新...");
		if (listener != null) {
			listener.onRefresh();
		}
		return true;
	}

	/** 刷新结束，收起头部 */
	public void stopRefresh() {
		refreshing = false;
		setHeaderHeight(0);
		headerText.setText("下拉刷新");
	}

	/**
	 * 开始加载更多（点击底部时调用，也可直接调用）：回调onLoadMore
	 * @return 是否真的开始了加载
	 */
	public boolean startLoadMore() {
		if (!pullLoadEnable || loading) {
			return false;
		}
		loading = true;
		footerText.setText("正在加载...");
		if (listener != null) {
			listener.onLoadMore();
		}
		return true;
	}

	/** 加载结束 */
	public void stopLoadMore() {
		loading = false;
		footerText.setText("加载更多");
	}

	private int getHeaderHeight() {
		return headerText.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerText.getLayoutParams();
		lp.height = Math.max(0, height);
		headerText.setLayoutParams(lp);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (lastY < 0) {
				lastY = ev.getRawY();
			}
			float dy = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// 列表在顶部时下拉拉出头部
			if (pullRefreshEnable && !refreshing && getFirstVisiblePosition() == 0
					&& (getHeaderHeight() > 0 || dy > 0)) {
				setHeaderHeight(getHeaderHeight() + (int) (dy / PULL_RATIO));
				headerText.setText(getHeaderHeight() >= refreshHeight ? "松开刷新" : "下拉刷新");
				setSelection(0);
				return true;
			}
			break;
		default:
			// 松手：够高则刷新，否则收起
			lastY = -1;
			if (!refreshing && getHeaderHeight() > 0) {
				if (getHeaderHeight() >= refreshHeight) {
					startRefresh();
				} else {
					setHeaderHeight(0);
				}
			}
			break;
		}
		return super.onTouchEvent(ev);
	}
}
