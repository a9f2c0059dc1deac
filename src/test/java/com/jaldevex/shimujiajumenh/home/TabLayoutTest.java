/*
 * Drives the tab layout of MainIndexActivity against a server seeded with theme 0 and only four
 * tabs, so no model result arrives and no tab page is embedded until the test supplies one. It
 * then sets a five-tab ModelResult, checks the titles and the embedded home page, and sends the
 * push-news, tab-switch and hide/show broadcasts, settling after each so the receivers run before
 * the assertions. Last, a Back press must raise a dialog while nothing finishes. The static
 * PushService.HAVINGNEW is shared with other tests, so it is set only around the push broadcast.
 */
package com.jaldevex.shimujiajumenh.home;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.jaldevex.shimujiajumenh.AppTestBase;
import com.jaldevex.shimujiajumenh.R;
import com.jaldevex.shimujiajumenh.WiseSiteApplication;
import com.jaldevex.shimujiajumenh.main.IndexerActivity;
import com.jaldevex.shimujiajumenh.main.MainIndexActivity;
import com.jaldevex.shimujiajumenh.more.FeedbackActivity;
import com.jaldevex.shimujiajumenh.protocol.result.ModelResult;
import com.jaldevex.shimujiajumenh.push.PushService;
import com.jaldevex.shimujiajumenh.view.ecommerce.*;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import portal.server.PortalServer;

public class TabLayoutTest extends AppTestBase {

	@Test
	public void tabLayoutWaitsForModelThenSwitchesOnBroadcasts() throws Exception {
		// theme 0 with four tabs: the model result is null
		JSONObject seed = new JSONObject(new String(PortalServer.class.getResourceAsStream("/seed.json").readAllBytes(), StandardCharsets.UTF_8));
		// remove(4) drops the fifth tab entry, leaving four tabs; put returns the same object, so
		// the chain edits the seed in place.
		seed.put("theme", "0").getJSONArray("tabs").remove(4);
		// The base class's server is stopped first so the replacement can take the same default
		// port.
		server.stop();
		server = PortalServer.start(PortalServer.DEFAULT_PORT, new ByteArrayInputStream(seed.toString().getBytes(StandardCharsets.UTF_8)));
		MainIndexActivity m = Robolectric.buildActivity(MainIndexActivity.class).setup().get();
		await("tab layout", () -> m.findViewById(R.id.tab_container) != null);
		// The half-second settle gives the layout time to look for a model, so the null current
		// activity that follows shows nothing was embedded without one.
		settle(500);
		assertNull(m.getLocalActivityManager().getCurrentActivity());

		JSONArray tabs = new JSONArray();
		for (String t : "首页 产品 周边 商家 更多".split(" "))
			tabs.put(new JSONObject().put("id", String.valueOf(tabs.length() + 1)).put("title", t));
		// Only this direct assignment, with no server reply, fills the tab titles and embeds
		// IndexerActivity as the first page.
		WiseSiteApplication.getContext().setModelResult(new ModelResult(tabs));
		StringBuilder titles = new StringBuilder();
		for (int t : new int[] { R.id.tab_home, R.id.tab_catalog, R.id.tab_lbs, R.id.tab_shop, R.id.tab_more })
			titles.append(((TextView) m.findViewById(t)).getText()).append(' ');
		assertEquals("首页 产品 周边 商家 更多 ", titles.toString());
		assertTrue(m.getLocalActivityManager().getCurrentActivity() instanceof IndexerActivity);

		TextView more = m.findViewById(R.id.tab_more);
		// The flag is raised just for the broadcast and cleared again before the assertion.
		PushService.HAVINGNEW = true;
		m.sendBroadcast(new Intent("push.news.action"));
		settle(50);
		PushService.HAVINGNEW = false;
		// Index 1 of getCompoundDrawables is the top drawable, the more tab's icon.
		assertEquals(R.drawable.more_icon_normal_n, shadowOf(more.getCompoundDrawables()[1]).getCreatedFromResId());

		// actions and screens are parallel arrays: broadcast i must leave an instance of
		// screens[i] embedded, e.g. "sw.hot" at index 4 must show UnionActivity.
		String[] actions = { "sw.product", "sw.sale", "sw.shop", "sw.more", "sw.hot", "sw.about", "sw.feedback" };
		Class<?>[] screens = { CatalogActivity.class, LbsActivity.class, ShopActivity.class, MoreActivity.class,
				UnionActivity.class, AboutActivity.class, FeedbackActivity.class };
		for (int i = 0; i < actions.length; i++) {
			m.sendBroadcast(new Intent(actions[i]));
			settle(50);
			Activity shown = m.getLocalActivityManager().getCurrentActivity();
			assertTrue(actions[i], screens[i].isInstance(shown));
		}
		// The more tab keeps the selected text colour after the later switches to the hot, about
		// and feedback screens.
		assertEquals(m.getResources().getColor(R.color.tab_selected_text), more.getCurrentTextColor());
		View bar = m.findViewById(R.id.tab_container);
		m.sendBroadcast(new Intent("hide.tabs"));
		settle(50);
		assertEquals(View.GONE, bar.getVisibility());
		m.sendBroadcast(new Intent("show.tabs"));
		settle(50);
		assertEquals(View.VISIBLE, bar.getVisibility());

		// a Back press asks before the app exits
		m.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		m.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertFalse(m.isFinishing() || m.getLocalActivityManager().getCurrentActivity().isFinishing());
	}
}
