/*
 * Process-wide holder for the home and module data, the business public key, a list of open
 * activities and the map manager. Other code reaches it through the static getContext once
 * onCreate has stored the instance. Home data sets the theme, and module data is cached to disk
 * and passed to keyed observers. exit finishes every activity added through addActivity. All state
 * lives in plain fields and collections with no locking.
 */
package com.jaldevex.shimujiajumenh;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.DataSetObserver;

import com.baidu.mapapi.BMapManager;
import com.jaldevex.shimujiajumenh.protocol.result.HomeResult;
import com.jaldevex.shimujiajumenh.protocol.result.ModelResult;
import com.jaldevex.shimujiajumenh.push.PushService;
import com.jaldevex.shimujiajumenh.utils.FileCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 应用对象：保存首页数据和模块数据，登记打开的界面，持有地图管理器。
 */
public class WiseSiteApplication extends Application {

	/** 地图 key */
	public static final String BAIDU_MAP_KEY = "YOUR_BAIDU_MAP_KEY";

	/**
	 * Null until onCreate runs, so getContext returns null before that.
	 */
	private static WiseSiteApplication sInstance;

	private HomeResult mHomeResult;
	private ModelResult mModelResult;
	/** 没有首页数据时沿用的主题 */
	private String mTheme = "0";
	private String mBusinessPublicKey;
	private BMapManager mBMapMan;

	private final Map<String, DataSetObserver> mModelObservers = new HashMap<String, DataSetObserver>();
	private final List<Activity> mActivities = new ArrayList<Activity>();

	public static WiseSiteApplication getContext() {
		return sInstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		sInstance = this;
		// 启动推送服务
		startService(new Intent(this, PushService.class));
	}

	public HomeResult getHomeResult() {
		return mHomeResult;
	}

	public void setHomeResult(HomeResult result) {
		mHomeResult = result;
		// A null result, or one without a theme, leaves mTheme unchanged; for example, setting
		// null after a theme of "2" keeps "2".
		if (result != null && result.getTheme() != null) {
			mTheme = result.getTheme();
		}
	}

	/**
	 * 首页数据的主题号；没有首页数据时为上一次的主题（起初为 "0"）。
	 */
	public String getWiseTheme() {
		return mTheme;
	}

	/**
	 * 首页数据是否打开了在线支付
	 */
	public boolean isEnablePay() {
		return mHomeResult != null && mHomeResult.isEnablePay();
	}

	public ModelResult getModelResult() {
		return mModelResult;
	}

	/**
	 * 保存模块数据（也存入 FileCache 的 "ModelAction"，离线启动时读取），并通知等待它的观察者。
	 */
	public void setModelResult(ModelResult result) {
		mModelResult = result;
		// Setting null only clears the field: nothing is cached and no observer is told.
		if (result != null) {
			FileCache.getInstance().put("ModelAction", result, true);
			// Observers are copied first so one can unregister itself with setOnModelReady(key,
			// null) inside onChanged without a ConcurrentModificationException. They stay
			// registered and fire again on every later non-null set.
			List<DataSetObserver> observers = new ArrayList<DataSetObserver>(mModelObservers.values());
			for (DataSetObserver observer : observers) {
				observer.onChanged();
			}
		}
	}

	/**
	 * 登记一个观察者，模块数据设置后调用它的 onChanged；同一 key 只保留最后一个。
	 */
	public void setOnModelReady(String key, DataSetObserver observer) {
		// Passing null is how a caller unregisters its key.
		if (observer == null) {
			mModelObservers.remove(key);
		} else {
			mModelObservers.put(key, observer);
		}
	}

	public void addActivity(Activity activity) {
		// contains uses equals, so adding the same activity twice keeps one entry.
		if (!mActivities.contains(activity)) {
			mActivities.add(activity);
		}
	}

	/**
	 * 关闭登记过的全部界面
	 */
	public void exit() {
		// Iterates a copy and skips activities already finishing, then empties the list, so a
		// second exit does nothing until new activities are added.
		for (Activity activity : new ArrayList<Activity>(mActivities)) {
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
			}
		}
		mActivities.clear();
	}

	public BMapManager getBMapMan() {
		return mBMapMan;
	}

	public void initMapManager() {
		// The manager is created once and reused, but init runs on every call.
		if (mBMapMan == null) {
			mBMapMan = new BMapManager(this);
		}
		mBMapMan.init(BAIDU_MAP_KEY);
	}

	public String getBusinessPublicKey() {
		return mBusinessPublicKey;
	}

	public void setBusinessPublicKey(String key) {
		mBusinessPublicKey = key;
	}
}
