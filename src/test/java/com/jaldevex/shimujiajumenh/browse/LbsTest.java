/*
 * Exercises the nearby tab against a reseeded server, with Geocoder shadowed to name one city and
 * a GPS fix set by hand. The first test covers paging, pull-to-refresh, the category and sort
 * drop-downs, picking a city in LbsAreaActivity, the small ad, and opening a product. The second
 * test checks that an LbsActivity started without home data leaves no "main_lbs" receiver, and
 * that no ad slides in after the activity is destroyed.
 */
package com.jaldevex.shimujiajumenh.browse;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldevex.shimujiajumenh.R;
import com.jaldevex.shimujiajumenh.protocol.result.Adv;
import com.jaldevex.shimujiajumenh.view.ecommerce.ECMainContainerActivity;
import com.jaldevex.shimujiajumenh.view.ecommerce.ECSupplyDetailsActivity;
import com.jaldevex.shimujiajumenh.view.ecommerce.LbsActivity;
import com.jaldevex.shimujiajumenh.view.ecommerce.LbsAreaActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

@Config(shadows = LbsTest.City.class)
public class LbsTest extends BrowseBase {

	/** The city the geocoder names for any place. */
	@Implements(Geocoder.class)
	public static class City {
		@Implementation
		protected List<Address> getFromLocation(double lat, double lng, int max) {
			Address a = new Address(Locale.CHINA);
			a.setLocality("深圳市");
			return Arrays.asList(a);
		}
	}

