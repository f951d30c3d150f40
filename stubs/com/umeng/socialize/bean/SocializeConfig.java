// Stand-in for the share SDK's configuration: keeps the platform list and the SSO handlers, opens nothing.
package com.umeng.socialize.bean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {

	/** 按请求码登记的 SSO 处理器，所有配置共用（addToSocialSDK 也登记到这里） */
	private static final Map<Integer, UMSsoHandler> HANDLERS = new HashMap<Integer, UMSsoHandler>();

	private final List<SHARE_MEDIA> platforms = new ArrayList<SHARE_MEDIA>(Arrays.asList(SHARE_MEDIA.values()));

	public static void registerSsoHandler(UMSsoHandler handler) {
		synchronized (HANDLERS) {
			HANDLERS.put(handler.getRequestCode(), handler);
		}
	}

	public void setSsoHandler(UMSsoHandler handler) {
		registerSsoHandler(handler);
	}

	/** 没有对应请求码的处理器时返回 null */
	public UMSsoHandler getSsoHandler(int requestCode) {
		synchronized (HANDLERS) {
			return HANDLERS.get(requestCode);
		}
	}

	public void removePlatform(SHARE_MEDIA... medias) {
		platforms.removeAll(Arrays.asList(medias));
	}

	/** 分享面板上的平台及顺序 */
	public void setPlatforms(SHARE_MEDIA... medias) {
		platforms.clear();
		platforms.addAll(Arrays.asList(medias));
	}
}
