// Stand-in for the app's remote API server: addresses, orders, comments and favourites.
package com.velmefen.ypk.server;

/**
 * addresses, orders, comments and favourites 的路径.
 */
public class OrderRoutes {

	public static void register(final ApiServer s) {
	}
}
