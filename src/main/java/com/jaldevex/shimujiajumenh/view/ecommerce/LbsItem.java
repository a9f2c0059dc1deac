/*
 * Holds a category's id and name read from a JSON object; a missing id becomes 0 and a missing
 * name an empty string.
 */
package com.jaldevex.shimujiajumenh.view.ecommerce;

import org.json.JSONObject;

/**
 * 周边产品的分类（LbsType 的应答项）：id 和名称。
 */
public class LbsItem {
	private int id;
	private String name;

	public LbsItem(JSONObject obj) {
		id = obj.optInt("id");
		name = obj.optString("name", "");
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
