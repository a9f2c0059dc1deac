/*
 * Nearby category request. The reply must be a JSON array, which is passed to LbsResult; any other
 * shape fails with ERROR_PARSE.
 */
package com.jaldevex.shimujiajumenh.protocol.action;

import com.jaldevex.shimujiajumenh.protocol.base.SoapAction;
import com.jaldevex.shimujiajumenh.protocol.result.LbsResult;

import org.json.JSONArray;

/**
 * 周边产品分类（LbsType）。
 */
public class LbsAction extends SoapAction<LbsResult> {

	public LbsAction(ACTION_TYPE type, String method) {
		super(type, method);
	}

	@Override
	protected LbsResult parseJson(String json) throws Exception {
		return new LbsResult(new JSONArray(json));
	}
}
