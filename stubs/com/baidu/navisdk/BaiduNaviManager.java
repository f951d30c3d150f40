// Stand-in for the navigation SDK's manager: the engine "starts" at once and the map view is a plain view.
package com.baidu.navisdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.baidu.lbsapi.auth.LBSAuthManagerListener;
import com.baidu.nplatform.comapi.map.MapGLSurfaceView;

public class BaiduNaviManager {

	private static final BaiduNaviManager INSTANCE = new BaiduNaviManager();

	private MapGLSurfaceView mapView;

	private BaiduNaviManager() {
	}

	public static BaiduNaviManager getInstance() {
		return INSTANCE;
	}

	/**
	 * 初始化导航引擎：在主线程依次回调 engineInitStart、engineInitSuccess 和验证通过(0)。
	 */
	public void initEngine(Activity activity, String sdcardDir, final BNaviEngineManager.NaviEngineInitListener listener,
			final LBSAuthManagerListener authListener) {
		// All three callbacks arrive in one posted runnable, so one idle of the main looper
		// delivers them.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.engineInitStart();
					listener.engineInitSuccess();
				}
				if (authListener != null) {
					authListener.onAuthResult(0, "");
				}
			}
		});
	}

	/** 每次返回一个新的地图视图，替换之前的 */
	public MapGLSurfaceView createNMapView(Activity activity) {
		mapView = new MapGLSurfaceView(activity);
		return mapView;
	}

	public void destroyNMapView() {
		mapView = null;
	}
}
