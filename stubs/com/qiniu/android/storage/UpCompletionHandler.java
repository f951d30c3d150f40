// Stand-in for the cloud storage SDK's upload completion callback.
package com.qiniu.android.storage;

import org.json.JSONObject;

import com.qiniu.android.http.ResponseInfo;

public interface UpCompletionHandler {

	/** response 在成功时含 "key"，失败时为 null */
	void complete(String key, ResponseInfo info, JSONObject response);
}
