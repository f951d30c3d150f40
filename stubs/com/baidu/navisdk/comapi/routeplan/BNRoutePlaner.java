// Stand-in for the navigation SDK's route planner: the "route" is the given points in order, and the
// observer is called back on the main looper.
package com.baidu.navisdk.comapi.routeplan;

import java.util.ArrayList;

import android.os.Handler;
import android.os.Looper;

import com.baidu.navisdk.model.NaviDataEngine;
import com.baidu.navisdk.model.RoutePlanModel;
import com.baidu.navisdk.model.datastruct.RoutePlanNode;
import com.baidu.navisdk.ui.widget.RoutePlanObserver;

public class BNRoutePlaner {

	private static final BNRoutePlaner INSTANCE = new BNRoutePlaner();

	private RoutePlanObserver observer;
	private IRouteResultObserver resultObserver;
	private int calcMode;

	private BNRoutePlaner() {
	}

	public static BNRoutePlaner getInstance() {
		return INSTANCE;
	}

	public void setObserver(RoutePlanObserver observer) {
		this.observer = observer;
	}

	public void setCalcMode(int mode) {
		calcMode = mode;
	}

	/** null 取消回调 */
	public void setRouteResultObserver(IRouteResultObserver observer) {
		resultObserver = observer;
	}

	/**
	 * 提交起点、(途经点、)终点开始算路。少于两个点返回 false；否则返回 true，随后在主线程回调
	 * onRoutePlanStart 和 onRoutePlanSuccess，结果模型以 "RoutePlanModel" 存入 NaviDataEngine。
	 * 回调时取当时登记的观察者，已清除则不回调。
	 */
	public boolean setPointsToCalcRoute(ArrayList<RoutePlanNode> nodes, int mode) {
		if (nodes == null || nodes.size() < 2) {
			return false;
		}
		for (RoutePlanNode node : nodes) {
			if (node == null) {
				return false;
			}
		}
		final RoutePlanModel model = new RoutePlanModel(nodes);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				IRouteResultObserver o = resultObserver;
				if (o != null) {
					o.onRoutePlanStart();
				}
				NaviDataEngine.getInstance().putModel("RoutePlanModel", model);
				o = resultObserver;
				if (o != null) {
					o.onRoutePlanSuccess();
				}
			}
		});
		return true;
	}
}
