/*
 * Stand-in for the Baidu location SDK's BDLocationListener (the real SDK is not available here).
 */
package com.baidu.location;

public interface BDLocationListener {

	/** 每次定位结果，在主线程调用 */
	void onReceiveLocation(BDLocation location);

	/** 周边信息结果（替身从不调用） */
	void onReceivePoi(BDLocation location);
}
