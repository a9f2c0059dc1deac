/*
 * Merchant detail request. The reply must be a JSON object, which is handed to ShopDetailResult; a
 * non-object reply reaches the listener as ERROR_PARSE.
 */
package com.jaldevex.shimujiajumenh.protocol.action;

import com.jaldevex.shimujiajumenh.protocol.base.SoapAction;
import com.jaldevex.shimujiajumenh.protocol.result.ShopDetailResult;

import org.json.JSONObject;

/**
 * 商家详情（getShopDetail）。
 */
public class ShopDetailAction extends SoapAction<ShopDetailResult> {

	public ShopDetailAction(ACTION_TYPE type, String method) {
		super(type, method);
	}

	@Override
	protected ShopDetailResult parseJson(String json) throws Exception {
		return new ShopDetailResult(new JSONObject(json));
	}
}
