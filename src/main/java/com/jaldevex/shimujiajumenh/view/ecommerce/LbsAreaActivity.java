/*
 * Lets the user pick a city in two levels: the list first shows the top-level entries of an area
 * JSON array, and tapping one replaces the list with that entry's "sub" array. onCreate reads the
 * area data from the shared-preferences cache. If that string is empty or does not parse as a JSON
 * array, requestAreas fetches getChinaArea and writes the reply to the cache only after it parses.
 * mProvince alone records which level is showing, and onAreaClick, goBack and onKeyDown all branch
 * on it. Picking a city finishes the screen with RESULT_OK and the city's id and name.
 */
package com.jaldevex.shimujiajumenh.view.ecommerce;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldevex.shimujiajumenh.R;
import com.jaldevex.shimujiajumenh.protocol.action.RequestAction;
import com.jaldevex.shimujiajumenh.protocol.base.ProtocolManager;
import com.jaldevex.shimujiajumenh.protocol.base.SoapAction;
import com.jaldevex.shimujiajumenh.utils.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 选择城市：先列省份，再列所选省份的城市；选中的城市以 "cityId"、"cityName" 返回（RESULT_OK）。
 * 地区数据来自 getChinaArea（[{id,name,sub:[{id,name,sub:[…]}]}]），与收货地址页共用同一份缓存。
 */
public class LbsAreaActivity extends Activity {
	/** 与 AddShoppingAdressActivity 相同的缓存文件和键 */
	private static final String ADDRESSFILE = "addressfile";
	private static final String ADDRESSKEY = "addressinfo";

	private ListView mList;
	private TextView mTitle;
	/**
	 * Top-level array from the last successful parseAreas; every row position in province mode
	 * indexes into it.
	 */
	private JSONArray mAreas;
	/** 当前列出的是哪个省份的城市；null 时列省份 */
	private JSONObject mProvince;
	private ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ec_lbs_area);

		mTitle = (TextView) findViewById(R.id.ec_title);
		mTitle.setText(R.string.area_title);
		findViewById(R.id.ec_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		mList = (ListView) findViewById(R.id.area_list);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onAreaClick(position);
			}
		});

		SharedPreferences pref = getSharedPreferences(ADDRESSFILE, MODE_PRIVATE);
		String areaInfo = pref.getString(ADDRESSKEY, "");
		// Short-circuit order: an empty cached string is never parsed, and a cached string that
		// fails to parse also triggers a network request, whose parsed reply then overwrites the
		// cache.
		if (Util.isEmpty(areaInfo) || !parseAreas(areaInfo)) {
			requestAreas();
		} else {
			showProvinces();
		}
	}

	private void requestAreas() {
		mProgressDialog = ProgressDialog.show(this, null, getString(R.string.loading));
		RequestAction action = new RequestAction(SoapAction.ACTION_TYPE.ACTION_COMMON, "getChinaArea");
		action.setActionListener(new SoapAction.ActionListener<String>() {
			@Override
			public void onSucceed(String result) {
				dismissProgress();
				if (parseAreas(result)) {
					// The raw reply is cached only after it parsed, so a malformed reply never
					// replaces a good cached copy.
					getSharedPreferences(ADDRESSFILE, MODE_PRIVATE).edit().putString(ADDRESSKEY, result).commit();
					showProvinces();
				} else {
					// A reply that is not a JSON array leaves the list without an adapter and
					// reuses the timeout message.
					Util.toast(LbsAreaActivity.this, R.string.connection_timeout);
				}
			}

			@Override
			public void onError(int resultCode) {
				dismissProgress();
				Util.toast(LbsAreaActivity.this, R.string.connection_timeout);
			}
		});
		ProtocolManager.getProtocolManager().submitAction(action);
	}

	private void dismissProgress() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	/**
	 * mAreas is assigned only when construction succeeds, so on malformed JSON it keeps its
	 * previous value and the method returns false.
	 */
	private boolean parseAreas(String json) {
		try {
			mAreas = new JSONArray(json);
			return true;
		} catch (JSONException e) {
			return false;
		}
	}

	private void showProvinces() {
		// Clearing mProvince first switches onAreaClick and the back handling to province mode.
		mProvince = null;
		mTitle.setText(R.string.area_title);
		mList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names(mAreas)));
	}

	private void showCities(JSONObject province) {
		mProvince = province;
		mTitle.setText(province.optString("name"));
		mList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
				names(province.optJSONArray("sub"))));
	}

	/**
	 * Labels keep array order, so list position i maps to array index i. A null array gives an
	 * empty list, and a non-object element gives an empty label so later positions stay aligned.
	 */
	private static ArrayList<String> names(JSONArray array) {
		ArrayList<String> names = new ArrayList<String>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject node = array.optJSONObject(i);
				names.add(node == null ? "" : node.optString("name"));
			}
		}
		return names;
	}

	/**
	 * The position is resolved against the same array that built the current adapter: mAreas in
	 * province mode, mProvince's "sub" in city mode. Taps on non-object entries are ignored.
	 */
	private void onAreaClick(int position) {
		if (mProvince == null) {
			JSONObject province = mAreas.optJSONObject(position);
			if (province != null) {
				showCities(province);
			}
		} else {
			JSONArray cities = mProvince.optJSONArray("sub");
			JSONObject city = cities == null ? null : cities.optJSONObject(position);
			if (city != null) {
				Intent data = new Intent();
				data.putExtra("cityId", city.optString("id"));
				data.putExtra("cityName", city.optString("name"));
				setResult(RESULT_OK, data);
				finish();
			}
		}
	}

	/** 城市列表返回到省份列表，省份列表返回则关闭（不带结果） */
	private void goBack() {
		if (mProvince != null) {
			showProvinces();
		} else {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// In city mode the back key is consumed and returns to the province list. In province mode
		// the default handling closes the screen without a result.
		if (keyCode == KeyEvent.KEYCODE_BACK && mProvince != null) {
			showProvinces();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
