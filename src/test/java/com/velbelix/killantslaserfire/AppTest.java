package com.velbelix.killantslaserfire;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.unity3d.ads.UnityAds;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

/**
 * Host set-up shared by the tests: media the host knows (ten minutes long, since Robolectric's
 * MediaPlayer does not loop), frames that come only as the clock moves on, as on a device, and the
 * app's static state reset.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	@Before
	public void setUpHost() {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(600_000, 0));
		ShadowChoreographer.setPaused(true);
		MainActivity.isSound = true;
		MainActivity.mScore = 0;
		UnityAds.setReady(false);
	}

	/** The start screen, with the activity's lifecycle at hand. */
	static ActivityController<MainActivity> startController() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		idle();
		return controller;
	}

	static MainActivity startMain() {
		return startController().get();
	}

	static SharedPreferences settings() {
		return RuntimeEnvironment.getApplication()
				.getSharedPreferences(MainActivity.APP_PREFERENCES, Context.MODE_PRIVATE);
	}

	/** The mode picker, from the start screen's Start. */
	static MainActivity openPicker() {
		MainActivity activity = startMain();
		activity.findViewById(R.id.textViewStart).performClick();
		idle();
		return activity;
	}

	/** Start, the first tile, OK: a new game. */
	static void play(MainActivity activity) {
		activity.findViewById(R.id.textViewStart).performClick();
		idle();
		tap(activity.findViewById(R.id.s1));
		tap(activity.findViewById(R.id.imageViewOk));
	}

	/** Lets a few frames go by: fragment changes wait for the views' animations to move on. */
	static void idle() {
		idleFor(100);
	}

	/** Moves the clock on a frame at a time, so that work posted on the way runs in its turn. */
	static void idleFor(long millis) {
		for (long t = 0; t < millis; t += 10) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(10, millis - t)));
		}
	}

	/** A finger down and up on the view, for views that listen to touches. */
	static void tap(View view) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
		idle();
	}
}
