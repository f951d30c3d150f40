// Stand-in for the app's remote API server: near tab, map and route.
package com.velmefen.ypk.server;

/**
 * near tab, map and route 的路径.
 */
public class NearRoutes {

	public static void register(final ApiServer s) {
	}
}
