/*
 * Shared steps for the browsing tests. They start the app up to its tab container, reseed the
 * server with extra rows, switch tabs, and drive a PullRefenceList's footer and pull gesture as a
 * user would. rows reads every adapter row, including the header and footer.
 */
package com.jaldevex.shimujiajumenh.browse;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListView;

import com.jaldevex.shimujiajumenh.AppTestBase;
import com.jaldevex.shimujiajumenh.main.MainIndexActivity;
import com.jaldevex.shimujiajumenh.view.ecommerce.ECMainContainerActivity;

import portal.server.PortalServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import java.util.ArrayList;
import java.util.List;

abstract class BrowseBase extends AppTestBase {

	/** Starts the app as the launcher does; returns the tab container. */
	static ECMainContainerActivity start() {
		// MainIndexActivity finishes once it has routed, and the container it started is then
		// followed.
		MainIndexActivity m = Robolectric.buildActivity(MainIndexActivity.class).setup().get();
		await("start-up", m::isFinishing);
		return follow(m, ECMainContainerActivity.class);
	}

	/** Restarts the server with ten copies (ids 9000..9009, text numbered) of the seed's list[index]. */
	void tenMore(String list, int index, String text) throws Exception {
		// The seed is read again from the server's resources on every call, so earlier calls leave
		// no trace.
		JSONObject seed = new JSONObject(new String(PortalServer.class.getResourceAsStream("/seed.json").readAllBytes(),
				StandardCharsets.UTF_8));
		JSONArray a = seed.getJSONArray(list);
		for (int i = 0; i < 10; i++) {
			// Each copy is made from the unchanged original at index, not from the previous copy.
			// With text "title" and an original title "X", the copies are "X0" to "X9" with ids
			// 9000 to 9009, appended after the existing entries.
			JSONObject o = new JSONObject(a.getJSONObject(index).toString());
			a.put(o.put("id", 9000 + i).put(text, o.getString(text) + i));
		}
		// Tests call this before start, so the app sees the new data from its first request.
		server.stop();
		server = PortalServer.start(PortalServer.DEFAULT_PORT, new ByteArrayInputStream(seed.toString().getBytes(StandardCharsets.UTF_8)));
	}

	/** Taps a tab of the container; returns the activity it shows. */
	static Activity tab(ECMainContainerActivity c, int id) {
		c.findViewById(id).performClick();
		// The click switches tabs synchronously, so the current activity of the container's
		// manager is the tab just shown.
		return c.getLocalActivityManager().getCurrentActivity();
	}

	/** Taps the list's footer ("加载更多"). */
	static void more(ListView l) {
		// The last adapter position is the footer row. Its first child is the content view whose
		// click shows the spinner and calls the foot listener.
		Adapter a = l.getAdapter();
		((ViewGroup) a.getView(a.getCount() - 1, null, l)).getChildAt(0).performClick();
	}

	/** Pulls the list down from its top and lets go. */
	static void pull(ListView l) {
		// Each pair is an action and a y value: down at 0, move to 400, up at 400, with x staying
		// at 10. The 400 px drag halves to a pull of 200, which must reach the header height for
		// the release to start a refresh.
		for (int[] e : new int[][] { { 0, 0 }, { 2, 400 }, { 1, 400 } }) {
			l.onTouchEvent(MotionEvent.obtain(0, 0, e[0], 10, e[1], 0));
		}
	}

	/** The shown texts of every row of a list, header and footer included. */
	static List<String> rows(ListView l) {
		List<String> out = new ArrayList<String>();
		Adapter a = l.getAdapter();
		// A list without an adapter gives an empty result.
		for (int i = 0; a != null && i < a.getCount(); i++) {
			out.addAll(texts(a.getView(i, null, l)));
		}
		return out;
	}
}
