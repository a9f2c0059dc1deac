/*
 * Stand-in for the QQ (Tencent) ad SDK's AdRequest (the real SDK is not available here): the
 * request settings, ignored.
 */
package com.qq.e.ads;

public class AdRequest {

	public void setTestAd(boolean testAd) {
	}

	public void setShowCloseBtn(boolean showCloseBtn) {
	}
}
