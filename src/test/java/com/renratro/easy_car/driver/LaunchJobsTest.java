/*
 * Checks the launch flow: the intro pager on a first launch, how it hands over to the welcome
 * screen and is skipped afterwards, and when the welcome screen moves on to the main screen. Each
 * test gets a fresh AndroidSystem in setUp, which tearDown shuts down. Screens are started through
 * it, and Robolectric's shadows read which activity each screen started next.
 */
package com.renratro.easy_car.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.renratro.easy_car.driver.activity.FirstLaunchActivity;
import com.renratro.easy_car.driver.activity.MainActivity;
import com.renratro.easy_car.driver.activity.WelcomActivity;
import com.renratro.easy_car.driver.datasave.PreferenceSave;

import java.time.Duration;
import java.util.HashMap;
import java.util.Set;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Issue 2: the first launch (the intro) and the welcome screen. */
@RunWith(RobolectricTestRunner.class)
public class LaunchJobsTest {

	private AndroidSystem system;

	@Before
	public void setUp() {
		system = new AndroidSystem();
	}

	@After
	public void tearDown() {
		system.shutdown();
	}

	@Test
	public void firstLaunchShowsTheIntroUntilItsLastPageIsTapped() throws Exception {
		Activity intro = system.launch();
		assertTrue(intro instanceof FirstLaunchActivity);
		ViewPager pager = (ViewPager) intro.findViewById(R.id.container);
		assertEquals(3, pager.getAdapter().getCount());
		Map<Integer, View> pages = new HashMap<>();
		// A ViewPager holds only the current page and its neighbours as children, so every
		// position is visited. Keying by the drawable a page was made from counts a page seen
		// several times only once, leaving exactly the three start images.
		for (int i = 0; i < 3; i++) {
			pager.setCurrentItem(i, false);
			AndroidSystem.idle();
			for (int c = 0; c < pager.getChildCount(); c++) {
				View page = pager.getChildAt(c);
				pages.put(shadowOf(page.getBackground()).getCreatedFromResId(), page);
			}
		}
		assertEquals(Set.of(R.drawable.start_one, R.drawable.start_two, R.drawable.start_three), pages.keySet());
		assertFalse(pages.get(R.drawable.start_one).hasOnClickListeners());
		assertFalse(intro.isFinishing());

		pages.get(R.drawable.start_three).performClick();
		assertTrue(intro.isFinishing());
		// The same tap that finishes the intro also clears the first-launch flag, which is why the
		// second launch below skips the pager.
		assertFalse(PreferenceSave.isFirstLaunch(intro));
		system.close(intro);
		assertTrue(system.startNext() instanceof WelcomActivity);

		// With the flag cleared, the intro finishes at once without setting an adapter and starts
		// the welcome screen directly.
		Activity again = system.launch();
		assertTrue(again.isFinishing());
		assertNull(((ViewPager) again.findViewById(R.id.container)).getAdapter());
		assertEquals(WelcomActivity.class.getName(),
				shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void welcomeOpensTheMainScreenOnTheFirstFixOrAfterFiveSeconds() throws Exception {
		Activity left = system.start(new Intent(AndroidSystem.app(), WelcomActivity.class));
		left.onBackPressed(); // the user leaves before the five seconds
		system.close(left);
		// Six seconds after the screen was closed, neither a toast nor a start has appeared, so
		// the timer does not act for a screen the user has left.
		AndroidSystem.pass(Duration.ofSeconds(6));
		assertNull(ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(AndroidSystem.app()).getNextStartedActivity());

		Activity waiting = system.start(new Intent(AndroidSystem.app(), WelcomActivity.class));
		// The 4900 ms and 100 ms steps pin the timeout at exactly five seconds: not finished at
		// 4900 ms, then finished at 5000 ms with the location-failure toast and the main screen
		// started.
		AndroidSystem.pass(Duration.ofMillis(4900));
		assertFalse(waiting.isFinishing());
		AndroidSystem.pass(Duration.ofMillis(100));
		assertTrue(waiting.isFinishing());
		assertEquals(waiting.getString(R.string.get_location_fail), ShadowToast.getTextOfLatestToast());
		assertEquals(MainActivity.class.getName(),
				shadowOf(waiting).getNextStartedActivity().getComponent().getClassName());
		system.close(waiting);

		// Cleared so that the null check at the end can only see a toast from the located screen.
		ShadowToast.reset();
		Activity located = system.start(new Intent(AndroidSystem.app(), WelcomActivity.class));
		assertFalse(located.isFinishing());
		system.giveFix(31.2304, 121.4737);
		assertTrue(located.isFinishing());
		assertEquals(MainActivity.class.getName(),
				shadowOf(located).getNextStartedActivity().getComponent().getClassName());
		// The fix has already moved the screen on. Six more seconds show the timeout was dropped:
		// no failure toast and no second start.
		AndroidSystem.pass(Duration.ofSeconds(6));
		assertNull(ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(located).getNextStartedActivity());
	}
}
