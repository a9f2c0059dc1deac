/*
 * Keeps the new order id. A missing or non-numeric orderid reads as 0.
 */
package com.jaldevex.shimujiajumenh.protocol.result;

import org.json.JSONObject;

/**
 * AddOrder 的应答：{"flag":1,"orderid":..}。
 */
public class AddOrderResult {
	private int orderId;

	public AddOrderResult(JSONObject obj) {
		orderId = obj.optInt("orderid");
	}

	public int getOrderId() {
		return orderId;
	}
}
