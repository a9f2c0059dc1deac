/*
 * Stand-in for the Baidu location SDK's LocationClientOption (the real SDK is not available
 * here). Only the scan span changes what the LocationClient stand-in does; the other settings
 * are ignored.
 */
package com.baidu.location;

public class LocationClientOption {

	private int mScanSpan;

	/** 连续定位的间隔（毫秒）；小于 1000 时只定位一次 */
	public void setScanSpan(int scanSpan) {
		mScanSpan = scanSpan;
	}

	public int getScanSpan() {
		return mScanSpan;
	}

	public void setPriority(int priority) {
	}

	public void setAddrType(String addrType) {
	}

	public void setCoorType(String coorType) {
	}

	public void disableCache(boolean disable) {
	}

	public void setPoiExtraInfo(boolean poiExtraInfo) {
	}
}
