// Stand-in for the app's remote API server: takeaway ordering.
package com.velmefen.ypk.server;

/**
 * takeaway ordering 的路径.
 */
public class TakeawayRoutes {

	public static void register(final ApiServer s) {
	}
}
