/*
 * Collects an order's fields through setters and then produces two forms of it. toJson builds the
 * JSON object for the order request and turns the goods text into a JSON array. toPayString builds
 * the quoted key=value order string for the Alipay SDK, with a fresh trade number, a total of
 * goods amount plus shipping fee, and an RSA signature over everything before the sign field.
 * Fields never set stay null.
 */
package com.jaldevex.shimujiajumenh.buy;

import android.util.Base64;

import java.io.Serializable;
import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 待提交的订单：AddOrder 的 order 项（toJson），以及交给支付宝的订单串（toPayString）。
 */
public class PayOrder implements Serializable {
	private static final long serialVersionUID = 1L;

	private String userId;
	private String accountID;
	private String shopId;
	private String shopPhone;
	private String title;
	private String receiver;
	private String phone;
	private String country;
	private String province;
	private String city;
	private String district;
	private String address;
	private String zipCode;
	private String payWay;
	private String shippingFee;
	private String goodsAmount;
	private String goodsJson;
	private int orderstatus;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setAccountID(String accountID) {
		this.accountID = accountID;
	}

	public String getShopId() {
		return shopId;
	}

	public void setShopId(String shopId) {
		this.shopId = shopId;
	}

	public String getShopPhone() {
		return shopPhone;
	}

	public void setShopPhone(String shopPhone) {
		this.shopPhone = shopPhone;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}

	public void setPayWay(String payWay) {
		this.payWay = payWay;
	}

	public void setShippingFee(String shippingFee) {
		this.shippingFee = shippingFee;
	}

	public void setGoodsAmount(String goodsAmount) {
		this.goodsAmount = goodsAmount;
	}

	/** 商品数组 [{"goodsid":..,"counts":"2","attrs":{"属性id":["值id"]}}] 的文本 */
	public void setGoodsJson(String goodsJson) {
		this.goodsJson = goodsJson;
	}

	/** 1 待付款，2 已付款，3 货到付款 */
	public void setOrderstatus(int orderstatus) {
		this.orderstatus = orderstatus;
	}

	public JSONObject toJson() {
		// org.json drops a key whose value is put as null, so unset fields are absent from the
		// object.
		JSONObject obj = new JSONObject();
		try {
			obj.put("userid", userId);
			obj.put("accountid", accountID);
			obj.put("shopid", shopId);
			obj.put("shopphone", shopPhone);
			obj.put("title", title);
			obj.put("consignee", receiver);
			obj.put("mobile", phone);
			obj.put("country", country);
			obj.put("province", province);
			obj.put("city", city);
			obj.put("district", district);
			obj.put("address", address);
			obj.put("zipcode", zipCode);
			obj.put("pay_way", payWay);
			obj.put("shippingfee", shippingFee);
			obj.put("goodsamount", goodsAmount);
			obj.put("orderstatus", orderstatus);
			JSONArray goods;
			try {
				// Bad goods text is replaced by an empty array instead of failing the whole order.
				goods = goodsJson == null ? new JSONArray() : new JSONArray(goodsJson);
			} catch (JSONException e) {
				goods = new JSONArray();
			}
			obj.put("goods", goods);
		} catch (JSONException e) {
			// If this fires, the object filled so far is still returned.
			e.printStackTrace();
		}
		return obj;
	}

	/**
	 * 支付宝订单串，用商家私钥（PKCS8，Base64）以 SHA1withRSA 签名。
	 * 私钥无效时返回不带签名的订单串。
	 */
	public String toPayString(String partner, String seller, String privateKey) {
		// Ten digits of month, day, hour, minute and second, plus a random number from 1000 to
		// 9999, so the number is always 14 digits. Two orders in the same second differ only by
		// the random part.
		String tradeNo = new SimpleDateFormat("MMddHHmmss", Locale.US).format(new Date())
				+ (new Random().nextInt(9000) + 1000);
		// For example, goods amount "12.5" and fee "8" give "20.50"; an empty, null or non-numeric
		// value counts as 0.
		String total = String.format(Locale.US, "%.2f", toFloat(goodsAmount) + toFloat(shippingFee));
		StringBuilder sb = new StringBuilder();
		sb.append("partner=\"").append(partner).append("\"");
		sb.append("&seller_id=\"").append(seller).append("\"");
		sb.append("&out_trade_no=\"").append(tradeNo).append("\"");
		sb.append("&subject=\"").append(title).append("\"");
		sb.append("&body=\"").append(title).append("\"");
		sb.append("&total_fee=\"").append(total).append("\"");
		sb.append("&service=\"mobile.securitypay.pay\"");
		sb.append("&payment_type=\"1\"");
		sb.append("&_input_charset=\"utf-8\"");
		sb.append("&it_b_pay=\"30m\"");
		// The signature covers exactly this string, so any further order field must be appended
		// before this point.
		String content = sb.toString();
		try {
			String sign = sign(content, privateKey);
			// Base64 output can contain '+', '/' and '=', so the signature is URL-encoded; the
			// content itself is not.
			return content + "&sign=\"" + URLEncoder.encode(sign, "UTF-8") + "\"&sign_type=\"RSA\"";
		} catch (Exception e) {
			e.printStackTrace();
			return content;
		}
	}

	private static String sign(String content, String privateKey) throws Exception {
		// Expects Base64 text of a PKCS#8 RSA key; any decoding or key error propagates to the
		// catch in toPayString.
		PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT));
		PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(spec);
		Signature signature = Signature.getInstance("SHA1withRSA");
		signature.initSign(key);
		signature.update(content.getBytes("UTF-8"));
		// NO_WRAP keeps the signature on one line, with no line breaks inside the quoted value.
		return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
	}

	private static float toFloat(String s) {
		try {
			// Float.parseFloat throws NullPointerException on null and NumberFormatException on
			// bad text; both are caught here.
			return Float.parseFloat(s);
		} catch (Exception e) {
			return 0f;
		}
	}
}
