// Stand-in for the share SDK's share controller: keeps the content that is set, openShare shows nothing.
package com.umeng.socialize.controller;

import java.util.EnumMap;
import java.util.Map;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.media.UMediaObject;

/**
 * Only stores config, share text, media and site links; openShare shows nothing here, unlike the
 * share SDK, which opens its share panel.
 */
public class UMSocialService {

	private final SocializeConfig config = new SocializeConfig();
	private final Map<SHARE_MEDIA, String> webSites = new EnumMap<SHARE_MEDIA, String>(SHARE_MEDIA.class);
	private String shareContent;
	private UMediaObject shareMedia;

	UMSocialService() {
	}

	public SocializeConfig getConfig() {
		return config;
	}

	public void setShareContent(String content) {
		shareContent = content;
	}

	/** 后设置的媒体覆盖先前的 */
	public void setShareMedia(UMediaObject media) {
		shareMedia = media;
	}

	public void setAppWebSite(SHARE_MEDIA platform, String url) {
		webSites.put(platform, url);
	}

	/** 不打开分享面板：本机没有分享平台 */
	public void openShare(Activity activity, boolean forceLogin) {
	}
}
