/*
 * Cart listing request. The reply must be a JSON array, each element becomes one CartOrder, and
 * any other shape throws and reaches the listener as ERROR_PARSE.
 */
package com.jaldevex.shimujiajumenh.protocol.action;

import com.jaldevex.shimujiajumenh.protocol.base.SoapAction;
import com.jaldevex.shimujiajumenh.protocol.result.CartResult;

import org.json.JSONArray;

/**
 * 购物车（ShopCarList）。
 */
public class CartAction extends SoapAction<CartResult> {

	public CartAction(ACTION_TYPE type, String method) {
		super(type, method);
	}

	@Override
	protected CartResult parseJson(String json) throws Exception {
		return new CartResult(new JSONArray(json));
	}
}
