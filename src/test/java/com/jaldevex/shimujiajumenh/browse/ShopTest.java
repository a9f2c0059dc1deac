/*
 * Exercises the shop tab: gallery menus, paging and pull-to-refresh of menu 403 with ten extra
 * shops, and the "main_shop" broadcast that opens menu 402 and a shop detail. It also covers
 * ECShopsDetailsActivity opened from a row or by id, including its level badge and dial action.
 */
package com.jaldevex.shimujiajumenh.browse;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;

import com.jaldevex.shimujiajumenh.R;
import com.jaldevex.shimujiajumenh.view.ecommerce.ECMainContainerActivity;
import com.jaldevex.shimujiajumenh.view.ecommerce.ECShopsDetailsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;

public class ShopTest extends BrowseBase {

	@Test
	public void shopTabMenusPagesAndShortcut() throws Exception {
		tenMore("shops", 3, "name"); // menu 403: 11 shops
		ECMainContainerActivity c = start();
		Activity shop = tab(c, R.id.tab_shop);
		ListView list = (ListView) shop.findViewById(R.id.shop_list);
		Gallery g = (Gallery) shop.findViewById(R.id.nav_gallery);
		await("first menu", () -> rows(list).contains("光影灯饰生活馆"));
		assertEquals(Arrays.asList("品牌旗舰", "家居卖场", "设计工作室"), texts(g));
		g.performItemClick(null, 2, 0);
		// server.portal().flowCount(403) is expected to reach 1 once menu 403 is picked.
		await("flowcount", () -> server.portal().flowCount(403) == 1);
		// Page 1 of menu 403 reaches copy 8 of the added shops; copy 9 arrives with page 2.
		await("third menu", () -> rows(list).contains("简朴设计工作室8"));
		assertFalse(rows(list).contains("光影灯饰生活馆") || rows(list).contains("简朴设计工作室9"));
		// The picked gallery item is marked selected.
		assertTrue(g.getAdapter().getView(2, null, g).isSelected());
		more(list);
		await("page 2", () -> rows(list).contains("简朴设计工作室9"));
		// Pulling reloads page 1, which drops copy 9.
		pull(list);
		await("page 1 again", () -> rows(list).contains("简朴设计工作室8") && !rows(list).contains("简朴设计工作室9"));

		c.sendBroadcast(new Intent("main_shop").putExtra("detailId", 2)
				.putIntegerArrayListExtra("levels", new ArrayList<Integer>(Arrays.asList(402))));
		// The broadcast replaces the tab's activity, so the test waits for a new instance.
		await("shortcut", () -> c.getLocalActivityManager().getCurrentActivity() != shop);
		Activity shop2 = c.getLocalActivityManager().getCurrentActivity();
		ListView list2 = (ListView) shop2.findViewById(R.id.shop_list);
		await("menu 402", () -> rows(list2).contains("京华红木家具城"));
		Gallery g2 = (Gallery) shop2.findViewById(R.id.nav_gallery);
		assertTrue(g2.getAdapter().getView(1, null, g2).isSelected());
		// The detail is opened with the broadcast's detailId passed as intent.id.
		assertEquals(2, follow(shop2, ECShopsDetailsActivity.class).getIntent().getIntExtra("intent.id", 0));
	}

	@Test
	public void shopDetailFromRowAndById() {
		Activity shop = tab(start(), R.id.tab_shop);
		ListView list = (ListView) shop.findViewById(R.id.shop_list);
		await("shops", () -> rows(list).contains("林氏实木家具馆"));
		// Position 2 is the second shop row after the header.
		list.getAdapter().getView(2, null, list).performClick();
		Activity d = follow(shop, ECShopsDetailsActivity.class);
		assertEquals(Arrays.asList("商家详情", "林氏实木家具馆", "0755-82345678", "深圳市福田区福华路168号家居广场3楼", "简介",
				"专注白橡木、胡桃木整装家具，十年质保。"), texts(d.findViewById(android.R.id.content)));
		// The badge is checked through the resource its drawable was created from.
		assertEquals(R.drawable.ec_shop_golden, badge(d));
		d.findViewById(R.id.shop_phone).performClick();
		Intent dial = shadowOf(d).getNextStartedActivity();
		// The phone click starts a dial intent for the shown number, not a call.
		assertEquals(Intent.ACTION_DIAL + " tel:0755-82345678", dial.getAction() + " " + dial.getDataString());

		// by id, as ShopActivity opens a detailId
		Activity byId = Robolectric.buildActivity(ECShopsDetailsActivity.class,
				new Intent(shop, ECShopsDetailsActivity.class).putExtra("intent.id", 6)).setup().get();
		// The page opened by id loads its data asynchronously, so the test awaits its text.
		await("shop 6", () -> texts(byId.findViewById(android.R.id.content)).contains("光影灯饰生活馆"));
		assertTrue(texts(byId.findViewById(android.R.id.content)).contains("0755-83219876"));
		assertEquals(R.drawable.ec_shop_silver, badge(byId));
	}

	private static int badge(Activity d) {
		// Robolectric's drawable shadow records which resource id created the drawable.
		return shadowOf(((ImageView) d.findViewById(R.id.shop_level)).getDrawable()).getCreatedFromResId();
	}
}
