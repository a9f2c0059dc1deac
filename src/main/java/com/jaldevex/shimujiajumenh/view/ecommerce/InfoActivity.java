/*
 * Runs the news tab. It mirrors the supply/demand tab but uses NewsMappingObject, the news module
 * and the main_info broadcast. onCreate prefers stored levels over Intent extras, and init clears
 * the mapping, reads the news menus, builds the gallery and a new ECInfoListAdatper for the
 * selected menu, and may open a detail page by id. The receiver reruns init only while destroyed
 * is false and is unregistered in onDestroy.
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
import com.jaldevex.shimujiajumenh.object.NewsMappingObject;
import com.jaldevex.shimujiajumenh.protocol.result.HomeResult;
import com.jaldevex.shimujiajumenh.protocol.result.InfoItem;

import java.util.ArrayList;

/**
 * 资讯标签页：资讯菜单的导航栏，下面是所选菜单的资讯（getmessinfo，分页、下拉刷新）。
 * 层级 levels 来自 NewsMappingObject 或启动的 Intent（main_info 广播），第一层为菜单 id。
 * 点一行打开 ECInfoDetailsActivity。
 */
public class InfoActivity extends Activity {
	private static String TAG = "InfoActivity";

	private ArrayList<HomeItem.MenuItem> items = new ArrayList<HomeItem.MenuItem>();
	private NavGalleryAdapter adapter;
	/**
	 * Set in onDestroy and checked by the receiver before it touches views.
	 */
	private boolean destroyed = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ec_main_info);

		WiseSiteApplication.getContext().addActivity(this);
		NewsMappingObject mapping = NewsMappingObject.getInstance();
		// Mapping data wins over Intent extras. Because init clears the mapping, it is used only
		// once.
		if (mapping.getLevels() != null) {
			init(mapping.getLevels(), mapping.getDetailID());
		} else {
			init(getIntent().getIntegerArrayListExtra("levels"), getIntent().getIntExtra("detailId", 0));
		}

		IntentFilter filter = new IntentFilter();
		filter.addAction("main_info");
		registerReceiver(mBroadcastReceiver, filter);
	}

	/** 本页已显示时再收到 main_info：按广播带来的层级重新显示 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 容器为这条广播重建本页时，旧实例已销毁，不再处理
			if ("main_info".equals(intent.getAction()) && !destroyed) {
				init(intent.getIntegerArrayListExtra("levels"), intent.getIntExtra("detailId", 0));
			}
		}
	};

	private void init(ArrayList<Integer> levels, int detailId) {
		// 层级只用一次
		NewsMappingObject.getInstance().setLevels(null);
		// The mapping is cleared before the home data is checked, so a pending request is consumed
		// even when nothing can be shown.
		NewsMappingObject.getInstance().setDetailID(0);

		HomeResult home = WiseSiteApplication.getContext().getHomeResult();
		if (home == null || home.getNews() == null) {
			return;
		}
		items = home.getNews().getMenus();
		if (items == null || items.isEmpty()) {
			return;
		}
		if (levels == null || levels.isEmpty()) {
			initGallery(items, 0);
			updateListView(items.get(0).getId());
		} else {
			// 第一层是菜单 id
			int typeId = levels.get(0);
			// findIndexById returns 0 for an unknown id, so the first menu is highlighted while
			// the list still loads typeId.
			initGallery(items, home.getNews().findIndexById(typeId));
			updateListView(typeId);
			// Only the id is passed here, so ECInfoDetailsActivity fetches the item itself with
			// getmessinfo.
			if (detailId != 0) {
				Intent intent = new Intent(this, ECInfoDetailsActivity.class);
				intent.putExtra("intent.id", detailId);
				startActivity(intent);
			}
		}
	}

	private void updateListView(int typeId) {
		ListView list = (ListView) findViewById(R.id.info_list);
		// A new adapter is built for each menu, replacing the rows of the previous menu.
		ECInfoListAdatper infoAdapter = new ECInfoListAdatper(ECInfoListAdatper.ITEM_TYPE.INFO_TYPE, this);
		infoAdapter.setListView(list);
		infoAdapter.setTypeId(typeId);
		infoAdapter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Rows whose tag is not set are ignored.
				InfoItem item = (InfoItem) v.getTag();
				if (item != null) {
					openDetail(item);
				}
			}
		});
		infoAdapter.loadData();
	}

	private void openDetail(InfoItem item) {
		Intent intent = new Intent(this, ECInfoDetailsActivity.class);
		// The whole item is passed, so the detail page binds it without a network request.
		intent.putExtra("info.entry", item);
		startActivity(intent);
	}

	/** 初始化导航栏 */
	private void initGallery(final ArrayList<HomeItem.MenuItem> items, int selectedPos) {
		Gallery gallery = (Gallery) findViewById(R.id.nav_gallery);
		adapter = new NavGalleryAdapter(items, this);
		gallery.setAdapter(adapter);
		gallery.setSelection(selectedPos);
		adapter.setSelectedPos(selectedPos);
		adapter.notifyDataSetChanged();
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int pos, long arg3) {
				// Tapping a menu reloads the list for that menu's id before moving the highlight.
				updateListView(items.get(pos).getId());
				adapter.setSelectedPos(pos);
				adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		destroyed = true;
		try {
			// unregisterReceiver throws IllegalArgumentException when the receiver was never
			// registered. The exception is only logged.
			unregisterReceiver(mBroadcastReceiver);
		} catch (IllegalArgumentException e) {
			Log.e(TAG + "onDestroy()", "[IllegalArgumentException]" + e.getMessage());
		}
	}
}
