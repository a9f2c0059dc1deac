/*
 * Cart-add request whose reply object is wrapped in AddCartResult. Unlike the order actions, a
 * flag other than 1 does not reach onError, so callers must check isSuccess.
 */
package com.jaldevex.shimujiajumenh.protocol.action;

import com.jaldevex.shimujiajumenh.protocol.base.SoapAction;
import com.jaldevex.shimujiajumenh.protocol.result.AddCartResult;

import org.json.JSONObject;

/**
 * 加入购物车（AddShopCar）。
 */
public class AddCartAction extends SoapAction<AddCartResult> {

	public AddCartAction(ACTION_TYPE type, String method) {
		super(type, method);
	}

	@Override
	protected AddCartResult parseJson(String json) throws Exception {
		return new AddCartResult(new JSONObject(json));
	}
}
