/*
 * Hosts the game's screens as fragments in one container and serves as the listener that every
 * screen reports button presses to by numeric index. The start, mode-selection and game fragments
 * replace each other in R.id.layout. The unlock and rating dialogs are added on top in
 * R.id.dialogLayout and found later by tag. Alongside navigation it plays looping background music
 * and short hit sounds, paces interstitial ads through shared counters, and shows rewarded ads
 * that unlock modes. Lock flags and a rating counter live in SharedPreferences so they survive
 * restarts.
 */
package com.velbelix.killantslaserfire;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.appache.appacheads.AdsDialog;
import com.appache.appacheads.AppAcheAdsListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.unity3d.ads.UnityAds;

import java.util.HashMap;
import java.util.Map;

public class MainActivity extends AppCompatActivity implements
		OnSelectedButtonListener {

	FragmentManager fragmentManager = getSupportFragmentManager();

	/**
	 * Preferences file APP_PREFERENCES holds mCountShowRaiting and the three lock flags, each
	 * under a key equal to its field name.
	 */
	private SharedPreferences mSettings;
	/**
	 * Mode index last passed in from the selection screen; onDialogSelected uses the values 3 to 5
	 * to pick which lock to clear.
	 */
	private int mMode;
	/**
	 * True means locked. Each defaults to true on first run and is only ever cleared, once the
	 * rewarded ad is shown for mode 3, 4 or 5 respectively.
	 */
	private boolean mLock1, mLock2, mLock3;
	/**
	 * Counts ad-pacing calls toward the rating prompt, which opens once the count exceeds 3 and
	 * resets it to 0. The value -1 marks the prompt as answered and stops counting for good,
	 * because both increments require a non-negative value.
	 */
	private int mCountShowRaiting;
	/**
	 * Static, so the music on/off choice outlives this activity instance for as long as the
	 * process runs.
	 */
	static boolean isSound = true;
	public static final String APP_PREFERENCES = "mysettings";
	/**
	 * Keys under which initializeSoundEffects stores the loaded sample ids; the play calls pass
	 * these constants.
	 */
	public static final int HIT_SOUND_ID = 1;
	public static final int HIT_SOUND_ID2 = 2;
	public static final int HIT_SOUND_ID3 = 3;

	MediaPlayer mediaPlayer;
	public SoundPool soundPool;
	public int volume;
	public Map<Integer, Integer> soundMap;
	private FirebaseAnalytics mFirebaseAnalytics;
	private String page;

	// ------GOOGLE----------------------------------------------------
	private InterstitialAd mInterstitialAd;
	/**
	 * Selects the ad network in showADS: even values show the interstitial and odd ones the
	 * AdsDialog. It starts at 1, so the first ad showADS attempts is the AdsDialog one.
	 */
	int ads = 1;
	/**
	 * Calls since the last ad attempt; an ad is only attempted when this exceeds 1, after which it
	 * drops to 0 and is immediately incremented to 1. Other handlers also increment it, which
	 * brings the next ad forward.
	 */
	int countADS = 1;
	public static int mScore = 0;
	AdsDialog appacheADS;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is applied before super.onCreate and setContentView, so the window and the
		// inflated views use it.
		setTheme(R.style.AppTheme);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// Unity Ads is started with no listener; readiness is polled with isInitialized and
		// isReady before each show.
		UnityAds.initialize(MainActivity.this, getString(R.string.Unity_ID),
				null);

		mSettings = getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
		// First-run defaults are a rating counter of 0 and all three extra modes locked.
		mCountShowRaiting = mSettings.getInt("mCountShowRaiting", 0);
		mLock1 = mSettings.getBoolean("mLock1", true);
		mLock2 = mSettings.getBoolean("mLock2", true);
		mLock3 = mSettings.getBoolean("mLock3", true);

		MobileAds.initialize(getApplicationContext(),
				getString(R.string.AdMob_banner_bottom));
		AdView mAdView = (AdView) findViewById(R.id.adView);
		// Requests from the emulator and the listed devices are served as test ads.
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
				.addTestDevice(getString(R.string.ID_DEVICE))
				.addTestDevice(getString(R.string.ID_DEVICE1))
				.addTestDevice(getString(R.string.ID_DEVICE2))
				.addTestDevice(getString(R.string.ID_DEVICE3))
				.addTestDevice(getString(R.string.ID_DEVICE4))
				.addTestDevice(getString(R.string.ID_DEVICE5))
				.addTestDevice(getString(R.string.ID_DEVICE6)).build();
		mAdView.loadAd(adRequest);

		// Create the InterstitialAd and set the adUnitId.
		mInterstitialAd = new InterstitialAd(getApplicationContext());
		// Defined in res/values/strings.xml
		mInterstitialAd.setAdUnitId(getString(R.string.AdMob_banner_full));

		// Reloading on close means a fresh interstitial is pending by the next time isLoaded is
		// checked.
		mInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				// Load the next interstitial.
				requestNewInterstitial();
			}
		});

		// First load, so an interstitial can be ready for the first ad slot.
		requestNewInterstitial();
		// ------appacheADS---------
		appacheADS = new AdsDialog();
		// Only close is handled, where it queues the next load just as the interstitial listener
		// does; load and failure are ignored.
		appacheADS.setListener(new AppAcheAdsListener() {
			@Override
			public void onAdLoaded() {

			}

			@Override
			public void onAdClosed() {
				requestNewAppacheADS();
			}

			@Override
			public void onFailed() {

			}
		});
		requestNewAppacheADS();
		// Must run before any playSound call, and onDestroy releases soundPool without a null
		// check, relying on it being set here.
		initializeSoundEffects(MainActivity.this);
		// Obtain the FirebaseAnalytics instance.
		mFirebaseAnalytics = FirebaseAnalytics
				.getInstance(getApplicationContext());
		// Prepared and set to loop here, but only started in onResume and only while isSound is
		// true.
		mediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.back);
		mediaPlayer.setLooping(true);
		// On a recreation the fragment manager has already restored the screens.
		if (savedInstanceState == null) {
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			StartFragment startFragment = new StartFragment();
			fragmentTransaction.add(R.id.layout, startFragment, "start_fragment");
			fragmentTransaction.commit();
		}
	}

	/**
	 * Starts an AdsDialog load with a fixed ad unit id; called at creation and again after each ad
	 * is closed.
	 */
	private void requestNewAppacheADS() {
		appacheADS.LoadAd("APPACHE_AD_UNIT_ID",
				getApplicationContext());
	}

	/**
	 * Counts one step toward the rating prompt, then attempts an ad on every second call,
	 * alternating networks. Trace from countADS 1 and ads 1: call 1 leaves countADS at 2; call 2
	 * tries the AdsDialog, sets ads to 2 and leaves countADS at 1; call 3 leaves it at 2; call 4
	 * tries the interstitial and sets ads to 3. An ad that is not loaded is skipped, but the
	 * counters still reset.
	 */
	public void showADS() {
		if (mCountShowRaiting >= 0) {
			mCountShowRaiting++;
			SharedPreferences.Editor e = mSettings.edit();
			e.putInt("mCountShowRaiting", mCountShowRaiting);
			e.apply();
		}
		if (countADS > 1) {
			if (ads % 2 == 0) {
				if (mInterstitialAd.isLoaded()) {
					mInterstitialAd.show();
				}
			} else {
				if (appacheADS.isLoaded()) {
					appacheADS.show(getSupportFragmentManager(), "tag");
				}
			}
			countADS = 0;
			ads++;
		}
		countADS++;
	}

	/**
	 * Takes the same rating step as showADS but uses only the interstitial, and resets the counter
	 * only when an ad is actually shown. If none is loaded, countADS keeps growing, and the next
	 * call that finds an ad loaded shows it.
	 */
	public void showGoogleADS() {
		if (mCountShowRaiting >= 0) {
			mCountShowRaiting++;
			SharedPreferences.Editor e = mSettings.edit();
			e.putInt("mCountShowRaiting", mCountShowRaiting);
			e.apply();
		}
		if (mInterstitialAd.isLoaded() & countADS > 1) {
			mInterstitialAd.show();
			countADS = 0;
		}
		countADS++;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Music resumes only when sound is on, so a muted player stays paused across pause and
		// resume.
		if (mediaPlayer != null & isSound != false) {
			mediaPlayer.start();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mediaPlayer != null & isSound != false) {
			mediaPlayer.pause();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Logs an exit_app event carrying the screen last reported through onAnalytics; the name
		// is null if no screen has reported yet.
		Bundle params = new Bundle();
		params.putString("screen_name", page);
		mFirebaseAnalytics.logEvent("exit_app", params);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
		soundPool.release();
	}

	private void requestNewInterstitial() {
		AdRequest adRequestI = new AdRequest.Builder()
				.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
				.addTestDevice(getString(R.string.ID_DEVICE))
				.addTestDevice(getString(R.string.ID_DEVICE1))
				.addTestDevice(getString(R.string.ID_DEVICE2))
				.addTestDevice(getString(R.string.ID_DEVICE3))
				.addTestDevice(getString(R.string.ID_DEVICE4))
				.addTestDevice(getString(R.string.ID_DEVICE5))
				.addTestDevice(getString(R.string.ID_DEVICE6)).build();
		mInterstitialAd.loadAd(adRequestI);
	}

	private void initializeSoundEffects(Context context) {
		// With a single stream, at most one effect sounds at a time.
		soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 100);
		AudioManager audioMgr = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		// Volume is read once here, so later changes to the system volume are not picked up by the
		// play calls.
		volume = audioMgr.getStreamVolume(AudioManager.STREAM_MUSIC);
		soundMap = new HashMap<Integer, Integer>();
		// Each load returns a sample id, which is stored under the matching HIT_SOUND_ID key.
		soundMap.put(HIT_SOUND_ID,
				soundPool.load(context, R.raw.hit, 1));
		soundMap.put(HIT_SOUND_ID2,
				soundPool.load(context, R.raw.hit1, 1));
		soundMap.put(HIT_SOUND_ID3,
				soundPool.load(context, R.raw.hit2, 1));
	}

	/**
	 * Plays sample id HIT_SOUND_ID once, with priority 1, no loop and rate 1. Every menu handler
	 * uses it as the click sound.
	 */
	private void playSound() {
		if (soundPool != null) {
			soundPool.play(HIT_SOUND_ID, volume, volume, 1, 0, 1f);
		}
	}

	/**
	 * Handles the start screen: 1 opens mode selection, 2 and 3 open external links, and 101
	 * toggles music. Any other index only plays the click.
	 */
	@Override
	public void onStartFragmentSelected(int index) {
		playSound();
		switch (index) {
		case 1:
			showGoogleADS();
			FragmentTransaction fragmentTransactionSelected = fragmentManager
					.beginTransaction();
			SelectedFragment selectedFragment = new SelectedFragment();
			// The current lock flags are handed over before the fragment resumes, which is when it
			// shows or hides the lock icons.
			selectedFragment.setLock(mLock1, mLock2, mLock3);
			fragmentTransactionSelected.replace(R.id.layout, selectedFragment,
					"selected_fragment");
			// Added to the back stack so back returns to the start screen; onBackPressed counts
			// this entry when deciding whether to pace an ad.
			fragmentTransactionSelected.addToBackStack(null);
			fragmentTransactionSelected.commit();
			break;
		case 2:
			// Leaving through a link advances the ad counter without showing an ad, bringing the
			// next one forward.
			countADS++;
			Intent gmsIntent = new Intent(Intent.ACTION_VIEW);
			gmsIntent.setData(Uri.parse(getString(R.string.appelsin)));
			startActivity(gmsIntent);
			break;
		case 3:
			// App in Google Play
			countADS++;
			Intent rateIntent = new Intent(Intent.ACTION_VIEW);
			rateIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id="
					+ this.getPackageName()));
			startActivity(rateIntent);
			break;
		case 101:
			// toggle background music
			playSound();
			// Flips isSound and pauses or starts the player to match, so onResume and onPause then
			// follow the new setting.
			if (isSound == true) {
				isSound = false;
				if (mediaPlayer != null) {
					mediaPlayer.pause();
				}
			} else {
				isSound = true;
				if (mediaPlayer != null) {
					mediaPlayer.start();
				}
			}
			break;
		}
	}

	/**
	 * Handles the mode-selection screen: 0 goes back, 1 overlays the unlock dialog, and 2 starts
	 * the game in the given mode. The mode is stored first so the unlock dialog later knows which
	 * lock to clear.
	 */
	@Override
	public void onSelectedFragment(int index, int mode) {
		playSound();
		mMode = mode;
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		// Created on every call but only added in case 1.
		DialogFragment dialogFragment = new DialogFragment();
		switch (index) {
		case 0:
			onBackPressed();
			// passed the back button
			break;
		case 1:
			countADS++;
			// Added rather than replaced, into the separate dialog container, so the selection
			// screen stays underneath; onBackPressed and onDialogSelected find it by this tag.
			fragmentTransaction.add(R.id.dialogLayout, dialogFragment,
					"dialog_fragment");
			fragmentTransaction.commit();
			break;
		case 2:
			// Once more than 3 pacing steps are counted, the rating dialog goes into the same
			// transaction as the game screen, so both appear together. The counter is reset to 0
			// here, and the showGoogleADS call below then takes it to 1. A value of -1 never
			// passes this check.
			if (mCountShowRaiting > 3) {
				mCountShowRaiting = 0;
				SharedPreferences.Editor e = mSettings.edit();
				e.putInt("mCountShowRaiting", mCountShowRaiting);
				e.apply();
				DialogRaitingFragment dialogRaitingFragment = new DialogRaitingFragment();
				fragmentTransaction.add(R.id.dialogLayout,
						dialogRaitingFragment, "dialog_RaitingFragment");
			}
			// countADS is at least 1 before this increment, so it is at least 2 when showGoogleADS
			// checks it; an interstitial is therefore shown here whenever one is loaded.
			countADS++;
			showGoogleADS();
			GameFragment gameFragment = new GameFragment();
			gameFragment.setMode(mMode);
			fragmentTransaction.replace(R.id.layout, gameFragment,
					"game_Fragment");
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();
			break;
		}
	}

	/**
	 * Handles game-screen events; every event, including the hit sounds, advances the ad counter.
	 */
	@Override
	public void onGameFragment(int index) {
		countADS++;
		FragmentTransaction fragmentTransactionGame = fragmentManager
				.beginTransaction();
		switch (index) {
		// Plays the click and goes back through onBackPressed, which may pace an ad.
		case 0:
			playSound();
			onBackPressed();
			break;
		case 1:
			// Indexes 1 and 2 play the other two hit samples without the click sound.
			if (soundPool != null) {
				soundPool.play(HIT_SOUND_ID2, volume, volume, 1, 0, 1f);
			}
			break;
		case 2:
			if (soundPool != null) {
				soundPool.play(HIT_SOUND_ID3, volume, volume, 1, 0, 1f);
			}
			break;
		case 10:
			mScore = 0;
			// Empties the back stack first, so back on the new start screen leaves the activity.
			fragmentManager.popBackStack(null,
					FragmentManager.POP_BACK_STACK_INCLUSIVE);
			StartFragment startFragment = new StartFragment();
			fragmentTransactionGame.replace(R.id.layout, startFragment,
					"start_fragment");
			fragmentTransactionGame.commit();
			break;
		case 20:
			// Shows a Unity ad if one is ready, otherwise a short wait message; nothing is
			// unlocked here.
			if (UnityAds.isInitialized() & UnityAds.isReady()) {
				UnityAds.show(MainActivity.this);
			} else
				Toast.makeText(MainActivity.this, getString(R.string.wait),
						Toast.LENGTH_SHORT).show();
			break;
		}
	}

	/**
	 * Handles the unlock dialog: 1 closes it. 2 shows a rewarded ad, clears the lock for mMode 3,
	 * 4 or 5, pushes the new flags to the selection screen and closes the dialog.
	 */
	@Override
	public void onDialogSelected(int index) {
		playSound();
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransactionDialog = fragmentManager
				.beginTransaction();
		switch (index) {
		case 1:
			fragmentTransactionDialog.remove(fragmentManager
					.findFragmentByTag("dialog_fragment"));
			fragmentTransactionDialog.commit();
			break;
		case 2:
			// If no ad is ready, nothing is unlocked, the dialog stays open and a wait message
			// appears.
			if (UnityAds.isInitialized() & UnityAds.isReady()) {
				UnityAds.show(MainActivity.this);
				// mMode values 3, 4 and 5 map to mLock1, mLock2 and mLock3; any other mode only
				// shows the ad.
				if (mMode == 3) {
					mLock1 = false;
					SharedPreferences.Editor e = mSettings.edit();
					e.putBoolean("mLock1", false);
					e.apply();
				}
				if (mMode == 4) {
					mLock2 = false;
					SharedPreferences.Editor e1 = mSettings.edit();
					e1.putBoolean("mLock2", false);
					e1.apply();
				}
				if (mMode == 5) {
					mLock3 = false;
					SharedPreferences.Editor e2 = mSettings.edit();
					e2.putBoolean("mLock3", false);
					e2.apply();
				}
				// Found by the tag given when the selection screen was committed in
				// onStartFragmentSelected.
				SelectedFragment selectedFragment = (SelectedFragment) fragmentManager
						.findFragmentByTag("selected_fragment");
				selectedFragment.setLock(mLock1, mLock2, mLock3);
				fragmentTransactionDialog.remove(fragmentManager
						.findFragmentByTag("dialog_fragment"));
				fragmentTransactionDialog.commit();
			} else
				Toast.makeText(MainActivity.this, getString(R.string.wait),
						Toast.LENGTH_SHORT).show();
			break;
		}
	}

	/**
	 * Handles the rating dialog: 1 declines and 2 opens the store page for this package. Both set
	 * the counter to -1 so the prompt never returns, and the dialog is removed whatever the index.
	 */
	@Override
	public void onDialogRatingSelected(int index) {
		playSound();
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction ratingFragmentTransaction = fragmentManager
				.beginTransaction();
		switch (index) {
		case 1:
			mCountShowRaiting = -1;
			SharedPreferences.Editor e = mSettings.edit();
			e.putInt("mCountShowRaiting", mCountShowRaiting);
			e.apply();
			break;

		case 2:
			Intent rateIntent = new Intent(Intent.ACTION_VIEW);
			rateIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id="
					+ this.getPackageName()));
			startActivity(rateIntent);
			mCountShowRaiting = -1;
			SharedPreferences.Editor e1 = mSettings.edit();
			e1.putInt("mCountShowRaiting", mCountShowRaiting);
			e1.apply();
			break;
		}
		ratingFragmentTransaction.remove(fragmentManager
				.findFragmentByTag("dialog_RaitingFragment"));
		ratingFragmentTransaction.commit();
	}

	/**
	 * Records the screen name that onStop logs; the selection screen reports its name from
	 * onCreateView.
	 */
	@Override
	public void onAnalytics(String page) {
		this.page = page;
	}

	/**
	 * While the unlock dialog exists, back only removes it if it is visible and never navigates.
	 * Otherwise back paces an ad when there is a back stack entry, then performs the default back,
	 * which pops that entry or finishes the activity.
	 */
	@Override
	public void onBackPressed() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		DialogFragment dialogFragment = (DialogFragment) fragmentManager
				.findFragmentByTag("dialog_fragment");
		if (dialogFragment != null) {
			if (dialogFragment.isVisible()) {
				fragmentTransaction.remove(dialogFragment);
				fragmentTransaction.commit();
			}
		} else {
			// An empty back stack means the start screen is showing and back will leave the
			// activity, so no ad is paced.
			if (fragmentManager.getBackStackEntryCount() != 0) {
				showADS();
			}
			super.onBackPressed();
		}
	}

}
