/*
 * Stand-in for the Baidu location SDK's BDLocation (the real SDK is not available here):
 * one location fix, filled by this project's LocationClient stand-in from Android's own
 * location services.
 */
package com.baidu.location;

public class BDLocation {

	private double mLatitude;
	private double mLongitude;
	private String mCity;

	public BDLocation(double latitude, double longitude, String city) {
		mLatitude = latitude;
		mLongitude = longitude;
		mCity = city;
	}

	public double getLatitude() {
		return mLatitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	/** 所在城市，未知时为 null */
	public String getCity() {
		return mCity;
	}
}
