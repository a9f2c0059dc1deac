package com.jaldevex.shimujiajumenh.protocol.action;

import com.jaldevex.shimujiajumenh.protocol.base.SoapAction;
import com.jaldevex.shimujiajumenh.protocol.result.InfoItemsResult;

/**
 * 新闻列表（getmessinfo）。分类 id 放在参数 mtype，页码放在 page 中，每页 page_size 条。
 */
public class InfoListAction extends SoapAction<InfoItemsResult> {
	public static final int PAGE_SIZE = 10;

	public InfoListAction(ACTION_TYPE type, String method) {
		super(type, method);
		addJsonParam("page_size", PAGE_SIZE);
	}

	public void moveToFristPage() {
		addJsonParam("page", 1);
	}

	public void moveToNextPage() {
		addJsonParam("page", PageParam.current(this) + 1);
	}

	/** 新闻分类（菜单）id */
	public void setTypeId(int id) {
		addJsonParam("mtype", id);
	}

	@Override
	protected InfoItemsResult parseJson(String json) throws Exception {
		InfoItemsResult result = new InfoItemsResult();
		result.parse(json);
		return result;
	}
}
