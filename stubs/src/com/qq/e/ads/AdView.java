/*
 * Stand-in for the QQ (Tencent) ad SDK's banner AdView (the real SDK is not available here).
 * It shows no ad: the view stays empty and gone, and each fetch answers onNoAd on the main
 * thread.
 */
package com.qq.e.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdView extends View {

	private AdListener mListener;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public AdView(Context context, AdSize size, String appId, String posId) {
		super(context);
		setVisibility(View.GONE);
	}

	public void setAdListener(AdListener listener) {
		mListener = listener;
	}

	/** 请求广告：稍后告诉监听者没有广告 */
	public void fetchAd(AdRequest request) {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				if (mListener != null) {
					mListener.onNoAd();
				}
			}
		});
	}
}
