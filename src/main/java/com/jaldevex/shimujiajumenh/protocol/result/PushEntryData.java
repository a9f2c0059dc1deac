/*
 * Plain holder for one push message; it parses nothing itself, and its public fields are assigned
 * directly.
 */
package com.jaldevex.shimujiajumenh.protocol.result;

import com.jaldevex.shimujiajumenh.protocol.base.SoapItem;

/**
 * 一条推送消息（msg_getmsg 应答中的 msg 项）。
 */
public class PushEntryData extends SoapItem {
	private static final long serialVersionUID = 1L;

	public int id;
	public String content;
	public String url;
	public String date;
}
