/*
 * Latest-version request. The reply object is passed to UpdateResult, and a reply that is not a
 * JSON object reaches the listener as ERROR_PARSE.
 */
package com.jaldevex.shimujiajumenh.protocol.action;

import com.jaldevex.shimujiajumenh.protocol.base.SoapAction;
import com.jaldevex.shimujiajumenh.protocol.result.UpdateResult;

import org.json.JSONObject;

/**
 * 最新版本（upgradedVersion）。
 */
public class UpdateAction extends SoapAction<UpdateResult> {

	public UpdateAction(ACTION_TYPE type, String method) {
		super(type, method);
	}

	@Override
	protected UpdateResult parseJson(String json) throws Exception {
		return new UpdateResult(new JSONObject(json));
	}
}
