/*
 * Parses the text of a JSON array of merchant objects into the public list. Each call appends; bad
 * text or a non-object element throws JSONException, possibly after earlier items were added.
 */
package com.jaldevex.shimujiajumenh.protocol.result;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 商家列表（shopinfo、searchs type 3 的应答：商家对象数组）。
 */
public class ShopItemsResult implements Serializable {
	private static final long serialVersionUID = 1L;

	public ArrayList<ShopItem> list = new ArrayList<ShopItem>();

	public void parse(String json) throws JSONException {
		JSONArray array = new JSONArray(json);
		for (int i = 0; i < array.length(); i++) {
			list.add(new ShopItem(array.getJSONObject(i)));
		}
	}
}
