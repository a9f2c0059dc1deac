/*
 * Exercises SearchActivity and its history store. Empty queries are ignored, and each search fills
 * the result list and saves its keyword. Typing shows matching saved keywords in a popup, and
 * picking one reruns the search. SearchHistoryItemObjectDao keeps ten distinct keywords, newest
 * first.
 */
package com.jaldevex.shimujiajumenh.browse;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.jaldevex.shimujiajumenh.R;
import com.jaldevex.shimujiajumenh.object.SearchHistoryItemObject;
import com.jaldevex.shimujiajumenh.object.SearchHistoryItemObjectDao;
import com.jaldevex.shimujiajumenh.view.ecommerce.ECSupplyDetailsActivity;
import com.jaldevex.shimujiajumenh.view.ecommerce.SearchActivity;
import com.jaldevex.shimujiajumenh.widget.searchview.SearchView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SearchTest extends BrowseBase {

	@Test
	public void searchSavesHistoryAndOpensResult() {
		Activity home = start().getLocalActivityManager().getCurrentActivity();
		home.findViewById(R.id.title_search).performClick();
		SearchActivity s = follow(home, SearchActivity.class);
		SearchView box = (SearchView) s.findViewById(R.id.search_view);
		ListView list = (ListView) s.findViewById(R.id.keys_list);
		box.getSubmitButton().performClick();
		// An empty query produces nothing to await, so a short fixed settle checks that no adapter
		// and no history appeared.
		settle(200);
		assertNull(list.getAdapter());
		assertEquals(0, history(s).size());
		box.setQuery("沙发");
		box.getSubmitButton().performClick();
		await("sofas", () -> rows(list).containsAll(Arrays.asList("北欧布艺三人沙发", "头层牛皮转角沙发")));
		box.setQuery("餐桌");
		box.getSubmitButton().performClick();
		// The second search replaces the first search's rows rather than adding to them.
		await("tables", () -> rows(list).contains("岩板伸缩餐桌") && !rows(list).contains("北欧布艺三人沙发"));
		// History lists the newest search first.
		assertEquals(Arrays.asList("餐桌", "沙发"), history(s));

		box.setQuery("沙");
		// Setting "沙" is enough to show the popup; no submit is needed.
		PopupWindow drop = shadowOf(s.getApplication()).getLatestPopupWindow();
		assertTrue(drop.isShowing());
		ListView matches = (ListView) drop.getContentView().findViewById(R.id.basetitle_bar_listview);
		assertEquals(Arrays.asList("沙发", "删除"), rows(matches)); // the kept search and its delete button
		// Picking the match fills the box, runs the search and closes the popup.
		matches.getAdapter().getView(0, null, matches).performClick();
		await("sofas again", () -> rows(list).contains("北欧布艺三人沙发"));
		assertEquals("沙发", box.getQueryText());
		assertFalse(drop.isShowing());

		// The row's view is passed along; row 1 is the first result, after the header.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
		Activity d = follow(s, ECSupplyDetailsActivity.class);
		assertTrue(texts(d.findViewById(android.R.id.content)).contains("头层牛皮转角沙发"));
	}

	@Test
	public void historyKeepsTenNewestWithoutDuplicates() {
		SearchHistoryItemObjectDao dao = new SearchHistoryItemObjectDao(RuntimeEnvironment.getApplication());
		SearchHistoryItemObject item = new SearchHistoryItemObject();
		// One item object is reused for every save. There are fourteen saves with k9 and k5
		// repeated. Repeats do not move a key, so the first saves set the order of the twelve keys
		// k0 to k11, and only the ten newest, k11 down to k2, are kept.
		for (String k : "k0 k1 k2 k3 k4 k5 k6 k7 k8 k9 k10 k9 k11 k5".split(" ")) {
			item.setContent(k);
			dao.save(item);
		}
		assertEquals(Arrays.asList("k11", "k10", "k9", "k8", "k7", "k6", "k5", "k4", "k3", "k2"),
				history(RuntimeEnvironment.getApplication()));
	}

	/**
	 * Reads the store directly through a new dao, in the dao's order.
	 */
	private static List<String> history(android.content.Context c) {
		List<String> out = new ArrayList<String>();
		for (SearchHistoryItemObject o : new SearchHistoryItemObjectDao(c).findAll()) {
			out.add(o.getContent());
		}
		return out;
	}
}
