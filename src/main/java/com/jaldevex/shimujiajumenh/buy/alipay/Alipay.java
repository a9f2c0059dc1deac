package com.jaldevex.shimujiajumenh.buy.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.jaldevex.shimujiajumenh.WiseSiteApplication;
import com.jaldevex.shimujiajumenh.utils.Util;

/**
 * 支付宝支付：在后台线程把订单串交给支付 SDK，在主线程通过 PayResult 报告结果。
 * 结果状态 9000 且已有商家公钥时算支付成功，其余都算失败。
 */
public class Alipay {

	private static final String STATUS_SUCCESS = "9000";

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
				String result = new PayTask(activity).pay(payString);
				final String memo = getValue(result, "memo");
				final boolean success = STATUS_SUCCESS.equals(getValue(result, "resultStatus"))
						&& !Util.isEmpty(WiseSiteApplication.getContext().getBusinessPublicKey());
				mMainHandler.post(new Runnable() {

					@Override
					public void run() {
						if (success) {
							if (mPayResult != null) {
								mPayResult.onSuccess();
							}
						} else {
							Toast.makeText(activity, Util.isEmpty(memo) ? "支付未完成" : memo,
									Toast.LENGTH_SHORT).show();
							if (mPayResult != null) {
								mPayResult.onFailed();
							}
						}
					}
				});
			}
		}).start();
	}

	/**
	 * 从 key={value};key={value} 形式的结果串里取值
	 */
	private static String getValue(String result, String key) {
		if (result == null) {
			return null;
		}
		for (String part : result.split(";")) {
			int start = part.indexOf("={");
			if (start > 0 && part.endsWith("}") && part.substring(0, start).equals(key)) {
				return part.substring(start + 2, part.length() - 1);
			}
		}
		return null;
	}
}
