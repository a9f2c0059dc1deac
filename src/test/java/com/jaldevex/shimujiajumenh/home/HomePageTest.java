/*
 * Tests the home page inside the container. It checks the banner caption, the shop and product
 * slots and the headline count, both online and again from cache with the server stopped. It also
 * checks the badges, the sliding banners, where each tap leads, the shortcuts that switch tabs,
 * and that sliding stops once the page is destroyed. shown() flattens the visible parts into one
 * string that both tests compare, and entry() reads the item the next screen was started with.
 */
package com.jaldevex.shimujiajumenh.home;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldevex.shimujiajumenh.AppTestBase;
import com.jaldevex.shimujiajumenh.R;
import com.jaldevex.shimujiajumenh.protocol.result.*;
import com.jaldevex.shimujiajumenh.view.ecommerce.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.taptwo.android.widget.ViewFlow;

public class HomePageTest extends AppTestBase {

	/**
	 * Four shop slots, then three product slots, in the order that shown() joins them.
	 */
	private static final int[] PARTS = { R.id.shop1_text, R.id.shop2_text, R.id.shop3_text, R.id.shop4_text,
			R.id.ec_model2_shop_tvleft, R.id.ec_model2_shop_tvmid, R.id.ec_model2_shop_tvright };

	private static String shown(Activity h) {
		StringBuilder b = new StringBuilder(((TextView) h.findViewById(R.id.ad_text)).getText());
		for (int id : PARTS)
			b.append('|').append(((TextView) h.findViewById(id)).getText());
		// Parts are joined with '|' and end with the headline count, for example
		// banner|shop1|...|product3|3.
		return b.append('|').append(((ListView) h.findViewById(R.id.headline_list)).getCount()).toString();
	}

	private static Object entry(Activity from, Class<?> to) {
		Intent next = shadowOf(from).getNextStartedActivity();
		// The next screen must be the expected class; its info.entry extra carries the tapped
		// item.
		assertEquals(to.getName(), next.getComponent().getClassName());
		return next.getSerializableExtra("info.entry");
	}

	private static Activity home(ECMainContainerActivity c) {
		Activity h = c.getLocalActivityManager().getCurrentActivity();
		// Each part is matched loosely, by a known prefix or as non-empty, so the wait ends once
		// every part has loaded.
		await("home parts", () -> shown(h).matches("春季.*\\|十木.*\\|.+\\|.+\\|美居.*\\|北欧.*\\|.+\\|岩板.*\\|3"));
		return h;
	}

	@Test
	public void homePageOnlineThenFromCache() {
		ECMainContainerActivity c = ContainerTest.launch();
		Activity h = home(c);
		String online = shown(h);
		assertEquals("春季家居节 全场满3000减300|十木家居旗舰店|林氏实木家具馆|京华红木家具城|美居家居广场|北欧布艺三人沙发|新中式胡桃木双人床|岩板伸缩餐桌|3", online);
		int[] badges = { R.drawable.ec_shop_diamond, R.drawable.ec_shop_golden, R.drawable.ec_shop_golden, R.drawable.ec_shop_silver };
		int[] levels = { R.id.ec_home2_shop_level1, R.id.ec_home2_shop_level2, R.id.ec_home2_shop_level3, R.id.ec_home2_shop_level4 };
		// Badges follow the shops' levels; the second and third shops share the same badge.
		for (int i = 0; i < 4; i++)
			assertEquals(badges[i], shadowOf(h.findViewById(levels[i]).getBackground()).getCreatedFromResId());

		// banners slide every 5 s, caption following; a tap opens the shown banner's page
		ViewFlow flow = h.findViewById(R.id.viewflow);
		// The banner advances on its own, and the caption follows the banner being shown.
		await("slide", () -> flow.getSelectedItemPosition() == 1);
		assertEquals("北欧原木系列新品上市", ((TextView) h.findViewById(R.id.ad_text)).getText().toString());
		// Tapping the banner opens the shown banner's page, passed in the url extra.
		flow.getChildAt(0).performClick();
		assertEquals("http://www.shimujiaju.example/new/nordic", shadowOf(h).getNextStartedActivity().getStringExtra("url"));
		View small = h.findViewById(R.id.adv_small);
		assertEquals(View.VISIBLE, small.getVisibility());
		small.performClick();
		assertEquals(WebViewActivity.class.getName(), shadowOf(h).getNextStartedActivity().getComponent().getClassName());

		h.findViewById(R.id.shop4).performClick();
		assertEquals("美居家居广场", ((ShopItem) entry(h, ECShopsDetailsActivity.class)).shopName);
		h.findViewById(R.id.ec_model2_shop_imvmid).performClick();
		assertEquals("新中式胡桃木双人床", ((BussnissItem) entry(h, ECSupplyDetailsActivity.class)).title);
		ListView headlines = h.findViewById(R.id.headline_list);
		// The ListView's rows are built by hand so that row 1 exists to be clicked.
		shadowOf(headlines).populateItems();
		headlines.getChildAt(1).performClick();
		assertEquals("深圳国际家具展开幕", ((InfoItem) entry(h, ECInfoDetailsActivity.class)).tilte);
		h.findViewById(R.id.title_search).performClick();
		entry(h, SearchActivity.class);

		// the four shortcuts broadcast their mapping: the container opens that tab
		int[] shortcuts = { R.id.new_info, R.id.new_buy, R.id.new_product, R.id.new_shop };
		Class<?>[] tabs = { InfoActivity.class, CatalogActivity.class, LbsActivity.class, ShopActivity.class };
		for (int i = 0; i < 4; i++) {
			h.findViewById(shortcuts[i]).performClick();
			// Each shortcut's broadcast is handled after a short settle, and the container then
			// shows that tab's screen.
			settle(50);
			assertTrue(tabs[i].isInstance(c.getLocalActivityManager().getCurrentActivity()));
		}

		server.stop();
		// A fresh launch with the server down must show the same parts, read from cache.
		assertEquals(online, shown(home(ContainerTest.launch())));
	}

	@Test
	public void homePageWithoutHomeDataThenClosedStopsSliding() {
		// Opening home before any home data is cached must not fail.
		Robolectric.buildActivity(HomeActivty_NewOne.class).setup(); // no home data yet
		ContainerTest.launch();
		ActivityController<HomeActivty_NewOne> h = Robolectric.buildActivity(HomeActivty_NewOne.class).setup();
		ViewFlow flow = h.get().findViewById(R.id.viewflow);
		await("banners", () -> ((TextView) h.get().findViewById(R.id.ad_text)).length() > 0);
		h.pause().stop().destroy();
		// More than one 5 s slide interval passes after destroy; the banner staying at position 0
		// shows that sliding has stopped.
		settle(5500);
		assertEquals(0, flow.getSelectedItemPosition());
	}
}
