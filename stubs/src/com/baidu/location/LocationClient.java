/*
 * Stand-in for the Baidu location SDK's LocationClient (the real SDK is not available here).
 * A fix comes from Android's own LocationManager (last known location of the gps, network and
 * passive providers, the newest one) and the city from android.location.Geocoder. While
 * started, a fix is reported to the registered listeners on the main thread at start(), on
 * requestLocation() and every scan span. With no known location nothing is reported.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocationClient {

	private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER,
			LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER };

	private final Context mContext;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private LocationClientOption mOption = new LocationClientOption();
	private boolean mStarted;

	private final Runnable mScan = new Runnable() {

		@Override
		public void run() {
			if (!mStarted) {
				return;
			}
			report();
			if (mOption.getScanSpan() >= 1000) {
				mHandler.postDelayed(this, mOption.getScanSpan());
			}
		}
	};

	private final Runnable mOnce = new Runnable() {

		@Override
		public void run() {
			if (mStarted) {
				report();
			}
		}
	};

	public LocationClient(Context context) {
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	/** 开发者 key（替身不校验） */
	public void setAK(String ak) {
	}

	public void setLocOption(LocationClientOption option) {
		mOption = option != null ? option : new LocationClientOption();
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		mListeners.remove(listener);
	}

	public boolean isStarted() {
		return mStarted;
	}

	public void start() {
		if (mStarted) {
			return;
		}
		mStarted = true;
		mHandler.post(mScan);
	}

	public void stop() {
		mStarted = false;
		mHandler.removeCallbacks(mScan);
		mHandler.removeCallbacks(mOnce);
	}

	/** 请求一次定位，结果稍后交给监听者；未 start 时无效 */
	public void requestLocation() {
		if (mStarted) {
			mHandler.post(mOnce);
		}
	}

	private void report() {
		BDLocation location = locate();
		if (location == null) {
			return;
		}
		for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
			if (mListeners.contains(listener)) {
				listener.onReceiveLocation(location);
			}
		}
	}

	private BDLocation locate() {
		LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		if (lm == null) {
			return null;
		}
		Location best = null;
		for (String provider : PROVIDERS) {
			try {
				Location l = lm.getLastKnownLocation(provider);
				if (l != null && (best == null || l.getTime() > best.getTime())) {
					best = l;
				}
			} catch (SecurityException e) {
			} catch (IllegalArgumentException e) {
			}
		}
		if (best == null) {
			return null;
		}
		// Coordinates go out exactly as Android reports them, because setCoorType is ignored here.
		// The Baidu SDK instead converts each fix to the coordinate type that was requested.
		return new BDLocation(best.getLatitude(), best.getLongitude(),
				findCity(best.getLatitude(), best.getLongitude()));
	}

	private String findCity(double latitude, double longitude) {
		try {
			// The city is looked up on every fix, whatever setAddrType says. The Baidu SDK fills
			// the city only when an address was asked for.
			List<Address> list = new Geocoder(mContext, Locale.getDefault()).getFromLocation(
					latitude, longitude, 1);
			if (list != null && !list.isEmpty()) {
				return list.get(0).getLocality();
			}
		} catch (Exception e) {
		}
		return null;
	}
}
