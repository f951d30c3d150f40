// Stand-in for the update SDK's result listener.
package com.umeng.update;

public interface UmengUpdateListener {

	/** updateStatus 取 UpdateStatus 中的值 */
	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
