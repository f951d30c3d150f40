// Stand-in for the app's remote API server: mine tab, profile, phone, settings and push.
package com.velmefen.ypk.server;

/**
 * mine tab, profile, phone, settings and push 的路径.
 */
public class MineRoutes {

	public static void register(final ApiServer s) {
	}
}
