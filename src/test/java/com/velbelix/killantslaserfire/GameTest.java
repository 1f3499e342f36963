/*
 * Starts real games with AppTest's play helper and then moves the frame clock with idleFor, so the
 * checks see ants as the game makes them. Ants are children of the cameraLayout field and are told
 * apart by the resource id their drawable was made from. A shot is a click on an ant, the game
 * ends when layoutDial turns visible, and the score is read both from the score TextView and from
 * the static MainActivity.mScore, which AppTest resets before each test.
 */
package com.velbelix.killantslaserfire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.unity3d.ads.UnityAds;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class GameTest extends AppTest {

	private static MainActivity play() {
		MainActivity activity = startMain();
		play(activity);
		return activity;
	}

	private static ViewGroup field(MainActivity activity) {
		return activity.findViewById(R.id.cameraLayout);
	}

	private static int drawableOf(View view) {
		// Reads back which drawable resource an image view was given, so ants, laser, dead ants
		// and sparks are told apart without looking at pixels.
		return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
	}

	/** Plays on without a hit until the game is over. */
	private static void letTheAntsThrough(MainActivity activity) {
		View dialog = activity.findViewById(R.id.layoutDial);
		// Polls in 100 ms steps; the 10 600 ms bound makes a game that never ends fail instead of
		// looping forever.
		for (int waited = 0; dialog.getVisibility() != View.VISIBLE; waited += 100) {
			assertTrue("an ant reaches the bottom within 10 s of the first one", waited < 10_600);
			idleFor(100);
		}
	}

	@Test
	public void anAntFallsDownOneOfFiveColumnsEveryHalfSecond() {
		MainActivity activity = play();
		ViewGroup field = field(activity);
		// The field has five equal columns. Each ant is one column wide, its X is a whole multiple
		// of that width, and its picture matches its column: with a 500-pixel field, an ant at X
		// 200 is in column 2 and must show ant1 + 2.
		int width = field.getWidth() / 5;
		idleFor(2000);
		assertEquals(5, field.getChildCount());
		for (int i = 0; i < field.getChildCount(); i++) {
			View ant = field.getChildAt(i);
			assertEquals(width, ant.getLayoutParams().width);
			assertEquals(0, (int) ant.getX() % width);
			int picture = drawableOf(ant);
			assertEquals((int) ant.getX() / width, picture - R.drawable.ant1);
		}
		float first = field.getChildAt(0).getY();
		idleFor(1000);
		assertTrue(field.getChildAt(0).getY() > first);
	}

	@Test
	public void aTapFiresTheLaserKillsTheAntAndScores() {
		MainActivity activity = play();
		ViewGroup field = field(activity);
		idleFor(3000);
		View ant = field.getChildAt(0);
		float y = ant.getY();
		// A click on the ant is the shot: a laser becomes the field's last child, both score
		// holders read 1, and the activity's sound pool plays the hit sound.
		ant.performClick();
		View laser = field.getChildAt(field.getChildCount() - 1);
		assertEquals(R.drawable.las, drawableOf(laser));
		assertEquals("1", ((TextView) activity.findViewById(R.id.textViewScore)).getText().toString());
		assertEquals(1, MainActivity.mScore);
		assertTrue(shadowOf(activity.soundPool).wasResourcePlayed(R.raw.hit2));
		// A second click on the same ant must change neither the score nor the field.
		int children = field.getChildCount();
		ant.performClick();
		assertEquals("a hit ant takes no second shot", 1, MainActivity.mScore);
		assertEquals(children, field.getChildCount());

		// After 300 ms the laser is gone, and the ant has stopped where it was hit and shows the
		// dead picture with an animation running. A spark image sits on top of layoutRoot.
		idleFor(300);
		assertEquals("a hit ant does not end the game", View.GONE,
				activity.findViewById(R.id.layoutDial).getVisibility());
		assertEquals(y, ant.getY(), 0.01);
		assertEquals(-1, field.indexOfChild(laser));
		assertEquals(R.drawable.dead, drawableOf(ant));
		assertNotNull(ant.getAnimation());
		ViewGroup root = activity.findViewById(R.id.layoutRoot);
		assertEquals(R.drawable.spark, drawableOf(root.getChildAt(root.getChildCount() - 1)));

		// The dead ant itself leaves the field within the next 4.5 s.
		idleFor(4500);
		assertEquals(-1, field.indexOfChild(ant));
	}

	@Test
	public void anAntAtTheBottomEndsTheGameAndNoReturnsToTheStartWithScoreZero() {
		MainActivity activity = play();
		idleFor(2000);
		// Only the ant at index 1 is hit, so the end score reads 1.
		field(activity).getChildAt(1).performClick();
		letTheAntsThrough(activity);
		assertEquals("1", ((TextView) activity.findViewById(R.id.textViewEndScore)).getText().toString());
		idleFor(1000);
		for (int i = 0; i < field(activity).getChildCount(); i++) {
			assertEquals("only the hit ant, fading", R.drawable.dead, drawableOf(field(activity).getChildAt(i)));
		}

		// YES asks for a video. With none ready it toasts the wait text; with one ready
		// UnityAds.show is reached, and that clears the ready flag.
		activity.findViewById(R.id.textViewYES).performClick();
		assertEquals(activity.getString(R.string.wait), ShadowToast.getTextOfLatestToast());
		UnityAds.setReady(true);
		activity.findViewById(R.id.textViewYES).performClick();
		assertFalse("the video was shown", UnityAds.isReady());

		// NO zeroes the score and goes back to the start screen, where system back then finishes
		// the activity.
		activity.findViewById(R.id.textViewNO).performClick();
		idle();
		assertEquals(0, MainActivity.mScore);
		assertTrue(activity.getSupportFragmentManager().findFragmentByTag("start_fragment").isVisible());
		activity.onBackPressed();
		assertTrue("back on the new start screen leaves", activity.isFinishing());
	}

	@Test
	public void theGameEndsWhileTheNewestAntWaitsForItsFirstFrame() {
		MainActivity activity = play();
		ViewGroup field = field(activity);
		int ants = field.getChildCount();
		// A slow device: each new ant keeps the main thread busy, 5 ms for each ant on the field.
		while (activity.findViewById(R.id.layoutDial).getVisibility() != View.VISIBLE) {
			assertTrue(SystemClock.uptimeMillis() < 12_000);
			// Runs queued main-thread work one task at a time. Each time the field gains an ant,
			// the clock jumps 5 ms for each ant, for example 40 ms with eight ants. The end dialog
			// must still appear before uptime reaches 12 000 ms.
			shadowOf(Looper.getMainLooper()).runOneTask();
			if (field.getChildCount() > ants) {
				ShadowSystemClock.advanceBy(Duration.ofMillis(5 * field.getChildCount()));
			}
			ants = field.getChildCount();
		}
	}

	@Test
	public void backArrowLeavesForThePicker() {
		MainActivity activity = play();
		activity.findViewById(R.id.imageViewBack).performClick();
		idle();
		assertTrue(activity.getSupportFragmentManager().findFragmentByTag("selected_fragment").isVisible());
	}

	@Test
	public void noAntComesWhilePaused() {
		ActivityController<MainActivity> controller = startController();
		MainActivity activity = controller.get();
		play(activity);
		idleFor(1000);
		// Twelve paused seconds bring no new ant and no end of the game.
		controller.pause();
		int ants = field(activity).getChildCount();
		idleFor(12_000);
		assertEquals(ants, field(activity).getChildCount());
		assertEquals(View.GONE, activity.findViewById(R.id.layoutDial).getVisibility());

		controller.resume();
		idleFor(1000);
		assertTrue(field(activity).getChildCount() > ants);

		controller.pause().resume();
		ants = field(activity).getChildCount();
		idleFor(1750);
		// Exactly four more ants in 1750 ms means a quick pause and resume neither stops the
		// half-second pace nor starts a second one beside it.
		assertEquals("one ant each 500 ms after a quick pause", ants + 4, field(activity).getChildCount());
	}
}
