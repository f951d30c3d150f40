// Stand-in for the share SDK's share content for SHARE_MEDIA.WEIXIN.
package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.BaseShareContent;

public class WeiXinShareContent extends BaseShareContent {
}
