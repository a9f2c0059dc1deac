/*
 * Tests the product-option chooser both end to end against the in-process portal and row by row on
 * a bare activity. The end-to-end tests open a product detail, launch the chooser from it, and
 * pick options by clicking the buttons that `button` finds. They read the selection back from the
 * chooser's result intent and from the server's cart. `pressed` and `button` depend on how the
 * chooser lays out its rows. Every test starts and ends with an empty static tag list, because the
 * chooser rows share that list.
 */
package com.jaldevex.shimujiajumenh.product;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaldevex.shimujiajumenh.AppTestBase;
import com.jaldevex.shimujiajumenh.R;
import com.jaldevex.shimujiajumenh.object.SupplyDetailOptionObject;
import com.jaldevex.shimujiajumenh.object.SupplyDetailOptionsItemObject;
import com.jaldevex.shimujiajumenh.view.ecommerce.*;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class OptionsTest extends AppTestBase {

	/** The pending-tag list is static: Android empties it when a chooser is destroyed, Robolectric keeps it across tests. */
	@Before
	@After
	public void clearTags() {
		SupplyDetailOptionObject.tagArrayList.clear();
	}

	/**
	 * True only when the background was inflated from the pressed drawable, using the resource id
	 * Robolectric recorded; a background set any other way never counts as pressed.
	 */
	static boolean pressed(View b) {
		return shadowOf(b.getBackground()).getCreatedFromResId() == R.drawable.supplydetail_optionitem_press;
	}

	/**
	 * The helper assumes the layout alternates one title view and one group of item buttons per
	 * attribute, so row 0's buttons sit in child 1 and row 1's in child 3; for example, (row 1, i
	 * 1) is the second button of child 3.
	 */
	static View button(ViewGroup options, int row, int i) {
		return ((ViewGroup) options.getChildAt(row * 2 + 1)).getChildAt(i);
	}

	@Test
	public void options() throws Exception {
		DetailTest.login(server.portal());
		ECSupplyDetailsActivity d = DetailTest.open(1001);
		d.findViewById(R.id.supplydetail_btn_chooseoptions).performClick();
		// The request is kept so the chooser's result can be delivered back against it further
		// down.
		Intent request = shadowOf(d).peekNextStartedActivity();
		SupplyDetailChooseActivity c = follow(d, SupplyDetailChooseActivity.class);
		ViewGroup options = (ViewGroup) c.findViewById(R.id.supplydetail_options_layout);
		// Attributes arrive asynchronously; two attributes give four children, a title and a
		// button group for each.
		await("attributes", () -> options.getChildCount() == 4);
		assertEquals("[颜色, 米白, 浅灰, 墨绿, 尺寸, 2.1米, 2.4米]", texts(options).toString());
		// With nothing chosen, add-to-cart only shows the generic prompt to choose attributes.
		c.findViewById(R.id.buy_addcart).performClick();
		assertEquals("请选择您喜欢的属性", ShadowToast.getTextOfLatestToast());
		button(options, 0, 0).performClick();
		button(options, 0, 1).performClick();
		// Each row allows a single choice, so clicking the second colour releases the first.
		assertFalse(pressed(button(options, 0, 0)));
		assertTrue(pressed(button(options, 0, 1)));
		// Once the colour is chosen, the prompt names the one attribute still missing, the size.
		c.findViewById(R.id.buy_addcart).performClick();
		assertEquals("请选择您喜欢的尺寸", ShadowToast.getTextOfLatestToast());
		button(options, 1, 1).performClick();
		c.findViewById(R.id.supplydetail_btn_close).performClick();
		assertTrue(c.isFinishing());
		assertEquals(100, shadowOf(c).getResultCode());
		Intent result = shadowOf(c).getResultIntent();
		// The JSON maps each tag id to the ids of its chosen items, one per row here.
		assertTrue(result.getBooleanExtra("ishaschoice", false));
		assertEquals("50", result.getStringExtra("fee"));
		assertEquals("{\"1\":[\"12\"],\"2\":[\"22\"]}", result.getStringExtra("attrAllJson"));
		// back on the detail, add to cart goes straight to the server with the choice
		shadowOf(d).receiveResult(request, 100, result);
		d.findViewById(R.id.buy_addcart).performClick();
		await("added", () -> "加入购物车成功".equals(ShadowToast.getTextOfLatestToast()));
		// The cart row is read straight from the server, which turns the chosen ids into
		// "name:item" pairs joined by spaces.
		JSONObject row = new JSONArray(server.portal().call("ShopCarList", new JSONObject().put("userid", 1001))).getJSONObject(0);
		assertEquals("1001 颜色:浅灰 尺寸:2.4米", row.getString("goodsid") + " " + row.getString("goodsattr"));
		// Back returns the (empty) selection too
		d.findViewById(R.id.supplydetail_btn_chooseoptions).performClick();
		SupplyDetailChooseActivity c2 = follow(d, SupplyDetailChooseActivity.class);
		// A fresh chooser closed with Back and no pick still answers 100, so the caller always
		// gets a result.
		c2.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(100, shadowOf(c2).getResultCode());
		assertFalse(shadowOf(c2).getResultIntent().getBooleanExtra("ishaschoice", true));
		assertEquals("{}", shadowOf(c2).getResultIntent().getStringExtra("attrAllJson"));
	}

	@Test
	public void selectionAndPendingRule() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		LinearLayout layout = new LinearLayout(a);
		List<String> seen = new ArrayList<String>();
		// Two rows share one layout, with tag ids "1" and "2"; every click reports "tagId=itemId"
		// followed by the names of attributes still unchosen.
		for (String tag : new String[] { "颜色", "尺寸" }) {
			SupplyDetailOptionObject o = new SupplyDetailOptionObject(a);
			o.setViewLayout(layout);
			o.initTag(tag, tag.equals("颜色") ? "1" : "2");
			// org.json's lenient parser accepts these unquoted keys and single-quoted values.
			o.initTagItems(new JSONArray("[{id:'a',name:'A'},{id:'b',name:'B'}]"));
			o.addObserver((item, pending) -> seen.add(((SupplyDetailOptionsItemObject) item).getTagId() + "="
					+ ((SupplyDetailOptionsItemObject) item).getId() + pending));
		}
		// Size is picked while colour is still empty, so both size clicks report [颜色]; the later
		// colour clicks report [] because size is already set.
		button(layout, 1, 0).performClick();
		button(layout, 1, 1).performClick(); // another pick in the same row replaces the first
		assertTrue(pressed(button(layout, 1, 1)) && !pressed(button(layout, 1, 0)));
		button(layout, 0, 0).performClick();
		button(layout, 0, 1).performClick();
		assertEquals("[2=a[颜色], 2=b[颜色], 1=a[], 1=b[]]", seen.toString());
	}

	@Test
	public void aProductWithoutAttributesGoesToTheCart() throws Exception {
		DetailTest.login(server.portal());
		ECSupplyDetailsActivity d = DetailTest.open(1006);
		d.findViewById(R.id.buy_addcart).performClick();
		// Even with no attributes, add-to-cart on the detail goes through the chooser.
		SupplyDetailChooseActivity c = follow(d, SupplyDetailChooseActivity.class);
		// Waits until the latest dialog, shown while attributes load, is dismissed; this assumes a
		// dialog was shown, otherwise the call fails with a null.
		await("attributes", () -> !ShadowDialog.getLatestDialog().isShowing());
		c.findViewById(R.id.buy_addcart).performClick();
		// With no rows to fill, the chooser's add-to-cart adds at once and finishes.
		await("added", c::isFinishing);
		assertEquals("加入购物车成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void optionNamesAre13sp() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		LinearLayout layout = new LinearLayout(a);
		SupplyDetailOptionObject o = new SupplyDetailOptionObject(a);
		o.setViewLayout(layout);
		o.initTag("颜色", "1");
		// At xhdpi the density is 2, so 13sp at font scale 1 gives 13 × 2 = 26 pixels.
		assertEquals(26f, ((TextView) layout.getChildAt(0)).getTextSize(), 0.01f);
	}
}
