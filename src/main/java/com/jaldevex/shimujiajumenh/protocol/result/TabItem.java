/*
 * Reads one tab's id and title, both kept as text; a missing key gives an empty string.
 */
package com.jaldevex.shimujiajumenh.protocol.result;

import com.jaldevex.shimujiajumenh.protocol.base.SoapItem;

import org.json.JSONObject;

/**
 * 底部标签：标题和 id。
 */
public class TabItem extends SoapItem {
	private static final long serialVersionUID = 1L;

	public String id;
	public String title;

	public TabItem(JSONObject obj) {
		id = obj.optString("id", "");
		title = obj.optString("title", "");
	}
}
