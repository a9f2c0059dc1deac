/*
 * Reads a login reply: flag and msg are always read, while id and userName are read only when flag
 * is 1.
 */
package com.jaldevex.shimujiajumenh.protocol.result;

import com.jaldevex.shimujiajumenh.protocol.base.SoapItem;

import org.json.JSONObject;

/**
 * 登录结果（login 的应答）。id 为 0 表示未登录（登录失败）。
 */
public class LoginResult extends SoapItem {
	private static final long serialVersionUID = 1L;

	/** 1 成功，0 失败 */
	public int flag;
	public int id;
	public String userName;
	/** 失败原因 */
	public String msg;

	public LoginResult(JSONObject obj) {
		parse(obj);
	}

	/** {"flag":1,"id":"12","userName":".."} 或 {"flag":0,"msg":".."} */
	public void parse(JSONObject obj) {
		flag = obj.optInt("flag");
		msg = obj.optString("msg", null);
		// On failure id is left as it was, so a freshly built result keeps 0, which matches the
		// rule that id 0 means not logged in.
		if (flag == 1) {
			id = obj.optInt("id");
			userName = obj.optString("userName", null);
		}
	}
}
