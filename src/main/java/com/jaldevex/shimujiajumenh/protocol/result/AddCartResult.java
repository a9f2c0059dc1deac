/*
 * Keeps only the reply flag. A missing flag reads as 0 and so counts as failure.
 */
package com.jaldevex.shimujiajumenh.protocol.result;

import org.json.JSONObject;

/**
 * AddShopCar 的应答：{"flag":1} 成功。
 */
public class AddCartResult {
	private int flag;

	public AddCartResult(JSONObject obj) {
		flag = obj.optInt("flag");
	}

	public boolean isSuccess() {
		return flag == 1;
	}
}
