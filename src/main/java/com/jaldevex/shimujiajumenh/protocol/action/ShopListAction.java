/*
 * Paged merchant list request that stores the category id under type and an optional keyword under
 * keyword. ShopItemsResult.parse then fills the result from the reply text.
 */
package com.jaldevex.shimujiajumenh.protocol.action;

import com.jaldevex.shimujiajumenh.protocol.result.ShopItemsResult;

/**
 * 商家列表（shopinfo；搜索时为 searchs）；分页见 PagedAction。
 */
public class ShopListAction extends PagedAction<ShopItemsResult> {

	public ShopListAction(ACTION_TYPE type, String method) {
		super(type, method, "type");
	}

	public void setKeyword(String keyword) {
		addJsonParam("keyword", keyword);
	}

	@Override
	protected ShopItemsResult parseJson(String json) throws Exception {
		ShopItemsResult result = new ShopItemsResult();
		result.parse(json);
		return result;
	}
}
