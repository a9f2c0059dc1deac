/*
 * Fixed request for the banner method. AdvResult splits the reply object into the carousel and
 * small-ad lists, and an absent array becomes an empty list.
 */
package com.jaldevex.shimujiajumenh.protocol.action;

import com.jaldevex.shimujiajumenh.protocol.base.SoapAction;
import com.jaldevex.shimujiajumenh.protocol.result.AdvResult;

/**
 * 首页轮播广告和小广告（banner）。
 */
public class BannerAction extends SoapAction<AdvResult> {

	public BannerAction() {
		super(ACTION_TYPE.ACTION_COMMON, "banner");
	}

	@Override
	protected AdvResult parseJson(String json) throws Exception {
		AdvResult result = new AdvResult();
		result.parse(json);
		return result;
	}
}
