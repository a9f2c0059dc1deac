package com.jaldevex.shimujiajumenh.main;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.jaldevex.shimujiajumenh.AppTestBase;
import com.jaldevex.shimujiajumenh.R;
import com.jaldevex.shimujiajumenh.view.ecommerce.ECMainContainerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartUpTest extends AppTestBase {

	@Test
	public void launchReachesContainerWithServerTabTitles() {
		MainIndexActivity loading = Robolectric.buildActivity(MainIndexActivity.class).setup().get();
		await("home data routes on", loading::isFinishing);
		ECMainContainerActivity container = follow(loading, ECMainContainerActivity.class);
		assertEquals(7, container.getIntent().getIntExtra("ecmodel", 0));
		assertEquals("商家", ((TextView) container.findViewById(R.id.tab_shop)).getText().toString());
		assertEquals("周边", ((TextView) container.findViewById(R.id.tab_lbs)).getText().toString());
	}
}
