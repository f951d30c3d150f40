// Stand-in for the share SDK's share content for SHARE_MEDIA.WEIXIN_CIRCLE.
package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.BaseShareContent;

public class CircleShareContent extends BaseShareContent {
}
