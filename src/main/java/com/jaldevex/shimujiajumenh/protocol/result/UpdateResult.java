/*
 * Wraps the version reply object as an UpdateItem for callers.
 */
package com.jaldevex.shimujiajumenh.protocol.result;

import org.json.JSONObject;

/**
 * upgradedVersion 的应答。
 */
public class UpdateResult {
	private UpdateItem item;

	public UpdateResult(JSONObject obj) {
		item = new UpdateItem(obj);
	}

	public UpdateItem getItem() {
		return item;
	}
}
