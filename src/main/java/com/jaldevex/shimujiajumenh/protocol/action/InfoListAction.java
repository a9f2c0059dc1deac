/*
 * Paged news list request that stores the category id under mtype. The reply text is handed to
 * InfoItemsResult.parse, which fills the result.
 */
package com.jaldevex.shimujiajumenh.protocol.action;

import com.jaldevex.shimujiajumenh.protocol.result.InfoItemsResult;

/**
 * 新闻列表（getmessinfo）。分类 id 放在参数 mtype；分页见 PagedAction。
 */
public class InfoListAction extends PagedAction<InfoItemsResult> {

	public InfoListAction(ACTION_TYPE type, String method) {
		super(type, method, "mtype");
	}

	@Override
	protected InfoItemsResult parseJson(String json) throws Exception {
		InfoItemsResult result = new InfoItemsResult();
		result.parse(json);
		return result;
	}
}
