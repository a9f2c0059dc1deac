/*
 * Paged product list request that stores the category id under stype and an optional search
 * keyword under keyword. The reply array is then turned into BussnissItem entries.
 */
package com.jaldevex.shimujiajumenh.protocol.action;

import com.jaldevex.shimujiajumenh.protocol.result.BussinesItemsResult;

/**
 * 产品列表（gqlist；搜索时为 searchs）。分类 id 放在参数 stype；分页见 PagedAction。
 */
public class BusinessAction extends PagedAction<BussinesItemsResult> {

	public BusinessAction(ACTION_TYPE type, String method) {
		super(type, method, "stype");
	}

	public void setKeyword(String keyword) {
		addJsonParam("keyword", keyword);
	}

	@Override
	protected BussinesItemsResult parseJson(String json) throws Exception {
		BussinesItemsResult result = new BussinesItemsResult();
		result.parse(json);
		return result;
	}
}
