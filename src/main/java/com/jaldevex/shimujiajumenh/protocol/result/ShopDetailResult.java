/*
 * Wraps a single merchant object as a ShopItem and exposes its name and phone through getters,
 * along with the whole item.
 */
package com.jaldevex.shimujiajumenh.protocol.result;

import org.json.JSONObject;

/**
 * 商家详情（getShopDetail 的应答：一个商家对象，键与 shopinfo 的列表项相同）。
 */
public class ShopDetailResult {
	private ShopItem shop;

	public ShopDetailResult(JSONObject obj) {
		shop = new ShopItem(obj);
	}

	/** 商家名称 */
	public String getTitle() {
		return shop.shopName;
	}

	public String getPhoneNumber() {
		return shop.phone;
	}

	/** 完整的商家条目 */
	public ShopItem getShop() {
		return shop;
	}
}
