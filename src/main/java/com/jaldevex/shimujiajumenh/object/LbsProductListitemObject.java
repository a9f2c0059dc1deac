/*
 * Holds one product list entry taken from a JSON response. parse copies each key that is present
 * and not null into a field, so a key that is absent or null leaves that field's earlier value
 * untouched. The video id and video image are private and read through getters, and getMediaType
 * supplies a default when no media type was parsed.
 */
package com.jaldevex.shimujiajumenh.object;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LbsProductListitemObject {

	public String picture;// 首图

	public int favoraterNum;// 点赞数

	public int commtNum;// 评论数

	public String id;// id

	public String imageUrls;// 其他图

	public String time;// 发布时间

	public String title;// 标题

	public String companyName;// 公司名称

	public String phoneNumber;// 手机号码

	public String price;// 价格

	public String distance;// 距离

	public String content;// 内容

	public String souce;// 来源

	public String shopId;// 店铺ID
	public String userId;// 用户ID
	public String[] iconURL;

	private String videoId;
	private String videoImgUrl;
	public String mediaType;

	/**
	 * 解析接口
	 * 
	 * @param node
	 * @throws JSONException
	 */
	public void parse(JSONObject node) throws JSONException {

		if (!node.isNull("id")) {
			id = node.getString("id");
		}
		if (!node.isNull("phone")) {
			phoneNumber = node.getString("phone");
		}
		if (!node.isNull("interval")) {
			distance = node.getString("interval");
		}
		if (!node.isNull("description")) {
			content = node.getString("description");
		}

		if (!node.isNull("name")) {
			title = node.getString("name");
		}

		// Runs after the "name" check, so when both keys are present "title" wins, and "name" only
		// fills title when "title" is missing or null.
		if (!node.isNull("title")) {
			title = node.getString("title");
		}

		if (!node.isNull("price")) {
			price = node.getString("price");
		}
		if (!node.isNull("time")) {
			time = node.getString("time");
		}
		if (!node.isNull("picture")) {
			picture = node.getString("picture");
		}
		if (!node.isNull("source")) {
			souce = node.getString("source");
		}
		if (!node.isNull("company")) {
			companyName = node.getString("company");
		}
		if (!node.isNull("imageUrls")) {
			String temp[] = node.getString("imageUrls").split(",");
			ArrayList<String> tempBuff = new ArrayList<String>();
			for (String url : temp) {

				// Entries shorter than five characters are dropped, including the empty pieces
				// between doubled commas; for example "a.jpg,,b" yields only ["a.jpg"] because "b"
				// is too short.
				if (url != null && url.length() >= 5) {
					tempBuff.add(url);
				}
			}
			iconURL = new String[tempBuff.size()];
			tempBuff.toArray(iconURL);
		}
		if (!node.isNull("recommended")) {
			commtNum = node.getInt("recommended");
		}
		if (!node.isNull("countOfFavorater")) {
			favoraterNum = node.getInt("countOfFavorater");
		}
		if (!node.isNull("shopid")) {
			shopId = node.getString("shopid");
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

		// Read after "recommended", so a non-null "comment_num" overwrites commtNum.
		if (!node.isNull("comment_num")) {
			commtNum = node.getInt("comment_num");
		}
	}

	public String getMediaType() {
		// A null or empty media type is reported as "1"; any other value is returned unchanged.
		return mediaType == null || "".equals(mediaType) ? "1" : mediaType;
	}

	public String getVideoId() {
		return videoId;
	}

	public String getVideoImgUrl() {
		return videoImgUrl;
	}

}
