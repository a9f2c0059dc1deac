package com.jaldevex.shimujiajumenh.protocol.action;

import com.jaldevex.shimujiajumenh.protocol.base.SoapAction;

/**
 * 读取分页请求的当前页码（参数 page，数字或数字文本；没有时为第 1 页）。
 */
class PageParam {

	static int current(SoapAction<?> action) {
		Object page = action.getJsonParam("page");
		if (page == null) {
			return 1;
		}
		try {
			return Integer.parseInt(String.valueOf(page));
		} catch (NumberFormatException e) {
			return 1;
		}
	}
}
