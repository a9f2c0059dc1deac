/*
 * Stand-in for the QQ (Tencent) ad SDK's AdRequest (the real SDK is not available here): the
 * request settings, kept and ignored.
 */
package com.qq.e.ads;

public class AdRequest {

	private boolean mTestAd;
	private boolean mShowCloseBtn;

	public void setTestAd(boolean testAd) {
		mTestAd = testAd;
	}

	public void setShowCloseBtn(boolean showCloseBtn) {
		mShowCloseBtn = showCloseBtn;
	}
}
