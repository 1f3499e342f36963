package com.velbelix.killantslaserfire;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Shows an interstitial at launch, or opens the main screen after 5 s, whichever comes first.
 */
public class SplashActivity extends AppCompatActivity {
	/**
	 * Set by whichever runs first, the ad load or the timer, so the other does nothing. Also set
	 * on destroy, so a splash that was left or recreated opens nothing.
	 */
	boolean Started;
	InterstitialAd mInterstitialAd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Full Screen
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);

		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(getString(R.string.ID_DEVICE))
				.addTestDevice(getString(R.string.ID_DEVICE1))
				.addTestDevice(getString(R.string.ID_DEVICE2))
				.addTestDevice(getString(R.string.ID_DEVICE3))
				.addTestDevice(getString(R.string.ID_DEVICE4))
				.addTestDevice(getString(R.string.ID_DEVICE5))
				.addTestDevice(getString(R.string.ID_DEVICE6)).build();
		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId(getString(R.string.AdMob_banner_full));
		mInterstitialAd.loadAd(adRequest);
		mInterstitialAd.setAdListener(new AdListener() {

			@Override
			public void onAdLoaded() {
				// An ad that loads after the timer fired is not shown.
				if (!Started) {
					Started = true;
					mInterstitialAd.show();

				}
			}

			@Override
			public void onAdClosed() {
				// Once an ad is shown, the main screen opens only when it closes.
				Intent mainIntent = new Intent(SplashActivity.this,
						MainActivity.class);
				startActivity(mainIntent);
				finish();
			}

		});

		Handler DelayedStart = new Handler();

		// Opens the main screen if no ad has been shown within the delay
		Runnable r = new Runnable() {
			public void run() {
				if (!Started) {
					Started = true;
					Intent mainIntent = new Intent(SplashActivity.this,
							MainActivity.class);
					startActivity(mainIntent);
					finish();
				}
			}
		};
		// 5000 ms caps the wait when the ad is slow or fails to load.
		DelayedStart.postDelayed(r, 5000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Started = true;
	}
}
