// Stand-in for the app's remote API server: scan, face pay, vouchers and coupons.
package com.velmefen.ypk.server;

/**
 * scan, face pay, vouchers and coupons 的路径.
 */
public class PayRoutes {

	public static void register(final ApiServer s) {
	}
}
