/*
 * Keeps a process-wide key/value map behind a singleton, with put and get synchronized so that any
 * thread may use them; nothing is written to disk.
 */
package com.jaldevex.shimujiajumenh.utils;

import android.content.Context;

import com.jaldevex.shimujiajumenh.WiseSiteApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * 内存缓存，进程结束即失效；"isLogined" 存放登录结果 LoginResult。
 */
public class DataCache {

	private static DataCache sInstance;

	private final Context mContext;
	private final Map<String, Object> mData = new HashMap<String, Object>();

	private DataCache(Context context) {
		mContext = context;
	}

	/**
	 * 每个应用对象一份
	 */
	public static synchronized DataCache getInstance() {
		Context context = WiseSiteApplication.getContext();
		// A different application context replaces the instance, and the new instance starts with
		// an empty map.
		if (sInstance == null || sInstance.mContext != context) {
			sInstance = new DataCache(context);
		}
		return sInstance;
	}

	public synchronized void put(String key, Object value) {
		mData.put(key, value);
	}

	public synchronized Object get(String key) {
		return mData.get(key);
	}
}
