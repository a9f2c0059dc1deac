/*
 * Generic request whose inherited parseJson passes the raw reply text straight to the listener.
 */
package com.jaldevex.shimujiajumenh.protocol.action;

import com.jaldevex.shimujiajumenh.protocol.base.SoapAction;

/**
 * 结果为服务器应答原文的请求，由调用者自己解析。
 */
public class RequestAction extends SoapAction<String> {

	public RequestAction(ACTION_TYPE type, String method) {
		super(type, method);
	}
}
