/*
 * Covers the loading screen MainIndexActivity from launch to wherever the home data sends it.
 * reseed restarts the server with one seed key changed, and launch builds a fresh loading screen.
 * route waits until that screen either finishes or shows the tab layout and returns the container
 * intent it started. homeTab then waits for the tab layout's embedded page. The tests vary the
 * theme, the server's availability, a push broadcast and the version, and check the route taken,
 * the fallback to cached home data, and the update dialog with its failing download.
 */
package com.jaldevex.shimujiajumenh.main;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;

import com.jaldevex.shimujiajumenh.AppTestBase;
import com.jaldevex.shimujiajumenh.R;
import com.jaldevex.shimujiajumenh.WiseSiteApplication;
import com.jaldevex.shimujiajumenh.protocol.result.HomeResult;
import com.jaldevex.shimujiajumenh.utils.FileCache;
import com.jaldevex.shimujiajumenh.view.ecommerce.ECMainContainerActivity;
import com.jaldevex.shimujiajumenh.view.topic.MainContainerActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;

import portal.server.PortalServer;

public class StartUpTest extends AppTestBase {

	/** Restarts the replacement server with one key of the shipped seed changed. */
	private void reseed(String key, String value) throws Exception {
		// The old server is stopped before the new one starts on the same default port; the new
		// seed differs from the shipped one only in the given key.
		server.stop();
		JSONObject seed = new JSONObject(new String(PortalServer.class.getResourceAsStream("/seed.json").readAllBytes(), UTF_8));
		server = PortalServer.start(PortalServer.DEFAULT_PORT, new ByteArrayInputStream(seed.put(key, value).toString().getBytes(UTF_8)));
	}

	private static MainIndexActivity launch() {
		// setup() runs create, start and resume, so the loading screen begins fetching at once.
		return Robolectric.buildActivity(MainIndexActivity.class).setup().get();
	}

	/** The container the loading screen opened once it had the home data (null: it switched to the tab layout). */
	private static Intent route(MainIndexActivity loading) {
		// Either condition ends the wait. Finishing means a container was started; a tab_home view
		// means the tab layout took over in the same activity, and then getNextStartedActivity
		// returns null.
		await("route", () -> loading.isFinishing() || loading.findViewById(R.id.tab_home) != null);
		return shadowOf(loading).getNextStartedActivity();
	}

	/** The home page the tab layout embeds once the tabs are loaded. */
	private static Activity homeTab(MainIndexActivity loading) {
		// The embedded page appears only after the tabs load, so this wait must come before
		// reading it.
		await("tabs", () -> loading.getLocalActivityManager().getCurrentActivity() != null);
		return loading.getLocalActivityManager().getCurrentActivity();
	}

	@Test
	public void launchReachesTheThemesContainer() {
		MainIndexActivity loading = launch();
		assertNotNull(loading.findViewById(R.id.loading_icon));
		// The shipped seed's theme is cached as "7" under "HomeAction", and the same 7 reaches the
		// container as its "ecmodel" extra.
		await("home data routes on", loading::isFinishing);
		assertNull(ShadowAlertDialog.getLatestAlertDialog()); // same version: no update prompt
		assertEquals("7", ((HomeResult) FileCache.getInstance().get("HomeAction")).getTheme());
		ECMainContainerActivity container = follow(loading, ECMainContainerActivity.class);
		assertEquals(7, container.getIntent().getIntExtra("ecmodel", 0));
	}

	@Test
	public void themeChoosesTheRoute() throws Exception {
		// Themes below 5 stay in the tab layout, with IndexerActivity for 0 and Theme4Activity for
		// 4. 5 and 8 open ECMainContainerActivity with "ecmodel" equal to the theme, e.g. 8 gives
		// 8. 6 opens MainContainerActivity, where "ecmodel" reads back 0.
		for (int theme : new int[] { 0, 4, 5, 6, 8 }) {
			reseed("theme", String.valueOf(theme));
			MainIndexActivity loading = launch();
			Intent next = route(loading);
			if (theme < 5) { // the tab layout, its home tab showing the theme's home page
				assertNull(next);
				assertEquals(theme == 0 ? IndexerActivity.class : Theme4Activity.class, homeTab(loading).getClass());
			} else {
				assertEquals((theme == 6 ? MainContainerActivity.class : ECMainContainerActivity.class).getName(),
						next.getComponent().getClassName());
				assertEquals(theme == 6 ? 0 : theme, next.getIntExtra("ecmodel", 0));
			}
		}
	}

	@Test
	public void serverDownRoutesByCachedHomeData() throws Exception {
		// An online launch with theme 2 runs first so its home data is cached. The server is then
		// stopped and the in-memory home result cleared, so the second launch can only use the
		// cache: it shows the version-fetch failure toast, still gets theme "2" and embeds
		// Theme2Activity.
		reseed("theme", "2");
		MainIndexActivity online = launch();
		route(online);
		homeTab(online);
		server.stop();
		WiseSiteApplication.getContext().setHomeResult(null);
		MainIndexActivity loading = launch();
		assertNull(route(loading));
		assertTrue(ShadowToast.showedToast("获取版本号失败"));
		assertEquals("2", WiseSiteApplication.getContext().getHomeResult().getTheme());
		assertTrue(homeTab(loading) instanceof Theme2Activity);
	}

	@Test
	public void pushNewsDuringLoading() {
		MainIndexActivity loading = launch();
		// The broadcast is sent only after a receiver for it is registered, and the screen must
		// still route on afterwards.
		await("receiver", () -> shadowOf(loading.getApplication()).hasReceiverForIntent(new Intent("push.news.action")));
		loading.sendBroadcast(new Intent("push.news.action"));
		assertNotNull(route(loading));
	}

	@Test
	public void otherVersionOffersTheUpdate() throws Exception {
		// A version other than the app's own raises the "版本升级" dialog. The first launch declines
		// it and must still route on; the second accepts it.
		reseed("version", "2.0");
		MainIndexActivity loading = launch();
		await("update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("版本升级", shadowOf(dialog).getTitle().toString());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertNotNull(route(loading));

		loading = launch();
		// The first dialog stays the latest until the new launch raises its own, so the wait
		// compares by identity.
		await("update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != dialog);
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		await("download", () -> ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		assertNotNull(route(loading));
		assertTrue(ShadowToast.showedToast("下载新版本失败"));
		assertFalse(progress.isShowing());
		// max above 0 shows the download really started, and progress equal to max shows it ran to
		// the end before being rejected.
		assertTrue(progress.getMax() > 0 && progress.getProgress() == progress.getMax());
		assertEquals(0, loading.getExternalFilesDir(null).list().length); // the unsigned file is deleted
	}
}
