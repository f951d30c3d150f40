// Stand-in for the update SDK's result codes passed to UmengUpdateListener.onUpdateReturned.
package com.umeng.update;

public class UpdateStatus {

	/** 有新版本 */
	public static final int Yes = 0;
	/** 没有新版本 */
	public static final int No = 1;
	/** 不在 Wi-Fi 下 */
	public static final int NoneWifi = 2;
	/** 超时 */
	public static final int Timeout = 3;

	private UpdateStatus() {
	}
}
