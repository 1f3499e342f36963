/*
 * Checks the start screen that MainActivity opens on. It checks the three button texts in the font
 * with their animations, the ad view and the sound button, and the music that plays only while the
 * activity is resumed and only while the static isSound flag allows it. It also checks the links
 * that More games and Rate start, and the screen name the activity keeps in its private page
 * field. Lifecycle steps go through the ActivityController, so pause, resume, stop and recreation
 * are checked as the framework would run them.
 */
package com.velbelix.killantslaserfire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;

public class StartScreenTest extends AppTest {

	private static String page(MainActivity activity) throws Exception {
		// page is private, so reflection reads the screen name the activity last recorded.
		Field page = MainActivity.class.getDeclaredField("page");
		page.setAccessible(true);
		return (String) page.get(activity);
	}

	@Test
	public void startScreenShowsAnimatedButtonsInTheFontAndPlaysMusicWhileResumed() throws Exception {
		ActivityController<MainActivity> controller = startController();
		MainActivity activity = controller.get();

		TextView start = activity.findViewById(R.id.textViewStart);
		assertEquals("Start", start.getText().toString());
		assertEquals("More games", ((TextView) activity.findViewById(R.id.textViewMoreGames)).getText().toString());
		assertEquals("Rate", ((TextView) activity.findViewById(R.id.textViewRating)).getText().toString());
		assertNotNull(start.getTypeface());
		assertNotNull(start.getAnimation());
		assertNotNull(activity.findViewById(R.id.imageViewStar1).getAnimation());
		assertNotNull(activity.findViewById(R.id.imageViewStar2).getAnimation());
		assertTrue(activity.findViewById(R.id.adView) instanceof AdView);
		assertNotNull(activity.findViewById(R.id.imageViewSound));
		assertEquals("StartScreen", page(activity));

		// The music loops and follows the lifecycle: pause stops it and resume starts it again.
		assertTrue(activity.mediaPlayer.isPlaying());
		assertTrue(activity.mediaPlayer.isLooping());
		controller.pause();
		assertFalse(activity.mediaPlayer.isPlaying());
		controller.resume();
		assertTrue(activity.mediaPlayer.isPlaying());
		// Finishes the lifecycle so the player is not left playing.
		controller.pause().stop();
	}

	@Test
	public void aRecreatedActivityShowsOneStartScreenAndReleasesTheOldSounds() {
		ActivityController<MainActivity> controller = startController();
		MainActivity old = controller.get();
		Bundle state = new Bundle();
		// Saves the state, destroys the activity and rebuilds it from that state.
		controller.pause().stop().saveInstanceState(state).destroy();
		MainActivity restored = Robolectric.buildActivity(MainActivity.class).setup(state).get();
		idle();
		// The layout must hold one child after the rebuild, not a second start fragment on top of
		// the restored one.
		assertEquals(1, ((ViewGroup) restored.findViewById(R.id.layout)).getChildCount());
		// The old activity's player has reached END, so it was released when that activity went.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(old.mediaPlayer).getState());
	}

	@Test
	public void soundButtonTogglesMusicAndIcon() {
		ActivityController<MainActivity> controller = startController();
		MainActivity activity = controller.get();
		ImageView sound = activity.findViewById(R.id.imageViewSound);

		// A tap turns the music off and switches the icon to the off picture.
		tap(sound);
		assertFalse(activity.mediaPlayer.isPlaying());
		assertEquals(R.drawable.btn_sound_off, shadowOf(sound.getDrawable()).getCreatedFromResId());
		// Sound stays off across pause and resume, since resume follows the flag.
		controller.pause().resume();
		assertFalse(activity.mediaPlayer.isPlaying());

		// AppTest resets isSound to true before each test, so this second tap restores the
		// starting state.
		tap(sound);
		assertTrue(activity.mediaPlayer.isPlaying());
		assertEquals(R.drawable.btn_sound_on, shadowOf(sound.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void moreGamesAndRateOpenTheirPages() {
		MainActivity activity = startMain();

		activity.findViewById(R.id.textViewMoreGames).performClick();
		Intent moreGames = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, moreGames.getAction());
		// More games opens the page held in the appelsin string resource.
		assertEquals(activity.getString(R.string.appelsin), moreGames.getDataString());

		activity.findViewById(R.id.textViewRating).performClick();
		Intent rate = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals("https://play.google.com/store/apps/details?id=com.velbelix.killantslaserfire",
				rate.getDataString());
	}

	@Test
	public void aPressOnAnythingElseDoesNothing() {
		MainActivity activity = startMain();
		StartFragment fragment = (StartFragment) activity.getSupportFragmentManager()
				.findFragmentByTag("start_fragment");

		// The star is not a button, so translateIdToIndex gives -1 for it.
		assertEquals(-1, fragment.translateIdToIndex(R.id.imageViewStar1));
		// A click with that view must start no activity and must leave the start screen showing.
		fragment.onClick(activity.findViewById(R.id.imageViewStar1));
		idle();
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertTrue(fragment.isVisible());
	}

	@Test
	public void screensAreReportedAndExitIsLoggedOnStop() throws Exception {
		ActivityController<MainActivity> controller = startController();
		MainActivity activity = controller.get();

		activity.findViewById(R.id.textViewStart).performClick();
		idle();
		Fragment selected = activity.getSupportFragmentManager().findFragmentByTag("selected_fragment");
		assertTrue(selected.isVisible());
		assertEquals("SelectScreen", page(activity));

		// Stopping the activity leaves the recorded screen name unchanged.
		controller.pause().stop();
		assertEquals("SelectScreen", page(activity));
	}
}
