/*
 * Holds one cart row parsed from a JSON object. Every field except id is kept as text, with "0" or
 * "" when the key is missing, and a row's identity is its id.
 */
package com.jaldevex.shimujiajumenh.buy;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 购物车中的一行（ShopCarList 应答的数组项）。
 */
public class CartOrder implements Serializable {
	private static final long serialVersionUID = 1L;

	private int id;
	private String goodsName;
	private String goodsPrice;
	private String goodsNumber;
	private String companyId;
	private String companyName;
	private String fee;
	private String pictureUrl;

	public CartOrder(JSONObject obj) {
		// A missing or non-numeric id gives 0, so such rows all compare equal.
		id = obj.optInt("id");
		goodsName = obj.optString("goodsname", "");
		// optString keeps numbers as text; for example, a price of 12.5 becomes "12.5".
		goodsPrice = obj.optString("goodsprice", "0");
		goodsNumber = obj.optString("goodsnumber", "0");
		companyId = obj.optString("companyid", "");
		companyName = obj.optString("companyname", "");
		fee = obj.optString("fee", "0");
		pictureUrl = obj.optString("picture", "");
	}

	/** 购物车行 id */
	public int getId() {
		return id;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public String getGoodsPrice() {
		return goodsPrice;
	}

	public String getGoodsNumber() {
		return goodsNumber;
	}

	/** 店铺 id */
	public String getCompanyId() {
		return companyId;
	}

	public String getCompanyName() {
		return companyName;
	}

	/** 该店铺的运费 */
	public String getFee() {
		return fee;
	}

	public String getPictureUrl() {
		return pictureUrl;
	}

	/** 同一购物车行（id 相同）即相等：列表重新加载后，CartActivity 按新对象取消勾选 */
	@Override
	public boolean equals(Object o) {
		// Agrees with hashCode below, so rows are matched in lists and hash sets by id alone.
		return o instanceof CartOrder && ((CartOrder) o).id == id;
	}

	@Override
	public int hashCode() {
		return id;
	}
}
