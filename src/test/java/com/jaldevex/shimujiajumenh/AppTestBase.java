/*
 * Base for the Robolectric tests. A PortalServer is started on its default port before each test
 * and stopped after it. Static helpers step the main looper, wait for conditions, follow started
 * activities and read the visible text of view trees. await and settle alternate a 20 ms step of
 * the main looper with a 20 ms real sleep, so replies produced on worker threads have time to
 * arrive and then get handled on the main thread.
 */
package com.jaldevex.shimujiajumenh;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import portal.server.PortalServer;

/**
 * Runs each test against a fresh replacement portal server on the port the app's server_url names.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected PortalServer server;

	@Before
	public void startServer() throws Exception {
		server = PortalServer.start(PortalServer.DEFAULT_PORT);
	}

	@After
	public void stopServer() {
		// The field is null when start threw, and then there is nothing to stop.
		if (server != null) {
			server.stop();
		}
	}

	/** Runs the main looper until the condition holds (replies arrive on worker threads). */
	public static void await(String what, BooleanSupplier condition) {
		// The 15 s deadline is wall-clock time. The condition is checked after each looper step,
		// so a condition that is already true returns after one step.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				// fail throws an AssertionError, which ends the loop.
				fail("timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Lets pending posts and replies land for a while. */
	public static void settle(long ms) {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		// One last looper step handles whatever arrived during the final sleep.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
	}

	/** Starts the activity that {@code from} started last, as Android would. */
	public static <T extends Activity> T follow(Activity from, Class<T> type) {
		// Reading the next started intent consumes it, so each started activity can be followed
		// only once.
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null || !type.getName().equals(next.getComponent().getClassName())) {
			fail("expected " + type.getSimpleName() + " to be started, got " + next);
		}
		// setup takes the new activity through create, start and resume, using the intent the app
		// built.
		return Robolectric.buildActivity(type, next).setup().get();
	}

	/** The shown texts of a view tree, in order. */
	public static List<String> texts(View root) {
		List<String> out = new ArrayList<String>();
		collect(root, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		// A view that is invisible or gone hides its whole subtree, so collapsed header and footer
		// rows add no text.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			// Texts are trimmed and blank ones are skipped. The order is depth-first, with each
			// parent before its children.
			if (t != null && t.toString().trim().length() > 0) {
				out.add(t.toString().trim());
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), out);
			}
		}
	}
}
