/*
 * Home screen data request. The reply object goes to HomeResult, whose constructor throws when a
 * required section is missing, and the listener then receives ERROR_PARSE.
 */
package com.jaldevex.shimujiajumenh.protocol.action;

import com.jaldevex.shimujiajumenh.protocol.base.SoapAction;
import com.jaldevex.shimujiajumenh.protocol.result.HomeResult;

import org.json.JSONObject;

/**
 * 首页数据（gettype）。
 */
public class HomeAction extends SoapAction<HomeResult> {

	public HomeAction(ACTION_TYPE type, String method) {
		super(type, method);
	}

	@Override
	protected HomeResult parseJson(String json) throws Exception {
		return new HomeResult(new JSONObject(json));
	}
}
