/*
 * Base fragment that throttles repeated clicks, sizes a ListView to show every row at once, and
 * reports start and stop to the blueware ApplicationStateMonitor. filterClick keeps one timestamp
 * per fragment instance, so all throttled controls on one fragment share the same window.
 */
package com.velmefen.ypk;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.blueware.agent.android.background.ApplicationStateMonitor;
import com.blueware.agent.android.instrumentation.Instrumented;

/**
 * Fragment基类
 * 
 */
@Instrumented
public class BaseFragment extends Fragment {

	/**点击时间间隔*/
	private final long INTERVAL = 500;
	/**上次点击时间*/
	private long lastClickTime = 0;

	public BaseFragment() {
	}

	/**
	 * 设置指定时间间隔内拒绝提交
	 * 
	 * @param longTime 时间间隔(毫秒)，为null时使用默认间隔
	 * @return boolean
	 */
	public boolean filterClick(String longTime) {
		// A null argument keeps the 500 ms default, and a non-numeric string makes Long.parseLong
		// throw NumberFormatException.
		long SELECT_INTERVAL = INTERVAL;
		if (longTime != null) {
			SELECT_INTERVAL = Long.parseLong(longTime);
		}
		long time = System.currentTimeMillis();
		// A rejected click leaves lastClickTime unchanged. With 500 ms, taps at 1000, 1300 and
		// 1600 return true, false, true.
		if (time - lastClickTime < SELECT_INTERVAL) {
			return false;
		} else {
			lastClickTime = time;
			return true;
		}
	}

	/**
	 * 设置listview的高度，将listview设置为所有子项的总高度
	 * 
	 * @param listView
	 *            listview lv
	 */
	public static void resetListViewHeight(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null)
			return;
		int totalHeight = 0;
		for (int i = 0, len = adapter.getCount(); i < len; i++) {
			View listItem = adapter.getView(i, null, listView);
			// Passing 0 for both specs measures each row unconstrained, so every row reports its
			// natural height.
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Adds one divider between each pair of rows. Three rows of 100 px with 2 px dividers give
		// 304, and an empty adapter gives 0.
		params.height = totalHeight
				+ listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
		listView.setLayoutParams(params);
	}

	@Override
	public void onStart() {
		super.onStart();
		ApplicationStateMonitor.getInstance().activityStarted();
	}

	@Override
	public void onStop() {
		super.onStop();
		ApplicationStateMonitor.getInstance().activityStopped();
	}

}
