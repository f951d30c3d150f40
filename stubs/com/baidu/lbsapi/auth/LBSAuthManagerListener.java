// Stand-in for the location platform's key check listener.
package com.baidu.lbsapi.auth;

public interface LBSAuthManagerListener {

	/** status 为 0 表示验证通过 */
	void onAuthResult(int status, String msg);
}
