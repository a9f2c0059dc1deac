/*
 * Shared steps for the shopping tests: starting activities, logging in through the real screen,
 * and calling the portal server directly. They also read toasts and views, answer dialogs, wait on
 * list rows, long-press rows and choose an address. Tests usually log in first, then open a
 * screen, click through it, and hand activity results back by hand with receiveResult.
 */
package com.jaldevex.shimujiajumenh.buy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldevex.shimujiajumenh.AppTestBase;
import com.jaldevex.shimujiajumenh.R;
import com.jaldevex.shimujiajumenh.view.ecommerce.AddressActivity;
import com.jaldevex.shimujiajumenh.view.ecommerce.LoginActivity;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Helpers for the login / cart / order / pay / address tests. */
public abstract class BuyBase extends AppTestBase {

	static <T extends Activity> T open(Class<T> type, Intent i) {
		// setup() takes the activity through create, start, resume and visible, so its views are
		// laid out before the test touches them.
		return Robolectric.buildActivity(type, i).setup().get();
	}

	/** Logs in through LoginActivity as a user types it. */
	static LoginActivity login(String user, String password) {
		LoginActivity a = open(LoginActivity.class, null);
		((EditText) a.findViewById(R.id.login_username)).setText(user);
		((EditText) a.findViewById(R.id.login_password)).setText(password);
		// Clearing old toasts makes the wait below end on this login's reply, not on an earlier
		// toast.
		ShadowToast.reset();
		a.findViewById(R.id.login_btn).performClick();
		await("login reply", () -> ShadowToast.getTextOfLatestToast() != null);
		return a;
	}

	static void login() {
		login("test", "123456");
	}

	String call(String method, String params) throws Exception {
		// params may be loose JSON such as {userid:1001}, since org.json accepts unquoted keys.
		return server.portal().call(method, new JSONObject(params));
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Waits for an alert (not a progress dialog) and presses its button. */
	static void answer(int button) {
		// ProgressDialog is a subclass of AlertDialog, so without this check a loading dialog
		// would be taken for the alert.
		await("alert", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		// Runs the work the button posted before the caller checks the outcome.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The first view under root showing exactly this text. */
	static View find(View root, String text) {
		// Searches depth first in child order, checking a view before its children; returns null
		// when no view matches.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View v = find(((ViewGroup) root).getChildAt(i), text);
			if (v != null) {
				return v;
			}
		}
		return null;
	}

	static void click(Activity a, String... texts) {
		for (String t : texts) {
			// Each text is looked up afresh, so a click that rebuilds views still lets the next
			// text be found.
			find(a.getWindow().getDecorView(), t).performClick();
		}
	}

	/** Waits for a list's rows to be laid out (all of them: the lists here are short). */
	static ListView rows(Activity a, int id, int count) {
		ListView lv = (ListView) a.findViewById(id);
		// Both counts are needed: the adapter may hold the data before the ListView has laid out
		// its children.
		await("rows", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == count && lv.getChildCount() == count);
		return lv;
	}

	/** A finger's long press on a list row; runs the main looper a while after it. */
	static void longPress(ListView lv, int row) {
		View v = lv.getChildAt(row);
		// Touches near the right edge, at the row's vertical middle; a row 300 wide with top 80
		// and height 100 gives x 298, y 130.
		int x = v.getWidth() - 2, y = v.getTop() + v.getHeight() / 2;
		long t = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Holding for one second lets the long-click timeout fire before the finger lifts; the 600
		// ms after the release run what the long click started.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
	}

	/** Chooses the first saved address through the order screen's address button. */
	static void chooseAddress(Activity order) {
		order.findViewById(R.id.layout_createorder_hasaddress).performClick();
		// The request intent is kept so that the list's result can be returned to the order screen
		// against it.
		Intent req = shadowOf(order).peekNextStartedActivityForResult().intent;
		AddressActivity list = follow(order, AddressActivity.class);
		ListView lv = rows(list, R.id.lv_addaddress, 1);
		// The list is awaited with exactly one row, the seeded address, which is then clicked.
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		await("address chosen", list::isFinishing);
		shadowOf(order).receiveResult(req, shadowOf(list).getResultCode(), null);
	}
}
