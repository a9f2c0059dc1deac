/*
 * Stand-in for the Alipay mobile payment SDK's pay task (the real SDK is not available here).
 * It opens no cashier and charges nothing: every payment answers "cancelled by the user",
 * so an order paid this way stays unpaid.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	/** 用户中途取消 */
	public static final String STATUS_CANCELLED = "6001";

	public PayTask(Activity activity) {
	}

	/**
	 * 支付一个订单串（会阻塞，应在后台线程调用），返回形如
	 * resultStatus={..};memo={..};result={..} 的结果串。
	 */
	public String pay(String orderInfo) {
		return "resultStatus={" + STATUS_CANCELLED + "};memo={用户取消支付};result={}";
	}
}
