/*
 * Run by hand rather than as part of the test run. It starts the app from a launcher intent with
 * the portal server running, then follows each activity the current one starts until none is
 * started. It lets the last screen settle, prints its class and visible texts, and saves a PNG of
 * its decor view. Native graphics mode and a 360x640 dp xhdpi screen produce real pixels: 720x1280
 * at xhdpi's 2x density.
 */
package com.jaldevex.shimujiajumenh;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;

import com.jaldevex.shimujiajumenh.main.MainIndexActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;

/**
 * The start command (README): starts the replacement server with its seed, launches MainIndexActivity as the
 * launcher would, follows the activities it starts until the first screen after loading, prints that screen's
 * texts and writes target/screenshot.png. Left out of the test run (pom).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends AppTestBase {

	@Test
	public void start() throws Exception {
		// set up the native graphics on this thread (codecs, and the java.nio buffer classes that a native
		// call taking a buffer looks up) before the image loader's threads decode
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		BitmapFactory.decodeByteArray(png.toByteArray(), 0, png.size());
		Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
		// Uses the same action and category as a launcher tap, so MainIndexActivity sees a normal
		// start.
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		Activity activity = Robolectric.buildActivity(MainIndexActivity.class, launch).setup().get();
		// the loading screen, then the activity the home data routes to
		while (true) {
			final Activity current = activity;
			// A screen counts as ready when it is finishing (a loading screen that has moved on)
			// or when it shows the tab container.
			await("the next screen", () -> current.isFinishing() || current.findViewById(R.id.tab_container) != null);
			Intent next = shadowOf(current).getNextStartedActivity();
			// If no further activity was started, the current activity is the screen to capture.
			if (next == null) {
				break;
			}
			// The class is loaded from the intent's component name, so any activity the app routes
			// to can be built.
			activity = (Activity) Robolectric.buildActivity(
					Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		}
		// Three seconds of real time let images and late replies arrive before the screen is read.
		settle(3000);
		View root = activity.getWindow().getDecorView();
		System.out.println("Screen: " + activity.getClass().getName());
		for (String text : texts(root)) {
			System.out.println("  " + text);
		}
		// The bitmap takes the laid-out size of the decor view.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File shot = new File("target/screenshot.png");
		FileOutputStream out = new FileOutputStream(shot);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot: " + shot.getAbsolutePath());
	}
}
