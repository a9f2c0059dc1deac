/*
 * Parses the text of a JSON array of news objects into the public list. parse appends, so a second
 * call keeps the first batch and adds the new items after it.
 */
package com.jaldevex.shimujiajumenh.protocol.result;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 新闻列表（getmessinfo 的应答：新闻对象数组）。
 */
public class InfoItemsResult implements Serializable {
	private static final long serialVersionUID = 1L;

	public ArrayList<InfoItem> list = new ArrayList<InfoItem>();

	public void parse(String json) throws JSONException {
		JSONArray array = new JSONArray(json);
		for (int i = 0; i < array.length(); i++) {
			list.add(new InfoItem(array.getJSONObject(i)));
		}
	}
}
