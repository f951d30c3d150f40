// Stand-in for the update SDK's check result: this stand-in never finds an update.
package com.umeng.update;

public class UpdateResponse {

	/** 是否有新版本 */
	public final boolean hasUpdate;

	UpdateResponse(boolean hasUpdate) {
		this.hasUpdate = hasUpdate;
	}
}
