/*
 * One ad built from a reply object. Absent fields stay null, and an empty url is also turned into
 * null so callers only need to test for null.
 */
package com.jaldevex.shimujiajumenh.protocol.result;

import com.jaldevex.shimujiajumenh.protocol.base.SoapItem;

import org.json.JSONObject;

/**
 * 一条广告：标题、图片和点击打开的链接。
 */
public class Adv extends SoapItem {
	private static final long serialVersionUID = 1L;

	public String title;
	public String imageUrl;
	public String url;

	public Adv(JSONObject obj) {
		title = obj.optString("title", null);
		imageUrl = obj.optString("image", null);
		url = obj.optString("url", null);
		if (url != null && url.length() == 0) {
			url = null;
		}
	}
}
