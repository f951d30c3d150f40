// Stand-in for the share SDK's image media: keeps the image address, loads nothing.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage implements UMediaObject {

	private final String url;

	public UMImage(Context context, String url) {
		this.url = url;
	}
}
