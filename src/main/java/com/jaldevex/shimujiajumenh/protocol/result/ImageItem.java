/*
 * Wraps one image object from a reply, keeping only its iconURL text; a missing key gives an empty
 * string, never null.
 */
package com.jaldevex.shimujiajumenh.protocol.result;

import com.jaldevex.shimujiajumenh.protocol.base.SoapItem;

import org.json.JSONObject;

/**
 * 一张图片；iconURL 为图片资源 id 的十进制文本。
 */
public class ImageItem extends SoapItem {
	private static final long serialVersionUID = 1L;

	public String iconURL;

	public ImageItem(JSONObject obj) {
		iconURL = obj.optString("iconURL", "");
	}
}
