// Stand-in for the share SDK's per-platform share content: keeps text, title, link and image.
package com.umeng.socialize.media;

public abstract class BaseShareContent implements UMediaObject {

	private String shareContent;
	private String title;
	private String targetUrl;
	private UMImage shareImage;

	public void setShareContent(String content) {
		shareContent = content;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTargetUrl(String url) {
		targetUrl = url;
	}

	public void setShareMedia(UMImage image) {
		shareImage = image;
	}
}
