/*
 * Tab layout request that reads the tabs array from the reply object. A missing array, or fewer
 * entries than ModelResult.TAB_COUNT, yields a null result, and the listener receives it through
 * onSucceed rather than onError.
 */
package com.jaldevex.shimujiajumenh.protocol.action;

import com.jaldevex.shimujiajumenh.protocol.base.SoapAction;
import com.jaldevex.shimujiajumenh.protocol.result.ModelResult;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 标签式首页的五个标签（gettype 应答的 tabs）。不足五个标签时结果为 null。
 */
public class ModelAction extends SoapAction<ModelResult> {

	public ModelAction(ACTION_TYPE type, String method) {
		super(type, method);
	}

	@Override
	protected ModelResult parseJson(String json) throws Exception {
		JSONArray tabs = new JSONObject(json).optJSONArray("tabs");
		if (tabs == null || tabs.length() < ModelResult.TAB_COUNT) {
			return null;
		}
		return new ModelResult(tabs);
	}
}
