// Stand-in for the share SDK's SSO handler for SHARE_MEDIA.SINA.
package com.umeng.socialize.sso;

public class SinaSsoHandler extends UMSsoHandler {

	public static final int REQUEST_CODE = 5650;

	@Override
	public int getRequestCode() {
		return REQUEST_CODE;
	}
}
