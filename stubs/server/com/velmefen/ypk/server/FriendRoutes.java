// Stand-in for the app's remote API server: friends, tags and chat.
package com.velmefen.ypk.server;

/**
 * friends, tags and chat 的路径.
 */
public class FriendRoutes {

	public static void register(final ApiServer s) {
	}
}
