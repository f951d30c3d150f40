package com.velmefen.ypk;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * MainActivity's tabs are embedded activities (LocalActivityManager). On SDK 35 the framework asks
 * the SDK sandbox whether such an intent is a sandbox activity, which Robolectric cannot answer;
 * no intent of this app is.
 */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class ShadowSandboxAuthority {

	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		return false;
	}

}
