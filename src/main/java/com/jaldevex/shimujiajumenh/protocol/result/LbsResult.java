/*
 * Builds one LbsItem per element of a category array, in array order; a non-object element makes
 * the constructor throw JSONException.
 */
package com.jaldevex.shimujiajumenh.protocol.result;

import com.jaldevex.shimujiajumenh.view.ecommerce.LbsItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 周边产品分类（LbsType 的应答：分类对象数组）。
 */
public class LbsResult {
	private ArrayList<LbsItem> items = new ArrayList<LbsItem>();

	public LbsResult(JSONArray array) throws JSONException {
		for (int i = 0; i < array.length(); i++) {
			items.add(new LbsItem(array.getJSONObject(i)));
		}
	}

	public ArrayList<LbsItem> getItems() {
		return items;
	}
}
