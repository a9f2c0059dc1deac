package com.jaldevex.shimujiajumenh.protocol.action;

import com.jaldevex.shimujiajumenh.protocol.base.SoapAction;
import com.jaldevex.shimujiajumenh.protocol.result.ShopItemsResult;

/**
 * 商家列表（shopinfo；搜索时为 searchs）。页码放在参数 page 中，每页 page_size 条。
 */
public class ShopListAction extends SoapAction<ShopItemsResult> {
	public static final int PAGE_SIZE = 10;

	public ShopListAction(ACTION_TYPE type, String method) {
		super(type, method);
		addJsonParam("page_size", PAGE_SIZE);
	}

	public void moveToFristPage() {
		addJsonParam("page", 1);
	}

	public void moveToNextPage() {
		addJsonParam("page", PageParam.current(this) + 1);
	}

	/** 商家分类（菜单）id */
	public void setTypeId(int id) {
		addJsonParam("type", id);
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
