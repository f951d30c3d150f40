// Stand-in for the app's remote API server: bank cards and withdrawals.
package com.velmefen.ypk.server;

/**
 * bank cards and withdrawals 的路径.
 */
public class BankRoutes {

	public static void register(final ApiServer s) {
	}
}
