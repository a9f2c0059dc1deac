package com.jaldevex.shimujiajumenh.protocol.action;

import com.jaldevex.shimujiajumenh.protocol.base.SoapAction;
import com.jaldevex.shimujiajumenh.protocol.result.BussinesItemsResult;

/**
 * 产品列表（gqlist；搜索时为 searchs）。分类 id 放在参数 stype，页码放在 page 中，每页 page_size 条。
 */
public class BusinessAction extends SoapAction<BussinesItemsResult> {
	public static final int PAGE_SIZE = 10;

	public BusinessAction(ACTION_TYPE type, String method) {
		super(type, method);
		addJsonParam("page_size", PAGE_SIZE);
	}

	public void moveToFristPage() {
		addJsonParam("page", 1);
	}

	public void moveToNextPage() {
		addJsonParam("page", PageParam.current(this) + 1);
	}

	/** 产品分类（供求菜单）id */
	public void setTypeId(int id) {
		addJsonParam("stype", id);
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
