/*
 * Follows the launch path. The splash screen starts nothing before five seconds, then starts
 * MainActivity and finishes itself, and the intent it sent, given to a new MainActivity, ends on
 * the start fragment.
 */
package com.velbelix.killantslaserfire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LaunchTest extends AppTest {

	@Test
	public void splashOpensStartScreenAfterFiveSeconds() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// The checks fall 100 ms either side of the five-second mark.
		idleFor(4900);
		assertNull(shadowOf(splash).getNextStartedActivity());

		idleFor(200);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		idle();
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("start_fragment").isVisible());
	}
}
