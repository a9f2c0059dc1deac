/*
 * Order submission request. The reply is parsed as a JSON object, and only flag 1 yields an
 * AddOrderResult. Any other flag throws, which ProtocolManager reports to the listener as
 * ERROR_PARSE, so the listener sees only the code and not the message.
 */
package com.jaldevex.shimujiajumenh.protocol.action;

import com.jaldevex.shimujiajumenh.protocol.base.SoapAction;
import com.jaldevex.shimujiajumenh.protocol.result.AddOrderResult;

import org.json.JSONObject;

/**
 * 提交订单（AddOrder）。失败时交给 onError。
 */
public class AddOrderAction extends SoapAction<AddOrderResult> {

	public AddOrderAction(ACTION_TYPE type, String method) {
		super(type, method);
	}

	@Override
	protected AddOrderResult parseJson(String json) throws Exception {
		JSONObject obj = new JSONObject(json);
		// flag 不为 1 时按失败交给 onError
		if (obj.optInt("flag") != 1) {
			throw new Exception(obj.optString("msg", "flag " + obj.optInt("flag")));
		}
		return new AddOrderResult(obj);
	}
}
