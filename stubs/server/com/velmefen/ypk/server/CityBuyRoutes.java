// Stand-in for the app's remote API server: same-city buy.
package com.velmefen.ypk.server;

/**
 * same-city buy 的路径.
 */
public class CityBuyRoutes {

	public static void register(final ApiServer s) {
	}
}
