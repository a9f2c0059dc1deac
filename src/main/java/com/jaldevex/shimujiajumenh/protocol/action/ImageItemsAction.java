/*
 * Image list request. The reply must be a JSON array, which is passed whole to ImageItemsResult; a
 * non-array reply throws and reaches the listener as ERROR_PARSE.
 */
package com.jaldevex.shimujiajumenh.protocol.action;

import com.jaldevex.shimujiajumenh.protocol.base.SoapAction;
import com.jaldevex.shimujiajumenh.protocol.result.ImageItemsResult;

import org.json.JSONArray;

/**
 * 图片列表（getImageItems）。
 */
public class ImageItemsAction extends SoapAction<ImageItemsResult> {

	public ImageItemsAction(ACTION_TYPE type, String method) {
		super(type, method);
	}

	@Override
	protected ImageItemsResult parseJson(String json) throws Exception {
		return new ImageItemsResult(new JSONArray(json));
	}
}
