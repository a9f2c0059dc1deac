/*
 * Parses the banner reply into two ad lists and swaps them with AdvSuperResult for caching.
 * superToAdv and advToSuper share the list references rather than copying the lists.
 */
package com.jaldevex.shimujiajumenh.protocol.result;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 轮播广告 list 和小广告 smallAd（banner 的应答）。
 * 缓存时转为可序列化的 AdvSuperResult。
 */
public class AdvResult {
	public ArrayList<Adv> list = new ArrayList<Adv>();
	public ArrayList<Adv> smallAd = new ArrayList<Adv>();

	public void parse(String json) throws JSONException {
		JSONObject obj = new JSONObject(json);
		// A missing or non-array key gives an empty list, never null.
		list = parseAdvs(obj.optJSONArray("list"));
		smallAd = parseAdvs(obj.optJSONArray("smallAd"));
	}

	static ArrayList<Adv> parseAdvs(JSONArray array) throws JSONException {
		ArrayList<Adv> advs = new ArrayList<Adv>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				// getJSONObject throws if an element is not an object, which fails the whole
				// parse.
				advs.add(new Adv(array.getJSONObject(i)));
			}
		}
		return advs;
	}

	/** 从缓存的 AdvSuperResult 取回数据 */
	public void superToAdv(AdvSuperResult r) {
		list = r.list;
		smallAd = r.smallAd;
	}
}
