/*
 * Walks the more tab of the container: the about screen's texts and its phone, email and website
 * actions, the union screen, and feedback that ends up on the server. A second test loads
 * SaleImageAdapter into a bare ListView and checks each row's image. ContainerTest.launch supplies
 * the container, and follow turns each click into the activity it started.
 */
package com.jaldevex.shimujiajumenh.more;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.jaldevex.shimujiajumenh.AppTestBase;
import com.jaldevex.shimujiajumenh.R;
import com.jaldevex.shimujiajumenh.adapter.SaleImageAdapter;
import com.jaldevex.shimujiajumenh.home.ContainerTest;
import com.jaldevex.shimujiajumenh.view.ecommerce.*;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class MoreTest extends AppTestBase {

	@Test
	public void moreOpensAboutUnionAndFeedback() {
		ECMainContainerActivity c = ContainerTest.launch();
		// The tab click embeds MoreActivity in the container's local activity manager instead of
		// starting an activity, so it is read with getCurrentActivity.
		c.findViewById(R.id.tab_more).performClick();
		Activity more = c.getLocalActivityManager().getCurrentActivity();
		assertTrue(more instanceof MoreActivity);

		more.findViewById(R.id.more_about).performClick();
		AboutActivity about = follow(more, AboutActivity.class);
		List<String> shown = texts(about.getWindow().getDecorView());
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList("十木家居门户", "0755-86601823", "service@shimujiaju.example",
				"http://www.shimujiaju.example", "十木家居门户汇集深圳、广州、北京等地的家具品牌与家居卖场，提供产品展示、周边商家查询、在线下单与资讯服务。")));
		ImageView logo = about.findViewById(R.id.logo);
		// The logo starts as the launcher icon; the wait ends once a loaded image has replaced it.
		await("logo", () -> shadowOf(logo.getDrawable()).getCreatedFromResId() != R.drawable.ic_launcher);
		about.findViewById(R.id.company_phone).performClick();
		Intent dial = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0755-86601823", dial.getDataString());
		about.findViewById(R.id.company_email).performClick();
		// The email click starts a chooser, so the send intent is read from the chooser's
		// EXTRA_INTENT extra.
		Intent mail = shadowOf(about).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("service@shimujiaju.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		about.findViewById(R.id.company_website).performClick();
		assertEquals("http://www.shimujiaju.example", follow(about, WebViewActivity.class).getIntent().getStringExtra("url"));

		more.findViewById(R.id.more_union).performClick();
		assertTrue(texts(follow(more, UnionActivity.class).getWindow().getDecorView()).contains("商家联盟"));

		more.findViewById(R.id.more_feedback).performClick();
		FeedbackActivity fb = follow(more, FeedbackActivity.class);
		// A send with an empty box is refused with a toast and sends nothing; only after text is
		// entered does the send finish the screen and leave exactly one feedback on the server.
		fb.findViewById(R.id.feedback_send).performClick();
		assertEquals("反馈内容不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) fb.findViewById(R.id.feedback_content)).setText("希望增加更多北欧风格产品");
		fb.findViewById(R.id.feedback_send).performClick();
		await("feedback sent", fb::isFinishing);
		assertEquals("反馈已提交，谢谢！", ShadowToast.getTextOfLatestToast());
		assertEquals(1, server.portal().getFeedbacks().size());
		assertEquals("希望增加更多北欧风格产品", server.portal().getFeedbacks().get(0).optString("content"));
	}

	@Test
	public void saleImagesFromServer() {
		// A plain Activity hosts the list, so the adapter is tested apart from the app's own
		// screens.
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		ListView list = new ListView(a);
		a.setContentView(list);
		SaleImageAdapter images = new SaleImageAdapter(a);
		list.setAdapter(images);
		images.loadData();
		// loadData fills the adapter later, so the wait for three items comes first; populateItems
		// then builds the rows so getChildAt can reach them.
		await("image items", () -> images.getCount() == 3);
		shadowOf(list).populateItems();
		// ids[i] is the resource that row i's image must have been created from, in row order.
		int[] ids = { 17301567, 17301606, 17301532 };
		for (int i = 0; i < 3; i++) {
			ImageView image = list.getChildAt(i).findViewById(R.id.image);
			assertEquals(ids[i], shadowOf(image.getDrawable()).getCreatedFromResId());
		}
	}
}
