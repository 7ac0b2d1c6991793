/*
 * Starts the app under Robolectric the way the launcher does and walks it from the intro through
 * the welcome screen to the main screen. It prints each screen's class name and visible text, and
 * finally the map's centre and zoom. Each screen is started from the intent the previous one left
 * behind, so the steps must run in this order.
 */
package com.renratro.easy_car.driver;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (README): launches the app in Robolectric as Android's launcher does,
 * against the backend stand-in, with a GPS fix on the device, and prints each screen that comes
 * up with its visible text. It is left out of the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

	@Test
	public void launch() throws Exception {
		AndroidSystem system = new AndroidSystem();
		system.giveFix(31.2304, 121.4737);

		Activity intro = system.launch();
		show(intro);
		ViewPager pager = (ViewPager) intro.findViewById(R.id.container);
		// Jumps to the last of the three pages without animation, and idle lets the pager lay it
		// out. Only that page has a click listener, so the loop taps just it.
		pager.setCurrentItem(2, false);
		AndroidSystem.idle();
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			if (page.hasOnClickListeners()) {
				System.out.println("(tap on the last page)");
				page.performClick();
			}
		}
		system.close(intro);

		Activity welcome = system.startNext();
		show(welcome);
		// The welcome screen finishes by itself, so this waits for that before closing it and
		// taking the intent it started.
		AndroidSystem.waitFor(() -> welcome.isFinishing());
		system.close(welcome);

		Activity main = system.startNext();
		show(main);
		MapStatus map = ((MapView) main.findViewById(R.id.bmapView)).getMap().getMapStatus();
		System.out.println("(map centred on " + map.target + ", zoom " + map.zoom + ")");
		system.shutdown();
	}

	private static void show(Activity activity) {
		System.out.println("==== " + activity.getClass().getSimpleName() + " ====");
		System.out.print(AndroidSystem.visibleText(activity));
	}
}
