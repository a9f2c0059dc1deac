/*
 * Exercises the push path: BootBroadcastReceiver starting PushService, the device registering with
 * the server, the first poll's notification and its click, and NotificationActivity listing the
 * messages, first online and then from cache. device sets the ANDROID_ID that registration reports
 * and that the server's device list records. clicked asks the server whether a given message is
 * read for account "1823" and device "dev-1". A second test sends a connectivity change to a
 * running service while no mobile network info exists.
 */
package com.jaldevex.shimujiajumenh.more;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.widget.ListView;

import com.jaldevex.shimujiajumenh.AppTestBase;
import com.jaldevex.shimujiajumenh.R;
import com.jaldevex.shimujiajumenh.push.BootBroadcastReceiver;
import com.jaldevex.shimujiajumenh.push.PushService;
import com.jaldevex.shimujiajumenh.view.ecommerce.NotificationActivity;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

public class PushTest extends AppTestBase {

	private static void device(Context app, String id) {
		// Writes the secure ANDROID_ID, which is the id the server then records for the device.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, id);
	}

	/** The server's own answer: has the message been clicked (read)? */
	private boolean clicked(int message) {
		try {
			JSONObject q = new JSONObject().put("AccountID", "1823").put("UUID", "dev-1");
			// message indexes the server's "msg" array, so 1 is the second message, and an isRead
			// of 1 counts as clicked; any failure of the call or the JSON becomes an
			// AssertionError.
			return new JSONObject(server.portal().call("msg_getmsg", q)).getJSONArray("msg").getJSONObject(message).getInt("isRead") == 1;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void bootRegistersAndPushNotifiesThenListOpens() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ShadowApplication sa = shadowOf(app);
		device(app, "alarm-dev");
		// Each of the two actions starts PushService; after the alarm action the server must also
		// list "alarm-dev".
		new BootBroadcastReceiver().onReceive(app, new Intent("android.alarm.wise.action"));
		await("alarm devicebook", () -> server.portal().getDevices().contains("alarm-dev"));
		Intent byApp = sa.getNextStartedService();
		new BootBroadcastReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		Intent byBoot = sa.getNextStartedService();
		assertEquals(PushService.class.getName(), byApp.getComponent().getClassName());
		assertEquals(PushService.class.getName(), byBoot.getComponent().getClassName());

		// The id is changed before the service is built, so the service registers "dev-1", the
		// device that clicked queries.
		device(app, "dev-1");
		long started = System.currentTimeMillis();
		// started by the app and again at boot: registers once, polls once
		ServiceController<PushService> push = Robolectric.buildService(PushService.class, byApp).create().startCommand(0, 1)
				.startCommand(0, 2);
		await("devicebook", () -> server.portal().getDevices().contains("dev-1"));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The settle lasts until 14 seconds after the service started, and no notification may
		// exist by then; the first poll's notification is awaited only afterwards.
		settle(started + 14000 - System.currentTimeMillis());
		assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
		await("first poll", () -> shadowOf(nm).size() > 0);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("您关注的北欧原木系列已到店，欢迎预约体验", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertTrue(PushService.HAVINGNEW);
		assertTrue(sa.getBroadcastIntents().stream().anyMatch(b -> "push.news.action".equals(b.getAction())));
		// Sending the notification's content intent must clear HAVINGNEW and start exactly one
		// activity, whose intent then opens the list.
		n.contentIntent.send();
		settle(100);
		assertFalse(PushService.HAVINGNEW);
		Intent open = sa.getNextStartedActivity();
		assertNull(sa.getNextStartedActivity());

		NotificationActivity list = Robolectric.buildActivity(NotificationActivity.class, open).setup().get();
		ListView lv = list.findViewById(R.id.list);
		// Each message gives two text rows, its content and then its time, so two messages yield
		// four strings.
		await("messages", () -> lv.getAdapter().getCount() == 2);
		shadowOf(lv).populateItems();
		List<String> rows = texts(lv);
		assertEquals(Arrays.asList("您关注的北欧原木系列已到店，欢迎预约体验", "2024-04-08 10:30", "春季家居节开幕，全场满3000减300，点击查看活动详情",
				"2024-04-01 09:00"), rows);
		// Clicking the second row opens the promo link, and the server then marks message 1 as
		// read.
		lv.getChildAt(1).performClick();
		Intent view = shadowOf(list).getNextStartedActivity();
		assertEquals("http://www.shimujiaju.example/promo/spring", view.getDataString());
		await("msg_clickurl", () -> clicked(1));

		// With the server stopped, a new list must show the same rows, which shows the first load
		// cached the messages.
		server.stop();
		NotificationActivity offline = Robolectric.buildActivity(NotificationActivity.class).setup().get();
		ListView ol = offline.findViewById(R.id.list);
		await("cached messages", () -> ol.getAdapter().getCount() == 2);
		shadowOf(ol).populateItems();
		assertEquals(rows, texts(ol));
		// Destroying the service stops it before the next test runs.
		push.destroy();
	}

	@Test
	public void connectivityChangeWithoutMobileRadio() {
		Application app = RuntimeEnvironment.getApplication();
		ServiceController<PushService> push = Robolectric.buildService(PushService.class).create().startCommand(0, 1);
		// No network info is set for TYPE_MOBILE; the test has no assertion and only needs the
		// broadcast and the settle to pass without an exception.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)); // a Wi-Fi-only tablet
		settle(100);
		push.destroy();
	}
}
