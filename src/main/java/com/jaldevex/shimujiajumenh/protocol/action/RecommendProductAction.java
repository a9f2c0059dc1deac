/*
 * Relies on the inherited parseJson, so the listener receives the raw reply text unchanged.
 */
package com.jaldevex.shimujiajumenh.protocol.action;

import com.jaldevex.shimujiajumenh.protocol.base.SoapAction;

/**
 * 推荐产品（gqlist，ifcommend=1）。结果为应答原文（产品对象数组），调用者解析并缓存原文。
 */
public class RecommendProductAction extends SoapAction<String> {

	public RecommendProductAction(ACTION_TYPE type, String method) {
		super(type, method);
	}
}
