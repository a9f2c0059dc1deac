/*
 * Shows a shop screen with a horizontal gallery of shop menu categories, taken from the
 * application's cached home result, above a list of shop entries for the selected category. The
 * intent extras "levels" and "detailId" choose the starting category and can open a detail screen
 * right away, and a "main_shop" broadcast reruns the same setup. Tapping a category reports a
 * count to the server through one shared SOAP action and then reloads the list. Tapping a list
 * entry opens its detail screen. The receiver registered in onCreate is unregistered in onDestroy.
 */
package com.jaldevex.shimujiajumenh.view.ecommerce;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ListView;

import com.jaldevex.shimujiajumenh.R;
import com.jaldevex.shimujiajumenh.WiseSiteApplication;
import com.jaldevex.shimujiajumenh.protocol.base.ProtocolManager;
import com.jaldevex.shimujiajumenh.protocol.base.SoapAction;
import com.jaldevex.shimujiajumenh.protocol.result.HomeResult;
import com.jaldevex.shimujiajumenh.protocol.result.ShopItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

public class ShopActivity extends Activity {
	private static String TAG = "ShopActivity";

	private ArrayList<HomeItem.MenuItem> items = new ArrayList<HomeItem.MenuItem>();
	private NavGalleryAdapter adapter;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ec_main_shop);

		WiseSiteApplication.getContext().addActivity(this);
		init();

		IntentFilter filter = new IntentFilter();
		filter.addAction("main_shop");
		// This registration is undone in onDestroy, so each created activity listens until it is
		// destroyed.
		registerReceiver(mBroadcastReceiver, filter);
	}

	/** 广播接收 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("main_shop".equals(action)) {
				init();
			}
		}
	};

	private void init() {
		HomeResult home = WiseSiteApplication.getContext().getHomeResult();
		if (home != null) {
			// The field is replaced by the shop menus; if the home result is null or the menus are
			// null or empty, nothing is shown.
			items = home.getShop().getMenus();
			if (items != null && !items.isEmpty()) {
				ArrayList<Integer> levels = getIntent()
						.getIntegerArrayListExtra("levels");
				int detailId = getIntent().getIntExtra("detailId", 0);
				if (levels == null || levels.isEmpty()) {
					initGallery(items, 0);
					updateListView(items.get(0).getId());
				} else {
					// Only the first element of levels is used, as a category id; findIndexById
					// turns it into the gallery position to highlight.
					int typeId = levels.get(0);
					int index = home.getShop().findIndexById(typeId);
					initGallery(items, index);
					updateListView(typeId);
					// judge the detailId
					if (detailId != 0) {
						Intent intent = new Intent(this,
								ECShopsDetailsActivity.class);
						intent.putExtra("intent.id", detailId);
						startActivity(intent);
					}
				}
			}
		}
	}

	private void updateListView(int typeId) {
		ListView list = (ListView) findViewById(R.id.shop_list);
		if (list != null) {
			// A new adapter is built on every call, so switching category sets up the list again
			// rather than reusing the previous adapter.
			ECInfoListAdatper infoAdapter = new ECInfoListAdatper(
					ECInfoListAdatper.ITEM_TYPE.SHOP_TYPE, this);
			infoAdapter.setListView(list);
			infoAdapter.setTypeId(typeId);
			infoAdapter
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The clicked view's tag is expected to hold a ShopItem; a view with
							// no tag does nothing.
							ShopItem item = (ShopItem) v.getTag();
							if (item != null) {
								Intent intent = new Intent(
										getApplicationContext(),
										ECShopsDetailsActivity.class);
								intent.putExtra("info.entry", item);
								startActivity(intent);
							}
						}
					});
			infoAdapter.loadData();
		}
	}

	private SoapAction<Integer> mCountAction = new SoapAction<Integer>(
			SoapAction.ACTION_TYPE.ACTION_COMMON, "flowcount") {
		@Override
		public Integer parseJson(String response) throws Exception {
			JSONObject obj = new JSONObject(response);
			// The result is the integer "flag"; getInt throws if the key is missing or not
			// numeric.
			return obj.getInt("flag");
		}
	};

	public void uploadCount(String tabId, int titleId, String titleName) {
		// The same mCountAction is filled on every tap before it is submitted; PhoneType is always
		// 1, and IpAddress and areaname are always sent empty.
		mCountAction.addJsonParam("ParentId", tabId);
		mCountAction.addJsonParam("TitleId", titleId);
		mCountAction.addJsonParam("TitleName", titleName);
		mCountAction.addJsonParam("PhoneType", 1);
		mCountAction.addJsonParam("IpAddress", "");
		mCountAction.addJsonParam("areaname", "");
		// This uses the device's local time in 24-hour form, such as year-month-day
		// hour:minute:second.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		mCountAction.addJsonParam("createdate", sdf.format(new Date()));

		ProtocolManager.getProtocolManager().submitAction(mCountAction);
	}

	/** 初始化导航栏 */
	private void initGallery(final ArrayList<HomeItem.MenuItem> items, int selectedPos) {
		Gallery gallery = (Gallery) findViewById(R.id.nav_gallery);
		adapter = new NavGalleryAdapter(items, this);
		gallery.setAdapter(adapter);
		// The selected position is set after setAdapter, and the notify call redraws the
		// highlight.
		adapter.setSelectedPos(selectedPos);
		adapter.notifyDataSetChanged();
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int pos,
					long arg3) {
				// The count is reported first, then the list reloads for the tapped category, and
				// then the highlight moves to pos.
				uploadCount(items.get(pos).getParentId(), items.get(pos)
						.getId(), items.get(pos).getTitle());

				updateListView(items.get(pos).getId());
				adapter.setSelectedPos(pos);
				adapter.notifyDataSetChanged();

			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered; catching and logging it keeps destruction from crashing.
		try {
			unregisterReceiver(mBroadcastReceiver);
		} catch (IllegalArgumentException e) {
			Log.e(TAG + "onDestroy()", "[IllegalArgumentException]"
					+ e.getMessage());
		}
	}
}
