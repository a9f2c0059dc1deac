/*
 * Runs the supply/demand tab. onCreate prefers the levels and detail id stored in
 * ProductMappingObject and falls back to the launching Intent. Both routes go through init, which
 * clears the mapping, reads the menus from the application's HomeResult and builds the gallery and
 * a fresh product list. A receiver registered in onCreate and removed in onDestroy reruns init for
 * each main_catalog broadcast, but only while destroyed is false. A tapped product is kept in
 * openedItem so onActivityResult can patch its favorite count in place.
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
import com.jaldevex.shimujiajumenh.object.ProductMappingObject;
import com.jaldevex.shimujiajumenh.protocol.result.BussnissItem;
import com.jaldevex.shimujiajumenh.protocol.result.HomeResult;

import java.util.ArrayList;

/**
 * 供求（产品）标签页：供求菜单的导航栏，下面是所选菜单的产品（gqlist，分页、下拉刷新）。
 * 层级 levels / detailId 来自 ProductMappingObject（容器收到 main_catalog 时写入）或启动的 Intent；
 * 点产品打开 ECSupplyDetailsActivity，返回的收藏数 collect_num 记到该产品上。
 */
public class CatalogActivity extends Activity {
	private static String TAG = "CatalogActivity";
	/** 打开产品详情的请求码 */
	private static final int REQUEST_DETAIL = 1;
	/** ECSupplyDetailsActivity 带回收藏数时的结果码（它的 COLLECT_DO） */
	private static final int RESULT_COLLECT = 1;

	/**
	 * This empty list is only a placeholder. init replaces it with the supply_demand module's own
	 * menu list.
	 */
	private ArrayList<HomeItem.MenuItem> items = new ArrayList<HomeItem.MenuItem>();
	private NavGalleryAdapter adapter;
	/**
	 * Set in onDestroy and read by the receiver, so a broadcast that is still in flight does not
	 * touch views of a finished instance.
	 */
	private boolean destroyed = false;
	private ECBusinessAdapter productAdapter;
	/** 正在查看详情的产品 */
	private BussnissItem openedItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ec_main_catalog);

		WiseSiteApplication.getContext().addActivity(this);
		ProductMappingObject mapping = ProductMappingObject.getInstance();
		// Mapping data wins over Intent extras. Because init clears the mapping, any later
		// onCreate falls back to the Intent.
		if (mapping.getLevels() != null) {
			init(mapping.getLevels(), mapping.getDetailID());
		} else {
			init(getIntent().getIntegerArrayListExtra("levels"), getIntent().getIntExtra("detailId", 0));
		}

		IntentFilter filter = new IntentFilter();
		filter.addAction("main_catalog");
		registerReceiver(mBroadcastReceiver, filter);
	}

	/** 本页已显示时再收到 main_catalog：按广播带来的层级重新显示 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 容器为这条广播重建本页时，旧实例已销毁，不再处理
			if ("main_catalog".equals(intent.getAction()) && !destroyed) {
				init(intent.getIntegerArrayListExtra("levels"), intent.getIntExtra("detailId", 0));
			}
		}
	};

	private void init(ArrayList<Integer> levels, int detailId) {
		// 层级只用一次，避免再次进入本页时又打开同一个详情
		ProductMappingObject.getInstance().setLevels(null);
		ProductMappingObject.getInstance().setDetailID(0);

		HomeResult home = WiseSiteApplication.getContext().getHomeResult();
		// The mapping is already cleared at this point, so a request that arrives before the home
		// data is loaded is consumed and the page stays empty.
		if (home == null || home.getSupplyDemand() == null) {
			return;
		}
		items = home.getSupplyDemand().getMenus();
		if (items == null || items.isEmpty()) {
			return;
		}
		if (levels == null || levels.isEmpty()) {
			// Without levels, the first menu is both highlighted and listed.
			initGallery(items, 0);
			updateListView(items.get(0).getId());
		} else {
			// 第一层是菜单 id
			int typeId = levels.get(0);
			// findIndexById returns 0 for an id not in the menus. For example, typeId 99
			// highlights the first menu while the list still loads menu 99.
			initGallery(items, home.getSupplyDemand().findIndexById(typeId));
			updateListView(typeId);
			// A detailId of 0 means no product to open. Otherwise the detail page opens by id,
			// with the menu id passed as "stype".
			if (detailId != 0) {
				Intent intent = new Intent(this, ECSupplyDetailsActivity.class);
				intent.putExtra("intent.id", detailId);
				intent.putExtra("stype", typeId);
				startActivity(intent);
			}
		}
	}

	private void updateListView(int typeId) {
		ListView list = (ListView) findViewById(R.id.catalog_list);
		// Each menu change builds a new adapter for server method "gqlist" and attaches it to the
		// list, so earlier pages are dropped rather than merged.
		productAdapter = new ECBusinessAdapter(ECBusinessAdapter.BUSINESS_TYPE.SALE_TYPE, this, "gqlist");
		productAdapter.setListView(list);
		productAdapter.setTypeId(typeId);
		productAdapter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ECBusinessAdapter.getView stores the row's BussnissItem as the row's tag.
				BussnissItem item = (BussnissItem) v.getTag();
				if (item != null) {
					openedItem = item;
					Intent intent = new Intent(CatalogActivity.this, ECSupplyDetailsActivity.class);
					intent.putExtra("info.entry", item);
					startActivityForResult(intent, REQUEST_DETAIL);
				}
			}
		});
		productAdapter.loadData(false);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 详情页可能改了收藏数，记到列表中的那个产品上
		if (requestCode == REQUEST_DETAIL && resultCode == RESULT_COLLECT && data != null && openedItem != null) {
			// openedItem is the same object held in the adapter's list, so changing its field and
			// calling notifyDataSetChanged redraws that row. If "collect_num" is missing, the
			// count stays as it was.
			openedItem.favoraterNum = data.getIntExtra("collect_num", openedItem.favoraterNum);
			if (productAdapter != null) {
				productAdapter.notifyDataSetChanged();
			}
		}
	}

	/** 初始化导航栏 */
	private void initGallery(final ArrayList<HomeItem.MenuItem> items, int selectedPos) {
		Gallery gallery = (Gallery) findViewById(R.id.nav_gallery);
		adapter = new NavGalleryAdapter(items, this);
		gallery.setAdapter(adapter);
		// The Gallery selection only scrolls. The highlight comes from the adapter's selectedPos,
		// so both must be set.
		gallery.setSelection(selectedPos);
		adapter.setSelectedPos(selectedPos);
		adapter.notifyDataSetChanged();
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int pos, long arg3) {
				// Tapping a menu rebuilds the product list for that menu's id before moving the
				// highlight.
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
		// unregisterReceiver throws IllegalArgumentException when the receiver was never
		// registered, for example if onCreate failed before registerReceiver. The exception is
		// only logged.
		try {
			unregisterReceiver(mBroadcastReceiver);
		} catch (IllegalArgumentException e) {
			Log.e(TAG + "onDestroy()", "[IllegalArgumentException]" + e.getMessage());
		}
	}
}
