/*
 * Stand-in for the Baidu location SDK's LocationClientOption (the real SDK is not available
 * here). Only the scan span changes what the LocationClient stand-in does; the other settings
 * are kept and ignored.
 */
package com.baidu.location;

public class LocationClientOption {

	private int mScanSpan;
	private int mPriority;
	private String mAddrType;
	private String mCoorType;
	private boolean mDisableCache;
	private boolean mPoiExtraInfo;

	/** 连续定位的间隔（毫秒）；小于 1000 时只定位一次 */
	public void setScanSpan(int scanSpan) {
		mScanSpan = scanSpan;
	}

	public int getScanSpan() {
		return mScanSpan;
	}

	public void setPriority(int priority) {
		mPriority = priority;
	}

	public void setAddrType(String addrType) {
		mAddrType = addrType;
	}

	public void setCoorType(String coorType) {
		mCoorType = coorType;
	}

	public void disableCache(boolean disable) {
		mDisableCache = disable;
	}

	public void setPoiExtraInfo(boolean poiExtraInfo) {
		mPoiExtraInfo = poiExtraInfo;
	}
}
