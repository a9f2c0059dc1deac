/*
 * Stand-in for the Baidu map SDK's BMapManager (the real SDK is not available here). It draws
 * no map and talks to no server; it only keeps the engine's state (initialised, started) that
 * the app switches.
 */
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {

	private boolean mInited;
	private boolean mStarted;

	public BMapManager(Context context) {
	}

	/** 初始化引擎；key 不校验 */
	public boolean init(String key) {
		mInited = true;
		return true;
	}

	/** 启动引擎，未初始化或已销毁时返回 false */
	public boolean start() {
		if (!mInited) {
			return false;
		}
		mStarted = true;
		return true;
	}

	public boolean stop() {
		boolean wasStarted = mStarted;
		mStarted = false;
		return wasStarted;
	}

	public void destroy() {
		mStarted = false;
		mInited = false;
	}
}
