// Stand-in for the cloud storage SDK's upload options; the local stand-in honours none.
package com.qiniu.android.storage;

public final class UploadOptions {

	private UploadOptions() {
	}
}
