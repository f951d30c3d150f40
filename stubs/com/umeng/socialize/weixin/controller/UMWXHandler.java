// Stand-in for the share SDK's handler for SHARE_MEDIA.WEIXIN / WEIXIN_CIRCLE: keeps the app id, secret and the circle flag.
package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.sso.UMSsoHandler;

public class UMWXHandler extends UMSsoHandler {

	public static final int REQUEST_CODE = 10086;
	public static final int CIRCLE_REQUEST_CODE = 10087;

	private final String appId;
	private final String appSecret;
	private boolean toCircle;

	public UMWXHandler(Context context, String appId, String appSecret) {
		this.appId = appId;
		this.appSecret = appSecret;
	}

	/** true 表示分享到 WEIXIN_CIRCLE */
	public void setToCircle(boolean circle) {
		toCircle = circle;
	}

	@Override
	public int getRequestCode() {
		return toCircle ? CIRCLE_REQUEST_CODE : REQUEST_CODE;
	}
}
