/*
 * Covers logging in and the shopping cart. This includes login errors and the cached user, and
 * adding products to the cart from the detail screen and from the option chooser. It also covers
 * cart deletion, the checkout rule that sums units and price and keeps one fee per shop, and the
 * order created from the cart. cart() seeds three rows on the server through AddShopCar before
 * opening the cart, so tests start from a known list and refer to rows by index.
 */
package com.jaldevex.shimujiajumenh.buy;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.jaldevex.shimujiajumenh.R;
import com.jaldevex.shimujiajumenh.object.FeeObject;
import com.jaldevex.shimujiajumenh.protocol.result.LoginResult;
import com.jaldevex.shimujiajumenh.utils.DataCache;
import com.jaldevex.shimujiajumenh.view.ecommerce.*;

import org.json.JSONArray;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class LoginCartTest extends BuyBase {

	@Test
	public void loginRefusesEmptyAndWrongThenKeepsTheUser() {
		// An empty password is refused on the client with a prompt; a wrong one is refused by the
		// server, and no user is cached.
		LoginActivity a = login("test", "");
		assertEquals("请输入用户名和密码", toast());
		a = login("test", "654321");
		assertEquals("用户名或密码错误", toast());
		assertFalse(a.isFinishing());
		assertNull(DataCache.getInstance().get("isLogined"));
		a = login("test", "123456");
		// Only the correct password closes the screen and stores the LoginResult under isLogined.
		assertTrue(a.isFinishing());
		LoginResult lr = (LoginResult) DataCache.getInstance().get("isLogined");
		assertEquals(1001, lr.id);
		assertEquals("test", lr.userName);
	}

	@Test
	public void addToCartFromDetailAfterOptionsAndFromChooser() throws Exception {
		login();
		// intent.id selects product 1002; the wait is for its title to appear once it has loaded.
		ECSupplyDetailsActivity d = open(ECSupplyDetailsActivity.class, new Intent().putExtra("intent.id", 1002));
		await("product", () -> find(d.getWindow().getDecorView(), "头层牛皮转角沙发") != null);
		d.findViewById(R.id.buy_addcart).performClick();
		// The chooser is opened for result, and its options come back through receiveResult with
		// its result intent, which the detail screen needs to add the right attributes.
		Intent req = shadowOf(d).peekNextStartedActivityForResult().intent;
		SupplyDetailChooseActivity c = follow(d, SupplyDetailChooseActivity.class);
		await("options", () -> find(c.getWindow().getDecorView(), "右转角") != null);
		click(c, "黑色", "右转角");
		c.findViewById(R.id.supplydetail_btn_close).performClick();
		shadowOf(d).receiveResult(req, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
		((EditText) d.findViewById(R.id.count_edt)).setText("0");
		// A count of 0 is refused with the add-failure toast; two taps on the add button then
		// bring the count to 2, as the cart check below confirms.
		d.findViewById(R.id.buy_addcart).performClick();
		await("refused", () -> "加入购物车失败，请稍后重试".equals(toast()));
		d.findViewById(R.id.count_add_btn).performClick();
		d.findViewById(R.id.count_add_btn).performClick();
		d.findViewById(R.id.buy_addcart).performClick();
		await("added", () -> "加入购物车成功".equals(toast()));

		d.findViewById(R.id.supplydetail_btn_chooseoptions).performClick();
		SupplyDetailChooseActivity c2 = follow(d, SupplyDetailChooseActivity.class);
		await("options", () -> find(c2.getWindow().getDecorView(), "左转角") != null);
		click(c2, "棕色", "左转角");
		// Adding from the chooser itself closes it and sends the options picked there.
		c2.findViewById(R.id.buy_addcart).performClick();
		await("added from chooser", c2::isFinishing);
		assertEquals("加入购物车成功", toast());
		// The server's cart now holds both rows in insertion order, each with its attributes
		// joined as name:value pairs separated by a space.
		JSONArray cart = new JSONArray(call("ShopCarList", "{userid:1001}"));
		assertEquals(2, cart.length());
		assertEquals("颜色:黑色 方向:右转角", cart.getJSONObject(0).getString("goodsattr"));
		assertEquals("2", cart.getJSONObject(0).getString("goodsnumber"));
		assertEquals("颜色:棕色 方向:左转角", cart.getJSONObject(1).getString("goodsattr"));
	}

	/** Rows 1001 (shop 1, 3280, fee 50) x1, 1004 (shop 1, 4680, fee 60) x2, 1003 (shop 2, 1580, fee 30) x1. */
	CartActivity cart() throws Exception {
		login();
		call("AddShopCar", "{userid:1001,goodsid:1001,goodsnumber:1}");
		call("AddShopCar", "{userid:1001,goodsid:1004,goodsnumber:2}");
		call("AddShopCar", "{userid:1001,goodsid:1003,goodsnumber:1}");
		CartActivity c = open(CartActivity.class, null);
		rows(c, R.id.listview, 3);
		return c;
	}

	/**
	 * Sets the row's checkbox directly; the cart's checked-change handling is expected to update
	 * the totals.
	 */
	static void check(CartActivity c, int row, boolean on) {
		((CheckBox) ((ListView) c.findViewById(R.id.listview)).getChildAt(row).findViewById(R.id.check)).setChecked(on);
	}

	@Test
	public void cartListsRowsDeletesOnLongPressAndWantsASelection() throws Exception {
		CartActivity c = cart();
		ListView lv = (ListView) c.findViewById(R.id.listview);
		assertTrue(texts(lv.getChildAt(2)).containsAll(List.of("白橡木实木茶几", "林氏实木家具馆", "1580", "1")));
		// With nothing checked, the checkout button only shows a prompt.
		c.findViewById(R.id.cart_ok).performClick();
		assertEquals("请选择要结算的商品", toast());
		View row = lv.getChildAt(0);
		// A long press shows the row's delete button; the row view is kept because the list
		// reloads after the delete.
		longPress(lv, 0);
		assertEquals(View.VISIBLE, row.findViewById(R.id.cart_del_item).getVisibility());
		row.findViewById(R.id.cart_del_item).performClick();
		rows(c, R.id.listview, 2);
		assertEquals("删除成功", toast());
		// The second seeded row moves up to index 0, and the server's cart shrinks to 2.
		assertEquals("新中式胡桃木双人床", texts(lv.getChildAt(0)).get(0));
		assertEquals(2, new JSONArray(call("ShopCarList", "{userid:1001}")).length());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void totalsRuleSumsUnitsAndPriceWithOneFeePerShop() throws Exception {
		CartActivity c = cart();
		check(c, 0, true);
		check(c, 1, true);
		check(c, 2, true);
		// With all three rows checked, units are 1 + 2 + 1 = 4 and the price is 3280 + 2 × 4680 +
		// 1580 = 14220.
		assertEquals("结算(4)", text(c, R.id.cart_ok));
		assertEquals("14220.0", text(c, R.id.cart_total_price));
		// Unchecking row 2 leaves 3 units and 3280 + 9360 = 12640.
		check(c, 2, false);
		assertEquals("结算(3)", text(c, R.id.cart_ok));
		assertEquals("12640.0", text(c, R.id.cart_total_price));
		c.findViewById(R.id.cart_ok).performClick();
		Intent next = shadowOf(c).getNextStartedActivity();
		ArrayList<FeeObject> fees = (ArrayList<FeeObject>) next.getSerializableExtra("fee");
		assertEquals(1, fees.size());
		// Rows 0 and 1 are both shop 1, so one fee entry is sent, and it is 50, the first checked
		// row's fee, not 60 or their sum.
		assertEquals("1", fees.get(0).getShopId());
		assertEquals("50", fees.get(0).getFee());
		assertEquals("12640.0", next.getStringExtra("countprice"));
		// a deleted checked row leaves the totals; rows kept over the reload uncheck as before
		ListView lv = (ListView) c.findViewById(R.id.listview);
		// Deleting the checked row 1 (the 4680 × 2 row) leaves only row 0 counted: 1 unit, 3280.
		longPress(lv, 1);
		lv.getChildAt(1).findViewById(R.id.cart_del_item).performClick();
		rows(c, R.id.listview, 2);
		assertEquals("结算(1)", text(c, R.id.cart_ok));
		assertEquals("3280.0", text(c, R.id.cart_total_price));
		// Row 1 is now the 1580 row of shop 2; checking it alone gives 1 unit, 1580, and a fee
		// entry for shop 2.
		check(c, 0, false);
		check(c, 1, true);
		assertEquals("结算(1)", text(c, R.id.cart_ok));
		assertEquals("1580.0", text(c, R.id.cart_total_price));
		c.findViewById(R.id.cart_ok).performClick();
		next = shadowOf(c).getNextStartedActivity();
		assertEquals(1, ((ArrayList<?>) next.getSerializableExtra("orders")).size());
		assertEquals("2", ((ArrayList<FeeObject>) next.getSerializableExtra("fee")).get(0).getShopId());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void deletingAnUncheckedRowKeepsTheTotalsAndAShopKeepsItsFeeWhileChosen() throws Exception {
		CartActivity c = cart();
		check(c, 0, true);
		check(c, 1, true);
		ListView lv = (ListView) c.findViewById(R.id.listview);
		longPress(lv, 2);
		lv.getChildAt(2).findViewById(R.id.cart_del_item).performClick();
		rows(c, R.id.listview, 2);
		// The deleted row 2 was unchecked, so the totals stay at 3 units and 12640.
		assertEquals("结算(3)", text(c, R.id.cart_ok));
		assertEquals("12640.0", text(c, R.id.cart_total_price));
		// Unchecking row 0 still leaves row 1 of shop 1 checked, so shop 1 keeps one fee entry.
		check(c, 0, false);
		c.findViewById(R.id.cart_ok).performClick();
		ArrayList<FeeObject> fees = (ArrayList<FeeObject>) shadowOf(c).getNextStartedActivity().getSerializableExtra("fee");
		assertEquals(1, fees.size());
		assertEquals("1", fees.get(0).getShopId());
	}

	@Test
	public void orderFromCartSumsFeesUsesTheAddressAndEmptiesTheCart() throws Exception {
		CartActivity c = cart();
		check(c, 0, true);
		check(c, 2, true);
		c.findViewById(R.id.cart_ok).performClick();
		CreateOrderListActivity o = follow(c, CreateOrderListActivity.class);
		// Rows 0 and 2 belong to shops 1 and 2: fees are 50 + 30 = 80, and the total is 3280 +
		// 1580 + 80 = 4940.
		assertEquals("80.0", text(o, R.id.tv_price_fee));
		assertEquals("4940.0", text(o, R.id.tv_price_counts));
		assertEquals(View.VISIBLE, o.findViewById(R.id.layout_add_noaddress).getVisibility());
		// No address is shown until one is chosen from the list.
		chooseAddress(o);
		assertEquals(View.VISIBLE, o.findViewById(R.id.layout_add_hasaddress).getVisibility());
		assertEquals("张晓明", text(o, R.id.tv_username));
		assertEquals("广东省深圳市南山区", text(o, R.id.tv_address));
		o.findViewById(R.id.btn_buy).performClick();
		// Confirming the order opens My Orders with one order per shop: 3280 + 50 = 3330 and 1580
		// + 30 = 1610.
		answer(AlertDialog.BUTTON_POSITIVE);
		MyOrdersActivity m = follow(o, MyOrdersActivity.class);
		ListView lv = rows(m, R.id.orders_list, 2);
		assertTrue(texts(lv).containsAll(List.of("十木家居旗舰店", "林氏实木家具馆", "合计：￥3330", "合计：￥1610")));
		// Only the ordered rows leave the cart; the unchecked 4680 row stays.
		JSONArray cart = new JSONArray(call("ShopCarList", "{userid:1001}"));
		assertEquals(1, cart.length());
		assertEquals("新中式胡桃木双人床", cart.getJSONObject(0).getString("goodsname"));
	}

	@Test
	public void feeSumRuleAddsEveryShopFeeToTheGoods() {
		ArrayList<FeeObject> fees = new ArrayList<FeeObject>();
		// Fees are strings and may be fractional: 5 + 7.5 = 12.5, which is added to the price
		// string 100 to give 112.5.
		for (String f : new String[] { "5", "7.5" }) {
			FeeObject o = new FeeObject();
			o.setFee(f);
			fees.add(o);
		}
		Intent i = new Intent().putExtra("fee", fees).putExtra("countprice", "100").putExtra("orders", new ArrayList<>());
		CreateOrderListActivity o = open(CreateOrderListActivity.class, i);
		assertEquals("12.5", text(o, R.id.tv_price_fee));
		assertEquals("112.5", text(o, R.id.tv_price_counts));
		// An empty fee list gives a 0.0 fee and leaves the total at the price, shown with a
		// decimal as 100.0.
		o = open(CreateOrderListActivity.class, i.putExtra("fee", new ArrayList<FeeObject>()));
		assertEquals("0.0", text(o, R.id.tv_price_fee));
		assertEquals("100.0", text(o, R.id.tv_price_counts));
	}
}
