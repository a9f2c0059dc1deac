/*
 * One product entry filled from a reply object by parse. parse copies only keys that are present
 * and non-null, so a missing key leaves the field at its earlier value. The media fields are
 * private and are read through getters, and getMediaType supplies a default.
 */
package com.jaldevex.shimujiajumenh.protocol.result;

import com.jaldevex.shimujiajumenh.protocol.base.SoapItem;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 产品（供求）条目，键名与 object.LbsProductListitemObject.parse 相同。
 */
public class BussnissItem extends SoapItem {
	private static final long serialVersionUID = 1L;

	public int id;// 产品id
	public String title;// 标题
	public String description;// 内容
	public String price;// 价格
	public String distance;// 距离（米）
	public String company;// 公司名称
	public String contactor;// 联系人
	public String phone;// 电话
	public String[] iconURL;// 图片
	public int favoraterNum;// 收藏数
	public int shopId;// 店铺id
	public String userId;// 店铺用户id

	private String videoId;
	private String videoImgUrl;
	private String mediaType;

	public BussnissItem() {
	}

	public BussnissItem(JSONObject node) throws JSONException {
		parse(node);
	}

	public void parse(JSONObject node) throws JSONException {
		// getInt and getString still throw JSONException when a present value has the wrong type,
		// for example a non-numeric id.
		if (!node.isNull("id")) {
			id = node.getInt("id");
		}
		if (!node.isNull("phone")) {
			phone = node.getString("phone");
		}
		if (!node.isNull("interval")) {
			// The distance field is filled from the interval key.
			distance = node.getString("interval");
		}
		if (!node.isNull("description")) {
			description = node.getString("description");
		}
		if (!node.isNull("name")) {
			title = node.getString("name");
		}
		// title is checked after name, so when both keys are present title wins.
		if (!node.isNull("title")) {
			title = node.getString("title");
		}
		if (!node.isNull("price")) {
			price = node.getString("price");
		}
		if (!node.isNull("company")) {
			company = node.getString("company");
		}
		if (!node.isNull("contactor")) {
			contactor = node.getString("contactor");
		}
		if (!node.isNull("imageUrls")) {
			ArrayList<String> urls = new ArrayList<String>();
			// The comma-separated list is split and pieces shorter than five characters are
			// dropped. For example, "a.jpg,,x" keeps only a.jpg, because the empty piece and x are
			// too short.
			for (String url : node.getString("imageUrls").split(",")) {
				if (url != null && url.length() >= 5) {
					urls.add(url);
				}
			}
			iconURL = new String[urls.size()];
			urls.toArray(iconURL);
		}
		if (!node.isNull("countOfFavorater")) {
			favoraterNum = node.getInt("countOfFavorater");
		}
		if (!node.isNull("shopid")) {
			shopId = node.getInt("shopid");
		}
		if (!node.isNull("userId")) {
			userId = node.getString("userId");
		}
		if (!node.isNull("youku_vid")) {
			videoId = node.getString("youku_vid");
		}
		if (!node.isNull("media_type")) {
			mediaType = node.getString("media_type");
		}
		if (!node.isNull("video_img")) {
			videoImgUrl = node.getString("video_img");
		}
	}

	/** 0 图片，1 音频，2 视频；缺省为 1 */
	public String getMediaType() {
		return mediaType == null || "".equals(mediaType) ? "1" : mediaType;
	}

	public String getVideoId() {
		return videoId;
	}

	public String getVideoImgUrl() {
		return videoImgUrl;
	}
}
