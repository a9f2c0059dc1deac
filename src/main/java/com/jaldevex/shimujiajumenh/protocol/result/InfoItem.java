/*
 * Maps one news object onto public fields, renaming keys on the way: title to tilte, description
 * to snipe, time to date and picture to iconURL. Missing string keys become null, and the media
 * type has its own getter that supplies a default.
 */
package com.jaldevex.shimujiajumenh.protocol.result;

import com.jaldevex.shimujiajumenh.protocol.base.SoapItem;

import org.json.JSONObject;

/**
 * 新闻资讯条目。
 */
public class InfoItem extends SoapItem {
	private static final long serialVersionUID = 1L;

	/** 标题 */
	public String tilte;
	/** 摘要 */
	public String snipe;
	/** 正文 */
	public String content;
	/** 发布日期 */
	public String date;
	/** 图片 */
	public String iconURL;
	/** 是否头条 */
	public boolean headed;

	private String mediaType;
	private String videoImgUrl;

	public InfoItem(JSONObject obj) {
		tilte = obj.optString("title", null);
		snipe = obj.optString("description", null);
		content = obj.optString("content", null);
		date = obj.optString("time", null);
		iconURL = obj.optString("picture", null);
		// optInt gives 0 for a missing key, so only a headline of 1 marks the item as a headline.
		headed = obj.optInt("headline") == 1;
		mediaType = obj.optString("media_type", null);
		videoImgUrl = obj.optString("video_img", null);
	}

	/** 0 图片，1 音频，2 视频；缺省为 1 */
	public String getMediaType() {
		return mediaType == null || "".equals(mediaType) ? "1" : mediaType;
	}

	public String getVideoImgUrl() {
		return videoImgUrl;
	}
}
