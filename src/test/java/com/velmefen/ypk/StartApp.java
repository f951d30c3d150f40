/*
 * Drives the first-run path end to end under Robolectric with native graphics and reports the
 * screen the user lands on. It brings up the shared test server, then chains each started activity
 * into the next through StartTest.next, waiting with TestServer.await wherever a list is filled
 * from a server reply. At the end it walks the main window's view tree with StartTest.collect and
 * draws the same tree into a PNG. The order matters: each screen exists only once the previous one
 * has asked for it.
 */
package com.velmefen.ypk;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import com.velmefen.ypk.ui.home.CitySelectFirstActivity;
import com.velmefen.ypk.ui.welcome.GuideActivityForMeiZu;
import com.velmefen.ypk.ui.welcome.WelcomeActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command (not part of the test run): starts the API server, launches the
 * launcher under Robolectric, goes through the guide and the first city choice as a first-time
 * user would, then prints the texts on the screen it reaches and saves target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSandboxAuthority.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		// The server comes first, because the activities send requests as soon as they are set up.
		TestServer.get();
		Activity screen = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		screen = StartTest.next(screen, GuideActivityForMeiZu.class);
		screen.findViewById(R.id.btnStart).performClick();
		CitySelectFirstActivity cities = StartTest.next(screen, CitySelectFirstActivity.class);
		final ListView list = (ListView) cities.findViewById(R.id.lvCity);
		// The city list is filled from a server reply, so clicking row 0 before the adapter has
		// rows would click nothing.
		TestServer.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		list.performItemClick(null, 0, 0);
		MainActivity main = StartTest.next(cities, MainActivity.class);
		// Tab "1" is the home screen embedded by MainActivity's LocalActivityManager, so its shop
		// list is found in that activity, not in main's own views.
		final ListView shops = (ListView) main.getLocalActivityManager().getActivity("1").findViewById(R.id.lvStore);
		TestServer.await(() -> shops.getVisibility() == View.VISIBLE && shops.getAdapter().getCount() > 3);

		View root = main.getWindow().getDecorView();
		List<String> texts = new ArrayList<String>();
		StartTest.collect(root, texts);
		System.out.println("Reached " + main.getClass().getName());
		for (String text : texts) {
			if (text.trim().length() > 0) {
				System.out.println("  " + text);
			}
		}
		// Bitmap.createBitmap rejects a zero width or height, so a root that has not been laid out
		// still gives a 1×1 image.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/start.png");
		FileOutputStream out = new FileOutputStream(file);
		// PNG is lossless, so the quality value 100 has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot: " + file.getAbsolutePath());
	}
}
