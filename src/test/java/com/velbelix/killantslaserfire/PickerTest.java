/*
 * Drives the mode picker reached from the start screen. Tiles s1 to s3 are free, while s4 to s6
 * carry locks 1 to 3 and open an unlock dialog instead of showing OK. A lock is lifted only when
 * YES finds a UnityAds video ready. The lift is stored as mLock1 in the app's preferences, so a
 * new activity reads it back.
 */
package com.velbelix.killantslaserfire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.unity3d.ads.UnityAds;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class PickerTest extends AppTest {

	/**
	 * Checks only whether the fragment manager knows the tag, not whether the dialog is still
	 * added.
	 */
	private static boolean dialogOpen(MainActivity activity) {
		return activity.getSupportFragmentManager().findFragmentByTag("dialog_fragment") != null;
	}

	@Test
	public void pickerShowsSixTilesWithModesFourToSixLockedByDefault() {
		MainActivity activity = openPicker();
		for (int id : new int[] {R.id.s1, R.id.s2, R.id.s3, R.id.s4, R.id.s5, R.id.s6}) {
			assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
		}
		// Locks 1 to 3 belong to tiles s4 to s6; s4 with mLock1 is checked below.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.imageViewLock1).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.imageViewLock2).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.imageViewLock3).getVisibility());
		// OK stays hidden until a free tile is picked.
		assertEquals(View.GONE, activity.findViewById(R.id.imageViewOk).getVisibility());
	}

	@Test
	public void backArrowAndSystemBackReturnToTheStartScreen() {
		MainActivity activity = openPicker();
		// The back arrow listens to touches, so it needs tap rather than performClick.
		tap(activity.findViewById(R.id.imageViewBack));
		assertTrue(activity.getSupportFragmentManager().findFragmentByTag("start_fragment").isVisible());

		// Opens the picker again so that system back can be checked as well.
		activity.findViewById(R.id.textViewStart).performClick();
		idle();
		activity.onBackPressed();
		idle();
		assertTrue(activity.getSupportFragmentManager().findFragmentByTag("start_fragment").isVisible());
	}

	@Test
	public void freeTileBringsUpOkWhichStartsThatMode() {
		MainActivity activity = openPicker();
		View ok = activity.findViewById(R.id.imageViewOk);
		tap(activity.findViewById(R.id.s2));
		assertEquals(View.VISIBLE, ok.getVisibility());
		// The OK button appears with an animation running on it.
		assertNotNull(ok.getAnimation());

		tap(ok);
		View root = activity.findViewById(R.id.layoutRoot);
		assertTrue(activity.getSupportFragmentManager().findFragmentByTag("game_Fragment").isVisible());
		// The game picked from tile s2 draws the root with the menu2 background.
		assertEquals(R.drawable.menu2, shadowOf(root.getBackground()).getCreatedFromResId());
	}

	@Test
	public void lockedTileOpensTheUnlockDialogWhichNoBackgroundAndBackHandle() {
		MainActivity activity = openPicker();
		tap(activity.findViewById(R.id.s5));
		assertTrue(dialogOpen(activity));
		assertEquals(View.GONE, activity.findViewById(R.id.imageViewOk).getVisibility());

		View dialogBackground = activity.getSupportFragmentManager().findFragmentByTag("dialog_fragment")
				.getView();
		// A click on the dialog's own root view must not close it; only NO or system back does.
		dialogBackground.performClick();
		idle();
		assertTrue(dialogOpen(activity));

		activity.findViewById(R.id.textViewNO).performClick();
		idle();
		assertFalse(dialogOpen(activity));

		tap(activity.findViewById(R.id.s5));
		activity.onBackPressed();
		idle();
		assertFalse(dialogOpen(activity));
		// Closing the dialog with back leaves the picker showing.
		assertTrue(activity.getSupportFragmentManager().findFragmentByTag("selected_fragment").isVisible());
	}

	@Test
	public void yesWithoutAVideoToastsAndKeepsTheLock() {
		MainActivity activity = openPicker();
		tap(activity.findViewById(R.id.s4));
		activity.findViewById(R.id.textViewYES).performClick();
		idle();
		assertEquals(activity.getString(R.string.wait), ShadowToast.getTextOfLatestToast());
		// The dialog stays open, and mLock1 is still absent or true, since true is the default
		// read.
		assertTrue(dialogOpen(activity));
		assertTrue(settings().getBoolean("mLock1", true));
	}

	@Test
	public void yesWithAVideoShowsItAndUnlocksTheModeForGood() {
		MainActivity activity = openPicker();
		tap(activity.findViewById(R.id.s4));
		UnityAds.setReady(true);
		// setReady makes a video ready; show then clears the flag, which is how the assertion sees
		// that the video was shown.
		activity.findViewById(R.id.textViewYES).performClick();
		idle();
		assertFalse("the video was shown", UnityAds.isReady());
		assertFalse(dialogOpen(activity));
		assertFalse(settings().getBoolean("mLock1", true));
		// After the unlock, s4 acts as a free tile: no dialog, and OK appears.
		tap(activity.findViewById(R.id.s4));
		assertFalse(dialogOpen(activity));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.imageViewOk).getVisibility());

		// A fresh activity reads the stored lock, so only lock 1 is gone.
		MainActivity again = openPicker();
		assertEquals(View.GONE, again.findViewById(R.id.imageViewLock1).getVisibility());
		assertEquals(View.VISIBLE, again.findViewById(R.id.imageViewLock2).getVisibility());
		// No toast was shown at any point in this test.
		assertNull(ShadowToast.getTextOfLatestToast());
	}
}
