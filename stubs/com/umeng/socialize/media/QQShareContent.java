// Stand-in for the share SDK's share content for SHARE_MEDIA.QQ.
package com.umeng.socialize.media;

public class QQShareContent extends BaseShareContent {
}
