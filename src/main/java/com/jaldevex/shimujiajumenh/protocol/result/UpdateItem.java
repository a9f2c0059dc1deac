/*
 * Holds the newest version name and package address from one reply object; each one is an empty
 * string when its key is absent.
 */
package com.jaldevex.shimujiajumenh.protocol.result;

import org.json.JSONObject;

/**
 * 最新版本：版本名和安装包地址。
 */
public class UpdateItem {
	private String version;
	private String url;

	public UpdateItem(JSONObject obj) {
		version = obj.optString("version", "");
		url = obj.optString("url", "");
	}

	public String getVersion() {
		return version;
	}

	public String getUrl() {
		return url;
	}
}
