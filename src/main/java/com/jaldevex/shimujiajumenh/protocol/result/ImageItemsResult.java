/*
 * Turns a JSON array of image objects into ImageItem entries in array order, stored as SoapItem; a
 * non-object element makes the constructor throw JSONException.
 */
package com.jaldevex.shimujiajumenh.protocol.result;

import com.jaldevex.shimujiajumenh.protocol.base.SoapItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * getImageItems 的应答：图片对象数组。
 */
public class ImageItemsResult {
	private ArrayList<SoapItem> list = new ArrayList<SoapItem>();

	public ImageItemsResult(JSONArray array) throws JSONException {
		for (int i = 0; i < array.length(); i++) {
			list.add(new ImageItem(array.getJSONObject(i)));
		}
	}

	public ArrayList<SoapItem> getList() {
		return list;
	}
}
