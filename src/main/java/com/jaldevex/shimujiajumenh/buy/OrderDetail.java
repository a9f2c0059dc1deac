/*
 * Parses one order object into text fields, a numeric status and a list of GoodsDetail, each goods
 * item carrying its own AttrNode attribute trees. Money fields are kept as strings exactly as
 * sent; nothing is recomputed here. getOrderStatus turns the status code into display text. A
 * malformed goods or attrs entry makes the constructor throw JSONException, so the whole order
 * fails to parse.
 */
package com.jaldevex.shimujiajumenh.buy;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一个订单（getOrderList 应答 list 中的订单对象）及其商品。
 */
public class OrderDetail implements Serializable {
	private static final long serialVersionUID = 1L;

	/** 订单状态：待付款 */
	public static final int STATUS_UNPAID = 1;
	/** 已付款 */
	public static final int STATUS_PAID = 2;
	/** 货到付款 */
	public static final int STATUS_CASH = 3;
	/** 已完成 */
	public static final int STATUS_DONE = 4;

	private String orderId;
	private String userId;
	private String shopId;
	private String title;
	private int status;
	private String orderTotal;
	private String goodsamount;
	private String shoppingFee;
	private String receiver;
	private String phoneNumber;
	private String province;
	private String city;
	private String district;
	private String address;
	private String zipCode;
	private ArrayList<GoodsDetail> goodsList = new ArrayList<GoodsDetail>();

	public OrderDetail(JSONObject obj) throws JSONException {
		orderId = obj.optString("orderid", "");
		userId = obj.optString("userid", "");
		shopId = obj.optString("shopid", "");
		title = obj.optString("title", "");
		// A missing status counts as unpaid; optInt also accepts numeric strings such as "3".
		status = obj.optInt("orderstatus", STATUS_UNPAID);
		goodsamount = obj.optString("goodsamount", "0");
		shoppingFee = obj.optString("shippingfee", "0");
		// Taken from "total" as sent; it is not computed from the goods amount and fee.
		orderTotal = obj.optString("total", "0");
		receiver = obj.optString("consignee", "");
		phoneNumber = obj.optString("mobile", "");
		province = obj.optString("province", "");
		city = obj.optString("city", "");
		district = obj.optString("district", "");
		address = obj.optString("address", "");
		zipCode = obj.optString("zipcode", "");
		// A missing "goods" array leaves an empty list, never null.
		JSONArray goods = obj.optJSONArray("goods");
		if (goods != null) {
			for (int i = 0; i < goods.length(); i++) {
				goodsList.add(new GoodsDetail(goods.getJSONObject(i)));
			}
		}
	}

	public String getOrderId() {
		return orderId;
	}

	public String getUserId() {
		return userId;
	}

	/**
	 * The only setter; every other field is fixed once parsing ends.
	 */
	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getShopId() {
		return shopId;
	}

	public String getTitle() {
		return title;
	}

	/** 状态文字：待付款、已付款、货到付款、已完成 */
	public String getOrderStatus() {
		// Any code outside 2 to 4, for example 0 or 5, reaches the default and reads as unpaid.
		switch (status) {
		case STATUS_PAID:
			return "已付款";
		case STATUS_CASH:
			return "货到付款";
		case STATUS_DONE:
			return "已完成";
		default:
			return "待付款";
		}
	}

	/** 订单总额（商品金额加运费） */
	public String getOrderTotal() {
		return orderTotal;
	}

	public String getGoodsamount() {
		return goodsamount;
	}

	/** 运费 */
	public String getShoppingFee() {
		return shoppingFee;
	}

	public String getReceiver() {
		return receiver;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public String getAddress() {
		return address;
	}

	public String getZipCode() {
		return zipCode;
	}

	public ArrayList<GoodsDetail> getGoodsList() {
		return goodsList;
	}

	/** 订单中的一种商品 */
	public static class GoodsDetail implements Serializable {
		private static final long serialVersionUID = 1L;

		private String name;
		private String price;
		private String number;
		private String subTotal;
		private String pic;
		private ArrayList<AttrNode> attrs = new ArrayList<AttrNode>();

		/**
		 * Same defaults as the order: missing text gives "" and missing amounts give "0".
		 */
		public GoodsDetail(JSONObject obj) throws JSONException {
			name = obj.optString("goodsname", "");
			price = obj.optString("goodsprice", "0");
			number = obj.optString("goodsnumber", "0");
			// Read as sent: price "5" and number "2" do not produce "10" here unless the server
			// sent it.
			subTotal = obj.optString("subtotal", "0");
			pic = obj.optString("picture", "");
			JSONArray array = obj.optJSONArray("attrs");
			// A missing array leaves attrs empty rather than null.
			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					attrs.add(new AttrNode(array.getJSONObject(i)));
				}
			}
		}

		public String getName() {
			return name;
		}

		public String getPrice() {
			return price;
		}

		public String getNumber() {
			return number;
		}

		/** 小计 */
		public String getSubTotal() {
			return subTotal;
		}

		public String getPic() {
			return pic;
		}

		/** 所选属性：每项为属性名，其 sub 为所选的值 */
		public ArrayList<AttrNode> getAttrs() {
			return attrs;
		}
	}
}
