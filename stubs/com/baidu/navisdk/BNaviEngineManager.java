// Stand-in for the navigation SDK's engine manager: only its init listener is used.
package com.baidu.navisdk;

public class BNaviEngineManager {

	private BNaviEngineManager() {
	}

	/** 导航引擎初始化回调 */
	public interface NaviEngineInitListener {
		void engineInitStart();

		void engineInitSuccess();

		void engineInitFail();
	}
}
