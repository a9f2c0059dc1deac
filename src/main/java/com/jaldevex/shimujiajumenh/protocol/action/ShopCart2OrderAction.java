/*
 * Cart-to-order request. Only a reply object with flag 1 yields an empty ShopCart2OrderResult. Any
 * other flag throws with the reply's msg, but the listener only sees ERROR_PARSE and never that
 * message.
 */
package com.jaldevex.shimujiajumenh.protocol.action;

import com.jaldevex.shimujiajumenh.protocol.base.SoapAction;
import com.jaldevex.shimujiajumenh.protocol.result.ShopCart2OrderResult;

import org.json.JSONObject;

/**
 * 购物车生成订单（ShopCarOrder）。失败（如缺收货地址）时交给 onError。
 */
public class ShopCart2OrderAction extends SoapAction<ShopCart2OrderResult> {

	public ShopCart2OrderAction(ACTION_TYPE type, String method) {
		super(type, method);
	}

	@Override
	protected ShopCart2OrderResult parseJson(String json) throws Exception {
		JSONObject obj = new JSONObject(json);
		// flag 不为 1 时按失败交给 onError
		if (obj.optInt("flag") != 1) {
			throw new Exception(obj.optString("msg", "flag " + obj.optInt("flag")));
		}
		return new ShopCart2OrderResult();
	}
}
