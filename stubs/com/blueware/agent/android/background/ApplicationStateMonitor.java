// Stand-in for the app-monitoring agent's application state monitor: a no-op, nothing is reported.
package com.blueware.agent.android.background;

public class ApplicationStateMonitor {

	private static final ApplicationStateMonitor INSTANCE = new ApplicationStateMonitor();

	private ApplicationStateMonitor() {
	}

	public static ApplicationStateMonitor getInstance() {
		return INSTANCE;
	}

	/** 页面可见时调用，不做任何事 */
	public void activityStarted() {
	}

	/** 页面不可见时调用，不做任何事 */
	public void activityStopped() {
	}
}
