/*
 * Drives the SOAP actions through ProtocolManager against the in-process portal. `call` submits an
 * action and waits for the reply on the main looper, returning either the parsed result or a boxed
 * error code. The tests check that replies, parse errors and network errors all reach the
 * listener. They also check that list actions send their menu and page: after moveToFristPage,
 * each moveToNextPage asks for the next page.
 */
package com.jaldevex.shimujiajumenh.protocol;

import static org.junit.Assert.*;

import android.os.Looper;

import com.jaldevex.shimujiajumenh.AppTestBase;
import com.jaldevex.shimujiajumenh.protocol.action.*;
import com.jaldevex.shimujiajumenh.protocol.base.ProtocolManager;
import com.jaldevex.shimujiajumenh.protocol.base.SoapAction;
import com.jaldevex.shimujiajumenh.protocol.base.SoapAction.ACTION_TYPE;
import com.jaldevex.shimujiajumenh.protocol.base.SoapItem;
import com.jaldevex.shimujiajumenh.protocol.result.*;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class ProtocolTest extends AppTestBase {

	static final ACTION_TYPE C = ACTION_TYPE.ACTION_COMMON;

	/** Submits, only then sets the listener (as many callers do), and returns what it got on the main thread: result or error code. */
	@SuppressWarnings("unchecked")
	public static <R, T> R call(SoapAction<T> action) {
		// A one-slot array lets the anonymous listener hand back a value; both callbacks store
		// something non-null, so the await below ends on success and on error alike.
		Object[] got = new Object[1];
		ProtocolManager.getProtocolManager().submitAction(action);
		action.setActionListener(new SoapAction.ActionListener<T>() {
			public void onSucceed(T result) {
				got[0] = onMain(result);
			}

			public void onError(int code) {
				got[0] = onMain(code);
			}
		});
		// The caller's cast decides the type, so an error code read as a result type fails with
		// ClassCastException.
		await(action.getMethod(), () -> got[0] != null);
		return (R) got[0];
	}

	private static Object onMain(Object o) {
		// Fails the test when a callback runs on any thread but the main one.
		assertSame(Looper.getMainLooper(), Looper.myLooper());
		return o;
	}

	@Test
	public void replyOrErrorReachesListenerOnMainThread() throws Exception {
		SoapAction<String> login = new SoapAction<String>(C, "login");
		login.addJsonParam("userName", "test");
		login.addJsonParam("password", "123456");
		// The server sends the id as a string, and getInt still parses it as a number.
		assertEquals(1001, new JSONObject((String) call(login)).getInt("id"));
		// HomeAction cannot read the banner reply as a home reply, so the listener gets
		// ERROR_PARSE instead of a result.
		assertEquals(ProtocolManager.ERROR_PARSE, (int) call(new HomeAction(C, "banner"))); // not a home reply
		server.stop();
		// With the server stopped, the same kind of call ends in ERROR_NETWORK.
		assertEquals(ProtocolManager.ERROR_NETWORK, (int) call(new HomeAction(C, "gettype")));
	}

	@Test
	public void pagedListsCarryTheirPage() {
		BusinessAction products = new BusinessAction(C, "gqlist");
		products.moveToFristPage();
		assertEquals(10, ((BussinesItemsResult) call(products)).list.size());
		products.moveToNextPage();
		// The second page holds only the products left over after the first ten, newest first.
		assertEquals("[1008, 1006]", ids(call(products)));
		products.setTypeId(202);
		// A new menu filter with a return to the first page gives that menu's products only.
		products.moveToFristPage();
		assertEquals("[1004, 1011, 1005, 1006]", ids(call(products)));

		ShopListAction shops = new ShopListAction(C, "shopinfo");
		shops.addJsonParam("page_size", 2);
		shops.setTypeId(401);
		// With two shops per page, the first page followed by the next asks for page 2, the third
		// and fourth shop in the server's order.
		shops.moveToFristPage();
		shops.moveToNextPage();
		assertEquals("光影灯饰生活馆", ((ShopItemsResult) call(shops)).list.get(0).shopName);

		InfoListAction news = new InfoListAction(C, "getmessinfo");
		news.addJsonParam("page_size", 2);
		news.setTypeId(502);
		news.moveToFristPage();
		assertEquals("小户型客厅如何选沙发", ((InfoItemsResult) call(news)).list.get(0).tilte);
		news.moveToNextPage();
		assertEquals("卧室灯光搭配的五个要点", ((InfoItemsResult) call(news)).list.get(0).tilte);
	}

	private static String ids(BussinesItemsResult r) {
		List<Integer> ids = new ArrayList<Integer>();
		// Collects the ids in reply order, so the assertions also check the sort.
		for (SoapItem item : r.list) {
			ids.add(((BussnissItem) item).id);
		}
		return ids.toString();
	}
}
