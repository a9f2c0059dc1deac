/*
 * Stand-in for the QQ (Tencent) ad SDK's AdListener (the real SDK is not available here).
 */
package com.qq.e.ads;

public interface AdListener {

	/** 没有广告可显示（替身总是这样回答） */
	void onNoAd();

	/** 用户关闭了横幅 */
	void onBannerClosed();

	/** 收到广告 */
	void onAdReceiv();
}
