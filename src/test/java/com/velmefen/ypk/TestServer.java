package com.velmefen.ypk;

import com.velmefen.ypk.server.ApiServer;

import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the API server once for the test run and points the app's ypk.api setting at it,
 * before the app's URLFactory is first read.
 */
public final class TestServer {

	private static ApiServer server;

	public static synchronized ApiServer get() {
		if (server == null) {
			try {
				server = new ApiServer(0);
				server.start();
			} catch (java.io.IOException e) {
				throw new IllegalStateException(e);
			}
			System.setProperty("ypk.api", server.url());
		}
		return server;
	}

	/**
	 * Idles the main looper until the condition holds or ten seconds pass. A condition that throws
	 * (a list not filled yet) does not hold yet.
	 */
	public static boolean await(java.util.concurrent.Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			try {
				if (condition.call()) {
					return true;
				}
			} catch (RuntimeException notYet) {
				// checked again below
			}
			Thread.sleep(20);
		}
		return false;
	}

}
