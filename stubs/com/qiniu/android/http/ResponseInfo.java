// Stand-in for the cloud storage SDK's upload response status.
package com.qiniu.android.http;

public class ResponseInfo {

	/** 读取要上传的文件失败 */
	public static final int FileError = -3;
	/** 上传凭证为空 */
	public static final int InvalidToken = -5;

	public final int statusCode;
	/** 出错说明，成功时为 null */
	public final String error;

	public ResponseInfo(int statusCode, String error) {
		this.statusCode = statusCode;
		this.error = error;
	}

	public boolean isOK() {
		return statusCode == 200 && error == null;
	}

	@Override
	public String toString() {
		return "{ResponseInfo: status:" + statusCode + ", error:" + error + "}";
	}
}
