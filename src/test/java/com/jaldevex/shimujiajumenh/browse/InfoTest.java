/*
 * Exercises the info tab. The list fills for the first gallery menu, picking another menu replaces
 * its rows, and a row opens ECInfoDetailsActivity. A "main_info" broadcast with levels and a
 * detailId makes the container show a new info activity at menu 503, which then opens news 5008.
 */
package com.jaldevex.shimujiajumenh.browse;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Gallery;
import android.widget.ListView;

import com.jaldevex.shimujiajumenh.R;
import com.jaldevex.shimujiajumenh.view.ecommerce.ECInfoDetailsActivity;
import com.jaldevex.shimujiajumenh.view.ecommerce.ECMainContainerActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

public class InfoTest extends BrowseBase {

	@Test
	public void newsTabDetailAndLevels() {
		ECMainContainerActivity c = start();
		Activity info = tab(c, R.id.tab_info);
		ListView list = (ListView) info.findViewById(R.id.info_list);
		Gallery g = (Gallery) info.findViewById(R.id.nav_gallery);
		await("first menu", () -> rows(list).contains("环保新规推动板材升级"));
		assertEquals(Arrays.asList("行业动态", "装修知识", "促销活动"), texts(g));
		// Gallery position 1 is the second menu. The await checks both that its rows arrived and
		// that the first menu's rows are gone.
		g.performItemClick(null, 1, 0);
		await("second menu", () -> rows(list).contains("实木家具的日常保养") && !rows(list).contains("环保新规推动板材升级"));
		// Position 1 is the first news row, since position 0 is the pull header.
		list.getAdapter().getView(1, null, list).performClick();
		Activity d = follow(info, ECInfoDetailsActivity.class);
		assertEquals(Arrays.asList("资讯详情", "小户型客厅如何选沙发", "2024-04-08 14:00"), texts(d.findViewById(android.R.id.content)).subList(0, 3));
		assertTrue(texts(d.findViewById(android.R.id.content)).get(3).contains("更多详情请关注"));
		assertEquals(View.VISIBLE, d.findViewById(R.id.info_image).getVisibility());

		c.sendBroadcast(new Intent("main_info").putIntegerArrayListExtra("levels", new ArrayList<Integer>(Arrays.asList(503)))
				.putExtra("detailId", 5008));
		// The broadcast replaces the tab's activity, so the test waits for a different instance
		// instead of reusing info.
		await("levels", () -> c.getLocalActivityManager().getCurrentActivity() != info);
		Activity info2 = c.getLocalActivityManager().getCurrentActivity();
		ListView list2 = (ListView) info2.findViewById(R.id.info_list);
		await("menu 503", () -> rows(list2).contains("春季家居节满减活动"));
		Gallery g2 = (Gallery) info2.findViewById(R.id.nav_gallery);
		// For menu 503, the third gallery item is expected to be marked selected.
		assertTrue(g2.getAdapter().getView(2, null, g2).isSelected());
		Activity d2 = follow(info2, ECInfoDetailsActivity.class);
		await("news 5008", () -> texts(d2.findViewById(android.R.id.content)).contains("灯饰专场限时折扣"));
	}
}
