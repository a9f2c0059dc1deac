/*
 * Tests the tabbed container shown after the loading screen. It checks the tab titles, switching
 * by taps and by broadcasts that carry a level filter, the selected tab's colour and icon, and the
 * exit question on Back. launch() starts the loading screen and follows it to the container once
 * the home data is ready, and the home tests build on it. Each tab's screen is an embedded
 * activity, read through the container's LocalActivityManager.
 */
package com.jaldevex.shimujiajumenh.home;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.widget.TextView;

import com.jaldevex.shimujiajumenh.AppTestBase;
import com.jaldevex.shimujiajumenh.R;
import com.jaldevex.shimujiajumenh.main.MainIndexActivity;
import com.jaldevex.shimujiajumenh.view.ecommerce.*;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class ContainerTest extends AppTestBase {

	public static ECMainContainerActivity launch() {
		MainIndexActivity loading = Robolectric.buildActivity(MainIndexActivity.class).setup().get();
		// The loading screen finishes itself once the home data has arrived, and it starts the
		// container.
		await("home data", loading::isFinishing);
		return follow(loading, ECMainContainerActivity.class);
	}

	private static Activity current(ECMainContainerActivity c) {
		return c.getLocalActivityManager().getCurrentActivity();
	}

	private static int color(Activity a, int tab) {
		return ((TextView) a.findViewById(tab)).getCurrentTextColor();
	}

	/** Sends a mapping broadcast as the home shortcuts do; waits for the tab to show {@code shown}. */
	private static void open(ECMainContainerActivity c, String action, int level, int tab, Class<?> screen, String shown) {
		Intent i = new Intent(action);
		// The level travels as a one-element integer list under levels; the target screen then
		// shows only items of that level.
		i.putIntegerArrayListExtra("levels", new ArrayList<Integer>(Arrays.asList(level)));
		c.sendBroadcast(i);
		// Waits for both the screen type and one of its items, because the tab changes before the
		// filtered data loads.
		await(action, () -> screen.isInstance(current(c)) && texts(current(c).getWindow().getDecorView()).contains(shown));
		assertEquals(c.getResources().getColor(R.color.ec_tab_selected_text), color(c, tab));
	}

	@Test
	public void tabsFollowTapsAndBroadcastsAndBackAsks() {
		ECMainContainerActivity c = launch();
		StringBuilder titles = new StringBuilder();
		for (int t : new int[] { R.id.tab_home, R.id.tab_catalog, R.id.tab_lbs, R.id.tab_shop, R.id.tab_info, R.id.tab_more })
			titles.append(((TextView) c.findViewById(t)).getText()).append(' ');
		assertEquals("首页 产品 周边 商家 资讯 更多 ", titles.toString());
		// Home is the first tab shown after launch.
		assertTrue(current(c) instanceof HomeActivty_NewOne);

		c.findViewById(R.id.tab_shop).performClick();
		assertTrue(current(c) instanceof ShopActivity);
		assertEquals(c.getResources().getColor(R.color.ec_tab_selected_text), color(c, R.id.tab_shop));
		assertEquals(c.getResources().getColor(R.color.tab_normal_text), color(c, R.id.tab_home));
		TextView shop = c.findViewById(R.id.tab_shop);
		// The selected tab's top compound drawable switches to its selected icon.
		assertEquals(R.drawable.ec_shop_selected, shadowOf(shop.getCompoundDrawables()[1]).getCreatedFromResId());

		open(c, "main_info", 502, R.id.tab_info, InfoActivity.class, "小户型客厅如何选沙发");
		// Items of other levels must be left out of the filtered list.
		assertFalse(texts(current(c).getWindow().getDecorView()).contains("深圳国际家具展开幕"));
		open(c, "main_shop", 402, R.id.tab_shop, ShopActivity.class, "京华红木家具城");
		assertFalse(texts(current(c).getWindow().getDecorView()).contains("十木家居旗舰店"));
		open(c, "main_catalog", 203, R.id.tab_catalog, CatalogActivity.class, "岩板伸缩餐桌");
		assertFalse(texts(current(c).getWindow().getDecorView()).contains("北欧布艺三人沙发"));
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(22.54);
		here.setLongitude(113.95);
		here.setTime(System.currentTimeMillis());
		// A last known GPS position is set before the nearby tab opens, so its items can be looked
		// up around it.
		shadowOf((LocationManager) c.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		open(c, "main_lbs", 302, R.id.tab_lbs, LbsActivity.class, "床具");

		// Back's press reaches the container; so does its release when it comes before the dialog has the focus
		c.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The exit question appears on the key press alone.
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(ask.isShowing());
		assertEquals(c.getString(R.string.exit_review), shadowOf(ask).getMessage().toString());
		// The release reaching the container neither dismisses the question nor finishes the
		// activity.
		c.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(ask.isShowing());
		assertFalse(c.isFinishing());
	}
}
