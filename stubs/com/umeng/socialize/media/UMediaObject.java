// Stand-in for the share SDK's media type accepted by UMSocialService.setShareMedia.
package com.umeng.socialize.media;

public interface UMediaObject {
}
