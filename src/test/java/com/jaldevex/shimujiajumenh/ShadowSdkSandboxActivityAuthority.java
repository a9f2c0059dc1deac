/*
 * Robolectric shadow that, from SDK 34 on, replaces
 * SdkSandboxActivityAuthority.isSdkSandboxActivityIntent and answers from the intent's action
 * alone.
 */
package com.jaldevex.shimujiajumenh;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host fix for Robolectric at SDK 35: LocalActivityManager.startActivity (the tab containers) asks this hidden
 * class, which fails there because Robolectric leaves ActivityThread's system context unset.
 */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false, minSdk = 34)
public class ShadowSdkSandboxActivityAuthority {

	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		// Only an intent carrying the sandbox start action counts. Null and every other intent
		// give false, so ordinary activity starts go ahead.
		return intent != null && "android.app.sdksandbox.action.START_SANDBOXED_ACTIVITY".equals(intent.getAction());
	}
}
