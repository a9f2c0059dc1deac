/*
 * Adds nine copies of the first seeded product so the living-room category has twelve, then drives
 * the catalogue tab: the first page, the load-more foot, a pull-down refresh, a category switch
 * through the gallery, and opening a product. home waits until the loading screen finishes and
 * follows it to the container; touch sends one synthetic event at x 10; titles reads item titles
 * between head and foot. Adapter counts include a head and a foot, so a page of 10 products counts
 * 12.
 */
package com.jaldevex.shimujiajumenh.product;

import static org.junit.Assert.*;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ListView;

import com.jaldevex.shimujiajumenh.AppTestBase;
import com.jaldevex.shimujiajumenh.R;
import com.jaldevex.shimujiajumenh.main.MainIndexActivity;
import com.jaldevex.shimujiajumenh.view.ecommerce.*;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.Scanner;

import portal.server.PortalServer;

public class CatalogTest extends AppTestBase {

	/** Launch until the tab container (the home data is then loaded). */
	static ECMainContainerActivity home() {
		MainIndexActivity loading = Robolectric.buildActivity(MainIndexActivity.class).setup().get();
		// The loading screen finishing means the home data is loaded; DetailTest reuses this for
		// the same reason.
		await("home", loading::isFinishing);
		return follow(loading, ECMainContainerActivity.class);
	}

	static void touch(ListView list, int action, float y) {
		// Down time and event time are both now, and the meta state is 0.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10, y, 0));
	}

	@Test
	public void catalogue() throws Exception {
		// 12 living-room products: a page of 10 and 2 more
		JSONObject seed = new JSONObject(new Scanner(PortalServer.class.getResourceAsStream("/seed.json"), "UTF-8").useDelimiter("\\A").next());
		JSONArray products = seed.getJSONArray("products");
		for (int i = 1; i <= 9; i++) {
			// Each copy is parsed from the first product's JSON text, so it is a separate object;
			// its ids run from 3001 to 3009.
			products.put(new JSONObject(products.getJSONObject(0).toString()).put("id", 3000 + i));
		}
		server.stop();
		server = PortalServer.start(PortalServer.DEFAULT_PORT, new ByteArrayInputStream(seed.toString().getBytes("UTF-8")));

		ECMainContainerActivity main = home();
		main.findViewById(R.id.tab_catalog).performClick();
		CatalogActivity cat = (CatalogActivity) main.getLocalActivityManager().getCurrentActivity();
		ListView list = (ListView) cat.findViewById(R.id.catalog_list);
		// counts include the list's head and foot
		await("page 1", () -> list.getAdapter().getCount() == 12);
		assertEquals(Arrays.asList("客厅家具", "卧室家具", "餐厅家具", "软装饰品"), texts(cat.findViewById(R.id.nav_gallery)));
		// load more: the foot
		((ViewGroup) list.getAdapter().getView(11, null, list)).getChildAt(0).performClick();
		await("page 2", () -> list.getAdapter().getCount() == 14);
		// pull down from the top and let go: page 1 again
		touch(list, MotionEvent.ACTION_DOWN, 5);
		for (int y = 5; y <= 400; y += 20) {
			touch(list, MotionEvent.ACTION_MOVE, y);
		}
		touch(list, MotionEvent.ACTION_UP, 400);
		await("refresh", () -> list.getAdapter().getCount() == 12);
		// another category, then a product
		((Gallery) cat.findViewById(R.id.nav_gallery)).performItemClick(null, 1, 0);
		await("bedroom", () -> texts(list).contains("新中式胡桃木双人床"));
		assertEquals(Arrays.asList("新中式胡桃木双人床", "全屋定制衣柜方案", "实木床头柜", "大红酸枝罗汉床"), titles(list));
		// Child 1 is the first product row, since child 0 is the head.
		list.getChildAt(1).performClick();
		ECSupplyDetailsActivity detail = follow(cat, ECSupplyDetailsActivity.class);
		assertEquals("新中式胡桃木双人床", DetailTest.text(detail, R.id.supply_details_title));
	}

	static java.util.List<String> titles(ListView list) {
		java.util.List<String> out = new java.util.ArrayList<String>();
		// Starting at 1 and stopping before count minus 1 skips head and foot: a count of 6 reads
		// positions 1 to 4, four titles.
		for (int i = 1; i < list.getAdapter().getCount() - 1; i++) {
			out.add(((com.jaldevex.shimujiajumenh.protocol.result.BussnissItem) list.getAdapter().getItem(i)).title);
		}
		return out;
	}
}
