/*
 * Request for a merchant's payment account. The reply must be a JSON object, which is handed to
 * PayAccountResult; any other reply reaches the listener as ERROR_PARSE.
 */
package com.jaldevex.shimujiajumenh.protocol.action;

import com.jaldevex.shimujiajumenh.protocol.base.SoapAction;
import com.jaldevex.shimujiajumenh.protocol.result.PayAccountResult;

import org.json.JSONObject;

/**
 * 商家的支付账户（GetPayAccount）。
 */
public class PayAccountAction extends SoapAction<PayAccountResult> {

	public PayAccountAction(ACTION_TYPE type, String method) {
		super(type, method);
	}

	@Override
	protected PayAccountResult parseJson(String json) throws Exception {
		return new PayAccountResult(new JSONObject(json));
	}
}
