/*
 * Stand-in for Alipay's payment SDK (not available here): it opens no cashier and charges nothing.
 * Every payment answers unpaid, so an order paid this way stays unpaid.
 */
package alipay;

import android.app.Activity;

public class AlipaySdk {

	public AlipaySdk(Activity activity) {
	}

	/**
	 * Pays an order string (blocking: call it off the main thread); true only when it was paid.
	 */
	public boolean pay(String orderInfo) {
		return false;
	}
}
