/*
 * Tests the product detail screen: its fields, the picture flow, the quantity buttons, the
 * favourite that needs a login, the title menu, video playback, comments, sharing to QQ weibo, a
 * product that is not found, and an empty quantity. open loads the home data through
 * CatalogTest.home, opens the detail by "intent.id" and waits until the comment count and company
 * name arrive from the server. login stores the server's login answer in DataCache under
 * "isLogined", as the login screen would. menu clicks the title bar's more button and returns the
 * popup's list.
 */
package com.jaldevex.shimujiajumenh.product;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jaldevex.shimujiajumenh.AppTestBase;
import com.jaldevex.shimujiajumenh.R;
import com.jaldevex.shimujiajumenh.detail.DetailShareActivity;
import com.jaldevex.shimujiajumenh.protocol.result.LoginResult;
import com.jaldevex.shimujiajumenh.utils.DataCache;
import com.jaldevex.shimujiajumenh.utils.ImageLoader;
import com.jaldevex.shimujiajumenh.view.ecommerce.*;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.taptwo.android.widget.ViewFlow;

import portal.server.Portal;
import portal.server.PortalServer.Weibo;

public class DetailTest extends AppTestBase {

	static String text(Activity a, int id) {
		// The cast also covers buttons and EditText fields, which are TextView subclasses.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The home data loaded, then a product's detail opened by "intent.id". */
	static ECSupplyDetailsActivity open(int id) {
		CatalogTest.home();
		ECSupplyDetailsActivity d = Robolectric.buildActivity(ECSupplyDetailsActivity.class, new Intent().putExtra("intent.id", id)).setup().get();
		// Both fields are empty until the server's answer is shown, so the wait needs both to be
		// non-empty.
		await("detail", () -> text(d, R.id.supply_details_comment).length() > 0 && text(d, R.id.company_txt).length() > 0);
		return d;
	}

	/** Logged in as the login screen leaves it (login is tested elsewhere). */
	static void login(Portal p) throws Exception {
		DataCache.getInstance().put("isLogined", new LoginResult(new JSONObject(
				p.call("login", new JSONObject().put("userName", "test").put("password", "123456")))));
	}

	static ListView menu(Activity d) {
		d.findViewById(R.id.title_more).performClick();
		// The popup is found as the application's latest popup window, and it must already be
		// showing.
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		return (ListView) pop.getContentView().findViewById(R.id.basetitle_bar_listview);
	}

	@Test
	public void detail() throws Exception {
		ECSupplyDetailsActivity d = open(1001);
		assertEquals("北欧布艺三人沙发", text(d, R.id.supply_details_title));
		assertEquals("3280", text(d, R.id.supply_details_price));
		assertEquals("十木家居旗舰店", text(d, R.id.company_txt));
		assertEquals("0755-86601823", text(d, R.id.phone_txt));
		ViewFlow flow = (ViewFlow) d.findViewById(R.id.view_flow);
		flow.snapToNextScreen();
		flow.snapToNextScreen();
		// Two snaps still leave position 1, so with two pictures the flow stops at the last one.
		assertEquals(1, flow.getSelectedItemPosition()); // two pictures
		d.findViewById(R.id.count_add_btn).performClick();
		// The quantity starts at 1: one add gives 2, and three decreases stop at 0 rather than
		// going negative.
		assertEquals("2", text(d, R.id.count_edt));
		for (int i = 0; i < 3; i++) {
			d.findViewById(R.id.count_decrease_btn).performClick();
		}
		assertEquals("0", text(d, R.id.count_edt));
		// favourite: log in first
		assertEquals("2", text(d, R.id.supply_details_favorite));
		// While logged out, the favourite click only opens LoginActivity; after logging in, a
		// second click raises the count from 2 to 3.
		d.findViewById(R.id.supply_details_favorite_lab).performClick();
		LoginActivity login = follow(d, LoginActivity.class);
		((EditText) login.findViewById(R.id.login_username)).setText("test");
		((EditText) login.findViewById(R.id.login_password)).setText("123456");
		login.findViewById(R.id.login_btn).performClick();
		await("login", login::isFinishing);
		d.findViewById(R.id.supply_details_favorite_lab).performClick();
		await("favourite", () -> text(d, R.id.supply_details_favorite).equals("3"));
		// the menu
		ListView menu = menu(d);
		shadowOf(menu).populateItems();
		assertEquals("[首页, 购物车, 订单, 分享, 电话]", texts(menu).toString());
		String[] screens = { "main.MainIndexActivity", "view.ecommerce.CartActivity", "view.ecommerce.MyOrdersActivity", "detail.DetailShareActivity" };
		// Items 0 to 3 must start the class named in screens; item 4, the phone entry, must start
		// an intent with tel data. In each assertion the case that is not checked compares null
		// with null.
		for (int i = 0; i < 5; i++) {
			menu.performItemClick(menu.getChildAt(i), i, i);
			Intent next = shadowOf(d).getNextStartedActivity();
			assertEquals(i < 4 ? "com.jaldevex.shimujiajumenh." + screens[i] : null, i < 4 ? next.getComponent().getClassName() : null);
			assertEquals(i < 4 ? null : "tel:0755-86601823", i < 4 ? null : next.getDataString());
		}
		// a video product
		ECSupplyDetailsActivity v = open(1004);
		v.findViewById(R.id.ec_supplydetail_btn_play).performClick();
		await("player", () -> shadowOf(v).peekNextStartedActivity() != null);
		Intent play = shadowOf(v).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals("video/*", play.getType());
		assertEquals(server.baseUrl() + "/video/XMTU0MzE4NjA1Mg.mp4", play.getDataString());
	}

	@Test
	public void comments() throws Exception {
		// Logging in before open lets the screen send a comment.
		login(server.portal());
		ECSupplyDetailsActivity d = open(1001);
		assertEquals("2", text(d, R.id.supply_details_comment));
		d.findViewById(R.id.btn_ec_supplydetail_switch).performClick();
		assertEquals(View.VISIBLE, d.findViewById(R.id.comment_panel).getVisibility());
		// A submit with an empty box only shows the empty-comment toast and sends nothing.
		d.findViewById(R.id.buy_summit).performClick();
		assertEquals(d.getString(R.string.comment_content_null_msg), ShadowToast.getTextOfLatestToast());
		EditText input = (EditText) d.findViewById(R.id.comment_et);
		shadowOf(d).setCurrentFocus(input); // the user taps into it (Robolectric keeps the focus so)
		input.setText("很好的沙发");
		d.findViewById(R.id.buy_summit).performClick();
		await("count", () -> text(d, R.id.supply_details_comment).equals("3"));
		d.findViewById(R.id.supply_details_comment_lab).performClick();
		ECDetailCommentActivity screen = follow(d, ECDetailCommentActivity.class);
		ListView list = (ListView) screen.findViewById(R.id.comment_list);
		await("comments", () -> list.getAdapter().getCount() == 3);
		shadowOf(list).populateItems();
		assertEquals("北欧布艺三人沙发", text(screen, R.id.comment_title));
		// replaceAll removes each ", date time" entry, leaving user name and text pairs, with the
		// new comment first.
		assertEquals("[test, 很好的沙发, lisi, 送货安装都很快，推荐。, zhangsan, 坐感很舒服，颜色和图片一致。]",
				texts(list).toString().replaceAll(", [-0-9]+ [0-9:]+", ""));
	}

	@Test
	public void share() throws Exception {
		ECSupplyDetailsActivity d = open(1001);
		// Menu position 3 is the share entry.
		menu(d).performItemClick(null, 3, 3);
		DetailShareActivity share = follow(d, DetailShareActivity.class);
		assertTrue(texts(share.getWindow().getDecorView()).contains("北欧布艺三人沙发"));
		String picture = share.getIntent().getStringExtra("intent.image.s");
		// The share screen's picture path comes from its "intent.image.s" extra; the wait ends
		// once the loader has saved that file.
		await("picture shown", () -> ImageLoader.getInstance().getImgPath(picture).exists());
		share.findViewById(R.id.share_qq_weibo).performClick();
		QQWeiboActivity weibo = follow(share, QQWeiboActivity.class);
		EditText box = (EditText) weibo.findViewById(R.id.content);
		assertTrue(box.getText().toString(), box.getText().toString().startsWith("【北欧布艺三人沙发】十木家居旗舰店   3280"));
		assertEquals(140 - "\n 客户端查看:".length() - 59, box.length()); // trimmed to fit with the link
		box.setText("沙发很好看");
		weibo.findViewById(R.id.send_btn).performClick();
		await("sent", weibo::isFinishing);
		assertEquals(d.getString(R.string.share_success), ShadowToast.getTextOfLatestToast());
		// The server records the weibo: the user's text with the client link appended, and a
		// picture attached.
		Weibo sent = server.getWeibos().get(0);
		assertEquals("沙发很好看\n 客户端查看:http://webapp.example/pb-admin/weixinewm.php?accountid=1823", sent.content);
		assertNotNull(sent.pic);
	}

	@Test
	public void aProductNotFoundOpensNothing() {
		CatalogTest.home();
		// No product in the seed has id 9999, so the detail stays empty; the wait ends once the
		// loading dialog is closed.
		ECSupplyDetailsActivity d = Robolectric.buildActivity(ECSupplyDetailsActivity.class, new Intent().putExtra("intent.id", 9999)).setup().get();
		await("empty list", () -> !ShadowDialog.getLatestDialog().isShowing());
		// Each of these actions on the empty product must start nothing and leave the screen open.
		d.findViewById(R.id.shop_btn).performClick();
		d.findViewById(R.id.supply_details_comment_lab).performClick();
		d.findViewById(R.id.buy_addcart).performClick();
		ListView menu = menu(d);
		menu.performItemClick(null, 3, 3);
		menu.performItemClick(null, 4, 4);
		assertNull(shadowOf(d).getNextStartedActivity());
		assertFalse(d.isFinishing());
	}

	@Test
	public void anEmptyQuantity() throws Exception {
		login(server.portal());
		ECSupplyDetailsActivity d = open(1001);
		EditText nums = (EditText) d.findViewById(R.id.count_edt);
		// An empty box counts as 0: add gives 1, and decrease stays at 0.
		nums.setText("");
		d.findViewById(R.id.count_add_btn).performClick();
		assertEquals("1", text(d, R.id.count_edt));
		nums.setText("");
		d.findViewById(R.id.count_decrease_btn).performClick();
		assertEquals("0", text(d, R.id.count_edt));
		nums.setText("1");
		// With quantity 1, add to cart first opens the options chooser; result code 100 returns
		// one option chosen in each group. An empty quantity then only shows the toast asking for
		// a quantity and starts nothing.
		d.findViewById(R.id.buy_addcart).performClick(); // options first
		Intent chooser = shadowOf(d).getNextStartedActivity();
		shadowOf(d).receiveResult(chooser, 100, new Intent().putExtra("ishaschoice", true).putExtra("attrAllJson", "{\"1\":[\"12\"],\"2\":[\"22\"]}"));
		nums.setText("");
		d.findViewById(R.id.buy_addcart).performClick();
		assertEquals("请输入购买数量", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(d).getNextStartedActivity());
	}
}
