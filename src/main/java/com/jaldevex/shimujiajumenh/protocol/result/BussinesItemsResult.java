/*
 * Turns a reply JSON array into BussnissItem entries appended to list. Calling parse twice appends
 * again instead of replacing, and a non-object element throws.
 */
package com.jaldevex.shimujiajumenh.protocol.result;

import com.jaldevex.shimujiajumenh.protocol.base.SoapItem;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 产品列表（gqlist、searchs 的应答：产品对象数组）。
 */
public class BussinesItemsResult implements Serializable {
	private static final long serialVersionUID = 1L;

	public ArrayList<SoapItem> list = new ArrayList<SoapItem>();

	public void parse(String json) throws JSONException {
		JSONArray array = new JSONArray(json);
		for (int i = 0; i < array.length(); i++) {
			list.add(new BussnissItem(array.getJSONObject(i)));
		}
	}
}
