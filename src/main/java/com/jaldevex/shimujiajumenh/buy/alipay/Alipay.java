/*
 * Runs one payment per pay call on a new thread, because the SDK call returns only when it has an
 * answer. The result is then posted to the main looper, so the PayResult callback and the failure
 * toast run on the UI thread.
 */
package com.jaldevex.shimujiajumenh.buy.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import alipay.AlipaySdk;

import com.jaldevex.shimujiajumenh.WiseSiteApplication;
import com.jaldevex.shimujiajumenh.utils.Util;

/**
 * 支付宝支付：在后台线程把订单串交给支付 SDK，在主线程通过 PayResult 报告结果。
 * SDK 答复已支付且已有商家公钥时算支付成功，其余都算失败。
 */
public class Alipay {

	private PayResult mPayResult;
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());

	/**
	 * 支付结果回调，在主线程调用
	 */
	public interface PayResult {
		void onSuccess();

		void onFailed();
	}

	public void setOnPayResult(PayResult payResult) {
		mPayResult = payResult;
	}

	public void pay(final Activity activity, final String payString) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// This call waits on the worker thread for the SDK's answer.
				final boolean success = new AlipaySdk(activity).pay(payString)
						&& !Util.isEmpty(WiseSiteApplication.getContext().getBusinessPublicKey());
				mMainHandler.post(new Runnable() {

					@Override
					public void run() {
						// mPayResult is read only now, so a listener set after pay started still
						// gets the result; with none set, a failure shows only the toast.
						if (success) {
							if (mPayResult != null) {
								mPayResult.onSuccess();
							}
						} else {
							Toast.makeText(activity, "支付未完成", Toast.LENGTH_SHORT).show();
							if (mPayResult != null) {
								mPayResult.onFailed();
							}
						}
					}
				});
			}
		}).start();
	}
}
