/*
 * Builds one CartOrder per element of the cart reply array. An element that is not an object
 * throws, and getOrders hands out the live list.
 */
package com.jaldevex.shimujiajumenh.protocol.result;

import com.jaldevex.shimujiajumenh.buy.CartOrder;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 购物车（ShopCarList 的应答：购物车行数组）。
 */
public class CartResult {
	private ArrayList<CartOrder> orders = new ArrayList<CartOrder>();

	public CartResult(JSONArray array) throws JSONException {
		for (int i = 0; i < array.length(); i++) {
			orders.add(new CartOrder(array.getJSONObject(i)));
		}
	}

	public ArrayList<CartOrder> getOrders() {
		return orders;
	}
}
