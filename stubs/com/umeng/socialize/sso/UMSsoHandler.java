// Stand-in for the share SDK's single-sign-on handler base: nothing is authorized on this machine.
package com.umeng.socialize.sso;

import android.content.Intent;

import com.umeng.socialize.bean.SocializeConfig;

public abstract class UMSsoHandler {

	/** onActivityResult 中用来找回本处理器的请求码 */
	public abstract int getRequestCode();

	/** 登记到分享配置中 */
	public void addToSocialSDK() {
		SocializeConfig.registerSsoHandler(this);
	}

	/** 授权结果回传：没有发起过授权，不做任何事 */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
