// Stand-in for the share SDK's platform enum (the platforms the app names).
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	WEIXIN, WEIXIN_CIRCLE, QQ, QZONE, SINA, TENCENT, DOUBAN, RENREN, EMAIL, SMS
}
