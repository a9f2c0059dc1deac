/*
 * Cart item removal request. The reply object must carry flag 1, in which case an empty
 * DelCartResult marks success. A missing flag reads as 0, so it throws like any other flag, and
 * the listener gets ERROR_PARSE.
 */
package com.jaldevex.shimujiajumenh.protocol.action;

import com.jaldevex.shimujiajumenh.protocol.base.SoapAction;
import com.jaldevex.shimujiajumenh.protocol.result.DelCartResult;

import org.json.JSONObject;

/**
 * 删除购物车中的商品（DelShopCar）。失败时交给 onError。
 */
public class DelCartItemAction extends SoapAction<DelCartResult> {

	public DelCartItemAction(ACTION_TYPE type, String method) {
		super(type, method);
	}

	@Override
	protected DelCartResult parseJson(String json) throws Exception {
		JSONObject obj = new JSONObject(json);
		// flag 不为 1 时按失败交给 onError
		if (obj.optInt("flag") != 1) {
			throw new Exception(obj.optString("msg", "flag " + obj.optInt("flag")));
		}
		return new DelCartResult();
	}
}
