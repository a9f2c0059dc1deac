/*
 * Forwards warnings to android.util.Log, turning a null message into an empty string first.
 */
package com.jaldevex.shimujiajumenh.utils;

/**
 * android.util.Log 的简单包装
 */
public class Log {

	public static int w(String tag, String msg) {
		return android.util.Log.w(tag, msg == null ? "" : msg);
	}

	public static int w(String tag, String msg, Throwable tr) {
		return android.util.Log.w(tag, msg == null ? "" : msg, tr);
	}
}
