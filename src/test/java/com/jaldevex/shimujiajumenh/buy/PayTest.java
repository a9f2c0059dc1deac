/*
 * Tests buying one product straight away and paying for orders. It checks the order screen's
 * goods, fee and total, and that an address is required. It then follows the payment screen's
 * Alipay and cash-on-delivery paths, both from a new order and from an existing order's detail.
 * buyNow walks the detail, chooser and order screens, and payWay adds the address and
 * confirmation. order() and lastOrder() create and read orders on the server for user 1001, so
 * tests can compare the screens with the stored status and totals.
 */
package com.jaldevex.shimujiajumenh.buy;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.jaldevex.shimujiajumenh.R;
import com.jaldevex.shimujiajumenh.view.ecommerce.*;

import org.json.JSONObject;
import org.junit.Test;

import java.util.List;

public class PayTest extends BuyBase {

	/** Product detail → options → buy now (from the detail after closing the chooser, or from the chooser). */
	static CreateOrder buyNow(int id, boolean fromDetail, String... options) {
		// Waits until the last option given is on screen, then clicks the options in order.
		login();
		ECSupplyDetailsActivity d = open(ECSupplyDetailsActivity.class, new Intent().putExtra("intent.id", id));
		await("product", () -> !text(d, R.id.supply_details_title).isEmpty());
		d.findViewById(R.id.buy_buy).performClick();
		Intent req = shadowOf(d).peekNextStartedActivityForResult().intent;
		SupplyDetailChooseActivity c = follow(d, SupplyDetailChooseActivity.class);
		await("options", () -> find(c.getWindow().getDecorView(), options[options.length - 1]) != null);
		click(c, options);
		// From the chooser, buy now goes straight to the order screen; otherwise the chooser is
		// closed, its options are returned to the detail screen, and buy is pressed there.
		if (!fromDetail) {
			c.findViewById(R.id.buy_buy).performClick();
			return follow(c, CreateOrder.class);
		}
		c.findViewById(R.id.supplydetail_btn_close).performClick();
		shadowOf(d).receiveResult(req, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
		d.findViewById(R.id.buy_buy).performClick();
		return follow(d, CreateOrder.class);
	}

	static PayWayActivity payWay(int id, boolean fromDetail, String... options) {
		CreateOrder o = buyNow(id, fromDetail, options);
		chooseAddress(o);
		o.findViewById(R.id.btn_buy).performClick();
		return follow(o, PayWayActivity.class);
	}

	JSONObject lastOrder() {
		List<JSONObject> all = server.portal().getOrders(1001);
		// Takes the last entry of the server's order list for user 1001, which the tests treat as
		// the order just made.
		return all.get(all.size() - 1);
	}

	/** An order of shop 2 for user 1001 made on the server. */
	void order(int status, String goods) throws Exception {
		// goods is spliced in as raw JSON text; the tests use statuses 1 and 3, which the screens
		// show as awaiting payment and cash on delivery.
		call("AddOrder", "{order:[{userid:'1001',shopid:'2',consignee:'张三',orderstatus:" + status + ",goods:[" + goods + "]}]}");
	}

	@Test
	public void buyNowShowsGoodsFeeTotalAndWantsAnAddress() {
		CreateOrder o = buyNow(1002, false, "黑色", "右转角");
		ListView lv = rows(o, R.id.lv_createorder, 1);
		assertTrue(texts(lv).containsAll(List.of("头层牛皮转角沙发", "8999", "1")));
		// The total 9079.0 is the 8999 price plus the 80 fee; the fee is shown as received,
		// without a decimal.
		assertEquals("80", text(o, R.id.tv_price_fee));
		assertEquals("9079.0", text(o, R.id.tv_price_counts));
		o.findViewById(R.id.btn_buy).performClick();
		// Without an address, the order screen refuses with a prompt and starts nothing.
		assertEquals("请选择收货地址", toast());
		assertNull(shadowOf(o).getNextStartedActivity());
		chooseAddress(o);
		assertEquals("张晓明", text(o, R.id.tv_username));
		o.findViewById(R.id.btn_buy).performClick();
		PayWayActivity p = follow(o, PayWayActivity.class);
		// The type extra tells the payment screen that it pays a new purchase.
		assertEquals("buy", p.getIntent().getStringExtra("type"));
	}

	@Test
	public void payWayOffersAlipayOnlyWithAnAccountCashDialsAndUnpaidAlipayStaysOpen() throws Exception {
		PayWayActivity p = payWay(1007, true, "1.5米");
		p.findViewById(R.id.pay_cash).performClick();
		// Cash on delivery asks for confirmation, then dials the shop's number.
		answer(AlertDialog.BUTTON_POSITIVE);
		// The Alipay button stays invisible here, while the second order below waits for it to
		// become visible, so its visibility follows an account check.
		assertEquals(View.INVISIBLE, p.findViewById(R.id.pay_ali).getVisibility());
		Intent dial = shadowOf(p).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:020-38881234", dial.getDataString());
		JSONObject order = lastOrder();
		// Cash on delivery sets the stored order to status 3 with pay_way cash, and the order
		// keeps the chosen option as its first attribute.
		assertEquals(3, order.getInt("orderstatus"));
		assertEquals("cash", order.getString("pay_way"));
		assertEquals("2449", order.getString("total"));
		assertEquals("尺寸", order.getJSONArray("goods").getJSONObject(0).getJSONArray("attrs").getJSONObject(0).getString("name"));

		PayWayActivity q = payWay(1001, false, "浅灰", "2.1米");
		await("account", () -> q.findViewById(R.id.pay_ali).getVisibility() == View.VISIBLE);
		q.findViewById(R.id.pay_ali).performClick();
		// The Alipay attempt ends with the unfinished-payment toast, so the order stays at status
		// 1 and no screen is started.
		await("unpaid", () -> "支付未完成".equals(toast()));
		order = lastOrder();
		assertEquals("北欧布艺三人沙发", order.getJSONArray("goods").getJSONObject(0).getString("goodsname"));
		assertEquals(1, order.getInt("orderstatus"));
		assertNull(shadowOf(q).getNextStartedActivity());
	}

	/** An open order paid from its detail: Alipay leaves it unpaid, cash on delivery updates it. */
	@Test
	public void openOrderPaidFromItsDetail() throws Exception {
		login();
		// A status 1 order for two units of product 1005 with one option.
		order(1, "{goodsid:1005,counts:'2',attrs:{'8':['82']}}");
		String id = lastOrder().getString("orderid");
		MyOrdersActivity m = open(MyOrdersActivity.class, null);
		ListView lv = rows(m, R.id.orders_list, 1);
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		OrderDetailActivity d = follow(m, OrderDetailActivity.class);
		// The detail's pay button opens the payment screen for this order.
		d.findViewById(R.id.pay).performClick();
		PayWayActivity p = follow(d, PayWayActivity.class);
		await("account", () -> p.findViewById(R.id.pay_ali).getVisibility() == View.VISIBLE);
		p.findViewById(R.id.pay_ali).performClick();
		await("unpaid", () -> "支付未完成".equals(toast()));
		assertEquals(1, lastOrder().getInt("orderstatus"));
		// After the unpaid Alipay attempt, cash on delivery updates the same order to status 3 and
		// moves on to My Orders.
		p.findViewById(R.id.pay_cash).performClick();
		await("cash", () -> shadowOf(p).peekNextStartedActivity() != null);
		follow(p, MyOrdersActivity.class);
		assertEquals(id, lastOrder().getString("orderid"));
		assertEquals(3, lastOrder().getInt("orderstatus"));
	}

	@Test
	public void myOrdersAndDetailShowStatusTotalGoodsAndPayOnlyWhenOpenAndNotCash() throws Exception {
		login();
		order(1, "{goodsid:1005,counts:'2',attrs:{'8':['82']}}");
		order(3, "{goodsid:1003,counts:'1'}");
		MyOrdersActivity m = open(MyOrdersActivity.class, null);
		ListView lv = rows(m, R.id.orders_list, 2);
		// The status 3 order, made later, is listed first; its 1610 total and the 1418 total for
		// the 2 × 699 = 1398 goods come from the server.
		assertEquals(List.of("林氏实木家具馆", "货到付款", "合计：￥1610", "林氏实木家具馆", "待付款", "合计：￥1418"), texts(lv));
		lv.performItemClick(lv.getChildAt(1), 1, 0);
		OrderDetailActivity d = follow(m, OrderDetailActivity.class);
		assertEquals("待付款", text(d, R.id.order_status));
		assertEquals("1418", text(d, R.id.order_total));
		ListView goods = rows(d, R.id.listview, 1);
		assertTrue(texts(goods).containsAll(List.of("实木床头柜", "699", "2", "1398", "颜色:胡桃色")));
		// Pay is shown only for the status 1 order; the cash-on-delivery order hides it.
		assertEquals(View.VISIBLE, d.findViewById(R.id.pay).getVisibility());
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		d = follow(m, OrderDetailActivity.class);
		assertEquals("货到付款", text(d, R.id.order_status));
		assertEquals(View.GONE, d.findViewById(R.id.pay).getVisibility());
		// The completed tab lists the seed data's completed order.
		m.findViewById(R.id.orders_completed).performClick();
		lv = rows(m, R.id.orders_list, 1);
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		d = follow(m, OrderDetailActivity.class);
		assertEquals("已完成", text(d, R.id.order_status));
		assertEquals("719", text(d, R.id.order_total));
		assertEquals(View.GONE, d.findViewById(R.id.pay).getVisibility());
	}
}
