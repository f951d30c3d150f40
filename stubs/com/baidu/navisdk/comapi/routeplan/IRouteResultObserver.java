// Stand-in for the navigation SDK's route planning result observer.
package com.baidu.navisdk.comapi.routeplan;

public interface IRouteResultObserver {
	void onRoutePlanYawingSuccess();

	void onRoutePlanYawingFail();

	void onRoutePlanSuccess();

	void onRoutePlanFail();

	void onRoutePlanCanceled();

	void onRoutePlanStart();
}
