/*
 * Order status change request. A reply with flag 1 yields an empty UpdateOrderStatusResult. A
 * missing or different flag throws, and ProtocolManager turns that into ERROR_PARSE for the
 * listener, dropping the msg text.
 */
package com.jaldevex.shimujiajumenh.protocol.action;

import com.jaldevex.shimujiajumenh.protocol.base.SoapAction;
import com.jaldevex.shimujiajumenh.protocol.result.UpdateOrderStatusResult;

import org.json.JSONObject;

/**
 * 修改订单状态（Upgradeorders）。失败时交给 onError。
 */
public class UpdateOrderStatusAction extends SoapAction<UpdateOrderStatusResult> {

	public UpdateOrderStatusAction(ACTION_TYPE type, String method) {
		super(type, method);
	}

	@Override
	protected UpdateOrderStatusResult parseJson(String json) throws Exception {
		JSONObject obj = new JSONObject(json);
		// flag 不为 1 时按失败交给 onError
		if (obj.optInt("flag") != 1) {
			throw new Exception(obj.optString("msg", "flag " + obj.optInt("flag")));
		}
		return new UpdateOrderStatusResult();
	}
}