	@Test
	public void nearbyProducts() throws Exception {
		tenMore("products", 10, "title"); // 19 products in 440300
		ECMainContainerActivity c = start();
		Location here = new Location("gps"); // where product 1004 is
		here.setLatitude(22.5405);
		here.setLongitude(113.953);
		// The fix is in place before the tab is first shown.
		shadowOf((LocationManager) c.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation("gps", here);
		Activity lbs = tab(c, R.id.tab_lbs);
		ListView list = (ListView) lbs.findViewById(R.id.listview);
		await("page 1", () -> rows(list).contains("全屋定制衣柜方案3"));
		assertEquals("深圳市", ((TextView) lbs.findViewById(R.id.lbs_city)).getText().toString());
		// The first product row's four texts are its title, description, price and distance, with
		// the distance given in km here.
		assertEquals(Arrays.asList("求购：小户型折叠餐桌", "家里餐厅面积小，求购可折叠的四人餐桌，预算800元左右，深圳南山可自提。", "￥:800", "2.991km"),
				rows(list).subList(0, 4));
		// The product at the fix shows 0.0m, and page 1 stops before copy 4 of the ten added
		// titles.
		assertTrue(rows(list).containsAll(Arrays.asList("新中式胡桃木双人床", "0.0m")) && !rows(list).contains("全屋定制衣柜方案4"));
		more(list);
		await("page 2", () -> rows(list).containsAll(Arrays.asList("全屋定制衣柜方案3", "全屋定制衣柜方案4", "实木床头柜")));

		drop(lbs, R.id.lbs_spralltype).performItemClick(null, 2, 0); // 床具: 1004, 1011 and its 10 copies
		// The first page of the bed filter ends at copy 7 and leaves out other categories.
		await("beds", () -> rows(list).containsAll(Arrays.asList("新中式胡桃木双人床", "全屋定制衣柜方案7"))
				&& !rows(list).contains("全屋定制衣柜方案8") && !rows(list).contains("北欧布艺三人沙发"));
		more(list);
		await("beds, page 2", () -> rows(list).contains("全屋定制衣柜方案9"));
		// Pulling reloads from page 1, which drops the second page's rows.
		pull(list);
		await("beds, page 1", () -> rows(list).contains("全屋定制衣柜方案7") && !rows(list).contains("全屋定制衣柜方案9"));
		drop(lbs, R.id.lbs_sort).performItemClick(null, 3, 0); // price, high first
		// With price high first, the first row text is the original title without a number, and
		// product 1004 drops off page 1.
		await("dearest first", () -> rows(list).get(0).equals("全屋定制衣柜方案") && !rows(list).contains("新中式胡桃木双人床"));
		// Both drop-down buttons take the labels of the chosen entries.
		assertEquals("床具 价格从高到低", text(lbs, R.id.lbs_spralltype) + " " + text(lbs, R.id.lbs_sort));

		lbs.findViewById(R.id.select_city).performClick();
		Activity area = follow(lbs, LbsAreaActivity.class);
		ListView areas = (ListView) area.findViewById(R.id.area_list);
		await("provinces", () -> rows(areas).contains("广东省"));
		// The first click on 广东省 turns the same list into its cities, so the second click at
		// position 0 picks 广州市.
		areas.performItemClick(null, 0, 0);
		assertEquals("广州市", rows(areas).get(0));
		areas.performItemClick(null, 0, 0);
		// The picker's result is handed back by hand, passing its result code and intent to the
		// activity that started it.
		shadowOf(lbs).receiveResult(new Intent(lbs, LbsAreaActivity.class), shadowOf(area).getResultCode(),
				shadowOf(area).getResultIntent());
		// Changing the city resets category and sort and loads Guangzhou's rows, whose distances
		// from the Shenzhen fix exceed 50 km.
		await("guangzhou", () -> rows(list).containsAll(Arrays.asList("岩板伸缩餐桌", "真皮软包餐椅（两把）", ">50km")));
		assertEquals("广州市", text(lbs, R.id.lbs_city));
		assertEquals("全部分类 默认排序", text(lbs, R.id.lbs_spralltype) + " " + text(lbs, R.id.lbs_sort));

		View ad = lbs.findViewById(R.id.adv_small);
		assertEquals(View.VISIBLE, ad.getVisibility());
		// The ad view's tag is set to the shown Adv when an ad slides in.
		await("an ad slides in", () -> ad.getTag() != null);
		assertEquals("实木床限时特惠", ((Adv) ad.getTag()).title);

		// Position 1 is the first product row after the header.
		list.performItemClick(null, 1, 0);
		Activity d = follow(lbs, ECSupplyDetailsActivity.class);
		assertTrue(texts(d.findViewById(android.R.id.content)).contains("岩板伸缩餐桌"));
	}

	@Test
	public void withoutHomeDataOrLocationFixThenClosed() {
		// Built and destroyed before start, so no home data exists yet. Afterwards, no receiver
		// for "main_lbs" may remain registered.
		Robolectric.buildActivity(LbsActivity.class).setup().pause().stop().destroy(); // no home data yet
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent("main_lbs")));
		start();
		ActivityController<LbsActivity> lbs = Robolectric.buildActivity(LbsActivity.class).setup();
		View ad = lbs.get().findViewById(R.id.adv_small);
		assertEquals(View.VISIBLE, ad.getVisibility());
		// The city is chosen while no GPS fix has been set.
		lbs.get().findViewById(R.id.select_city).performClick(); // a city picked before any location fix
		shadowOf(lbs.get()).receiveResult(new Intent(lbs.get(), LbsAreaActivity.class), Activity.RESULT_OK,
				new Intent().putExtra("cityId", "440100").putExtra("cityName", "广州市"));
		assertEquals("广州市", text(lbs.get(), R.id.lbs_city));
		lbs.pause().stop().destroy();
		// settle advances the main looper along with real time, so delayed posts due within the
		// 6.5 s run before the check.
		settle(6500);
		assertNull(ad.getTag()); // no ad slid in after close
	}

	private static ListView drop(Activity a, int button) {
		// The click opens a popup, and the list in the latest popup is the one that belongs to
		// this button.
		a.findViewById(button).performClick();
		return (ListView) shadowOf(a.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.basetitle_bar_listview);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
