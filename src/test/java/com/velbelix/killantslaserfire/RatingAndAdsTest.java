/*
 * Tests the rating prompt and the interstitial turns. The prompt depends on mCountShowRaiting,
 * which is set in preferences before a game starts. The count is reset once the prompt shows, is
 * stopped for good at -1 by NO or YES, and is left as it was by REMIND or a tap on the background.
 * Each back from the picker to the start screen gives one interstitial chance, and the chances
 * alternate between the appacheADS dialog and the other network.
 */
package com.velbelix.killantslaserfire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;

import org.junit.Test;

public class RatingAndAdsTest extends AppTest {

	/** A new game with this many ad chances counted, with the prompt over it when it is due. */
	private static MainActivity playWithCount(int count) {
		// commit writes the count before the activity exists, so that activity reads it.
		settings().edit().putInt("mCountShowRaiting", count).commit();
		MainActivity activity = startMain();
		play(activity);
		return activity;
	}

	/** The prompt while it is shown, else null (a closed one stays known to the back stack). */
	private static Fragment prompt(MainActivity activity) {
		Fragment prompt = activity.getSupportFragmentManager().findFragmentByTag("dialog_RaitingFragment");
		// isAdded separates a prompt on screen from one the back stack still holds after closing.
		return prompt != null && prompt.isAdded() ? prompt : null;
	}

	private static void press(MainActivity activity, int id) {
		prompt(activity).getView().findViewById(id).performClick();
		idle();
	}

	@Test
	public void promptComesOverTheGameOnceMoreThanThreeChancesWereCounted() {
		// A count of 3 plus OK's own chance makes four, which is more than three, so the prompt
		// shows; a count of 2 makes only three, so no prompt appears.
		MainActivity activity = playWithCount(3);
		assertNotNull(prompt(activity));
		assertTrue(activity.getSupportFragmentManager().findFragmentByTag("game_Fragment").isVisible());
		// Reset to 0, then OK's own ad chance counts one.
		assertEquals(1, settings().getInt("mCountShowRaiting", 0));

		assertNull(prompt(playWithCount(2)));
	}

	@Test
	public void noStopsThePromptForGood() {
		MainActivity activity = playWithCount(3);
		press(activity, R.id.textViewNO);
		assertNull(prompt(activity));
		assertEquals(-1, settings().getInt("mCountShowRaiting", 0));

		// Back to the picker and a new game: the count stays at -1 and no prompt comes back.
		activity.onBackPressed();
		idle();
		tap(activity.findViewById(R.id.s1));
		tap(activity.findViewById(R.id.imageViewOk));
		assertEquals(-1, settings().getInt("mCountShowRaiting", 0));
		assertNull(prompt(activity));
	}

	@Test
	public void yesOpensTheStorePageAndStopsThePrompt() {
		MainActivity activity = playWithCount(3);
		press(activity, R.id.textViewYES);
		// YES starts a view of the game's store page and closes the prompt.
		Intent rate = shadowOf(activity).getNextStartedActivity();
		assertEquals("https://play.google.com/store/apps/details?id=com.velbelix.killantslaserfire",
				rate.getDataString());
		assertNull(prompt(activity));
		assertEquals(-1, settings().getInt("mCountShowRaiting", 0));
	}

	@Test
	public void remindAndABackgroundTapOnlyCloseIt() {
		MainActivity activity = playWithCount(3);
		press(activity, R.id.textViewREMIND);
		assertNull(prompt(activity));
		// REMIND closes the prompt but leaves the count where it was.
		assertEquals(1, settings().getInt("mCountShowRaiting", 0));

		activity = playWithCount(3);
		// A click on the prompt's root view acts like REMIND.
		prompt(activity).getView().performClick();
		idle();
		assertNull(prompt(activity));
		assertEquals(1, settings().getInt("mCountShowRaiting", 0));
	}

	/** Start then back: one chance for an interstitial. */
	private static void startAndBack(MainActivity activity) {
		activity.findViewById(R.id.textViewStart).performClick();
		idle();
		activity.onBackPressed();
		idle();
	}

	private static boolean appAcheShowing(MainActivity activity) {
		// The dialog must exist and be showing, since a loaded ad that was never shown has no
		// dialog.
		return activity.appacheADS.getDialog() != null && activity.appacheADS.getDialog().isShowing();
	}

	@Test
	public void backsTryAppAcheAndAdMobInTurns() {
		MainActivity activity = startMain();
		activity.appacheADS.setLoaded();
		startAndBack(activity);
		assertTrue(appAcheShowing(activity));
		// Dismissing runs onDismiss, which clears the loaded flag and tells the listener the ad
		// closed.
		activity.appacheADS.dismiss();
		idle();
		assertFalse("closing asks for a new ad, which fails here", activity.appacheADS.isLoaded());

		// Even with an ad loaded again, the second back is the other network's turn, so no dialog
		// appears.
		activity.appacheADS.setLoaded();
		startAndBack(activity);
		assertFalse("AdMob's turn", appAcheShowing(activity));
		assertTrue(activity.getSupportFragmentManager().findFragmentByTag("start_fragment").isVisible());

		// The third back returns the turn to the appacheADS dialog.
		startAndBack(activity);
		assertTrue(appAcheShowing(activity));
	}
}
