/*
 * Home screen configuration parsed in one pass by the constructor: the theme, the pay switch, six
 * HomeItem sections and an about block. theme and the six section objects are required, so a reply
 * missing any of them throws JSONException. about and pay are optional.
 */
package com.jaldevex.shimujiajumenh.protocol.result;

import com.jaldevex.shimujiajumenh.protocol.base.SoapItem;
import com.jaldevex.shimujiajumenh.view.ecommerce.HomeItem;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页数据（gettype 的应答）：主题、是否开通支付、六个模块和关于我们。
 */
public class HomeResult implements Serializable {
	private static final long serialVersionUID = 1L;

	private String theme;
	private boolean enablePay;
	private HomeItem page;
	private HomeItem supplyDemand;
	private HomeItem lbs;
	private HomeItem shop;
	private HomeItem news;
	private HomeItem more;
	private AboutItem about;

	public HomeResult(JSONObject obj) throws JSONException {
		theme = obj.getString("theme");
		// Only pay equal to 1 enables payment; a missing value or any other value means off.
		enablePay = obj.optInt("pay") == 1;
		page = new HomeItem(obj.getJSONObject("page"));
		supplyDemand = new HomeItem(obj.getJSONObject("supply_demand"));
		lbs = new HomeItem(obj.getJSONObject("lbs"));
		shop = new HomeItem(obj.getJSONObject("shop"));
		news = new HomeItem(obj.getJSONObject("news"));
		more = new HomeItem(obj.getJSONObject("more"));
		JSONObject aboutObj = obj.optJSONObject("about");
		// A missing about block is replaced by an empty object, so every AboutItem field falls
		// back to an empty string and getAbout never returns null.
		about = new AboutItem(aboutObj == null ? new JSONObject() : aboutObj);
	}

	/** 主题编号："0"…"8" */
	public String getTheme() {
		return theme;
	}

	/** 是否开通在线购买 */
	public boolean isEnablePay() {
		return enablePay;
	}

	public HomeItem getPage() {
		return page;
	}

	public HomeItem getSupplyDemand() {
		return supplyDemand;
	}

	public HomeItem getLbs() {
		return lbs;
	}

	public HomeItem getShop() {
		return shop;
	}

	public HomeItem getNews() {
		return news;
	}

	public HomeItem getMore() {
		return more;
	}

	public AboutItem getAbout() {
		return about;
	}

	/** 关于我们 */
	public static class AboutItem extends SoapItem {
		private static final long serialVersionUID = 1L;

		private String name;
		private String logoImageUrl;
		private String phone;
		private String email;
		private String officialWebsite;
		private String description;

		/**
		 * Each absent key becomes an empty string rather than null, so callers can show the fields
		 * without null checks.
		 */
		public AboutItem(JSONObject obj) {
			name = obj.optString("name", "");
			logoImageUrl = obj.optString("logo", "");
			phone = obj.optString("phone", "");
			email = obj.optString("email", "");
			officialWebsite = obj.optString("website", "");
			description = obj.optString("description", "");
		}

		public String getName() {
			return name;
		}

		public String getLogoImageUrl() {
			return logoImageUrl;
		}

		public String getPhone() {
			return phone;
		}

		public String getEmail() {
			return email;
		}

		public String getOfficialWebsite() {
			return officialWebsite;
		}

		public String getDescription() {
			return description;
		}
	}
}
