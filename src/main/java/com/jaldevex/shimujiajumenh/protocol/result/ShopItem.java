/*
 * Maps one merchant object onto public fields, renaming name to shopName and logo to logoImageUrl;
 * missing text keys become null.
 */
package com.jaldevex.shimujiajumenh.protocol.result;

import com.jaldevex.shimujiajumenh.protocol.base.SoapItem;

import org.json.JSONObject;

/**
 * 商家条目。
 */
public class ShopItem extends SoapItem {
	private static final long serialVersionUID = 1L;

	public String shopName;
	public String logoImageUrl;
	/** 1 普通，2 银牌，3 金牌，4 钻石 */
	public int level;
	public String phone;
	public String address;
	/** 简介 */
	public String description;
	/** 距离（米） */
	public int distance;

	public ShopItem(JSONObject obj) {
		shopName = obj.optString("name", null);
		logoImageUrl = obj.optString("logo", null);
		// A missing level falls back to 1, the ordinary tier, while a missing distance becomes 0
		// through optInt.
		level = obj.optInt("level", 1);
		phone = obj.optString("phone", null);
		address = obj.optString("address", null);
		description = obj.optString("description", null);
		distance = obj.optInt("distance");
	}
}
