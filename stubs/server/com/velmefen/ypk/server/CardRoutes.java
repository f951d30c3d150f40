// Stand-in for the app's remote API server: membership cards.
package com.velmefen.ypk.server;

/**
 * membership cards 的路径.
 */
public class CardRoutes {

	public static void register(final ApiServer s) {
	}
}
