/*
 * Shows six mode tiles with lock icons on modes 3 to 5 and turns touches into calls on the hosting
 * activity through OnSelectedButtonListener. The activity must call setLock before the fragment
 * resumes, since onResume reads the flags to show or hide the icons. Touching a tile records it as
 * the mode: free or unlocked modes reveal an animated OK button, while locked ones ask the
 * activity for the unlock dialog. OK asks the activity to start the game with the recorded mode,
 * and Back asks it to go back.
 */
package com.velbelix.killantslaserfire;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.firebase.analytics.FirebaseAnalytics;

public class SelectedFragment extends Fragment implements View.OnTouchListener {

	/**
	 * Index i is the mode number sent to the activity, from 0 to 5.
	 */
	private RelativeLayout[] tiles = new RelativeLayout[6];
	private ImageView imageViewOk;
	private ImageView imageViewBack;
	/**
	 * True means locked; mLock1 to mLock3 belong to modes 3 to 5.
	 */
	private boolean mLock1, mLock2, mLock3;
	private ImageView imageViewLock1, imageViewLock2, imageViewLock3;
	/**
	 * Stays 0 until a tile is touched.
	 */
	private int mMode;
	private FirebaseAnalytics mFirebaseAnalytics;

	/**
	 * Only stores the flags; the icons change when onResume runs.
	 */
	public void setLock(boolean mLock1, boolean mLock2, boolean mLock3) {
		this.mLock1 = mLock1;
		this.mLock2 = mLock2;
		this.mLock3 = mLock3;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_selected,
				container, false);

		mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
		// The screen name is set in Firebase and also reported to the activity, which logs it when
		// it stops.
		mFirebaseAnalytics.setCurrentScreen(getActivity(), "SelectScreen", null /* class override */);
		((OnSelectedButtonListener) getActivity()).onAnalytics("SelectScreen");

		// modes 0-2 are free, modes 3-5 may be locked
		tiles[0] = (RelativeLayout) rootView
				.findViewById(R.id.s1);
		tiles[1] = (RelativeLayout) rootView
				.findViewById(R.id.s2);
		tiles[2] = (RelativeLayout) rootView
				.findViewById(R.id.s3);
		tiles[3] = (RelativeLayout) rootView
				.findViewById(R.id.s4);
		tiles[4] = (RelativeLayout) rootView
				.findViewById(R.id.s5);
		tiles[5] = (RelativeLayout) rootView
				.findViewById(R.id.s6);

		imageViewOk = (ImageView) rootView.findViewById(R.id.imageViewOk);
		imageViewBack = (ImageView) rootView.findViewById(R.id.imageViewBack);
		imageViewLock1 = (ImageView) rootView.findViewById(R.id.imageViewLock1);
		imageViewLock2 = (ImageView) rootView.findViewById(R.id.imageViewLock2);
		imageViewLock3 = (ImageView) rootView.findViewById(R.id.imageViewLock3);
		imageViewOk.setOnTouchListener(this);
		imageViewBack.setOnTouchListener(this);
		// Every tile shares this fragment's touch handler, which tells them apart by comparing
		// against the array.
		for (RelativeLayout r : tiles) {
			r.setOnTouchListener(this);
		}
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each icon is hidden for an unlocked mode and shown for a locked one.
		if (!mLock1) {
			imageViewLock1.setVisibility(View.GONE);
		} else
			imageViewLock1.setVisibility(View.VISIBLE);
		if (!mLock2) {
			imageViewLock2.setVisibility(View.GONE);
		} else
			imageViewLock2.setVisibility(View.VISIBLE);
		if (!mLock3) {
			imageViewLock3.setVisibility(View.GONE);
		} else
			imageViewLock3.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		OnSelectedButtonListener onSelectedButtonListener = (OnSelectedButtonListener) getActivity();
		Bundle bundle = new Bundle();
		// Masking removes the pointer index bits so only the action code is compared; actions
		// other than down and up are ignored.
		switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// The pressed view grows by 10 percent until ACTION_UP restores it.
			view.setScaleY(1.1f);
			view.setScaleX(1.1f);
			break;
		case MotionEvent.ACTION_UP:
			view.setScaleY(1.0f);
			view.setScaleX(1.0f);
			// Identity comparison finds which tile, if any, was released. i becomes both the
			// logged name suffix and the mode; for example, the fourth tile logs
			// button_mode_game_3.
			for (int i = 0; i < 6; i++) {
				if (view == tiles[i]) {
					bundle.putString(FirebaseAnalytics.Param.ITEM_NAME,
							"button_mode_game_" + i);
					bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE,
							"button");
					mFirebaseAnalytics.logEvent(
							FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
					// The mode is recorded even for a locked tile, and the activity receives the
					// same value, which it uses to pick the lock to clear.
					mMode = i;
					if (i < 3) {
						imageViewOk.setVisibility(View.VISIBLE);
						Animation animation = AnimationUtils.loadAnimation(
								getContext(), R.anim.fire);
						imageViewOk.startAnimation(animation);
					}
					if (i == 3) {
						// With mLock1 true, tile 3 asks the activity for the unlock dialog through
						// index 1 and hides OK, so a locked mode cannot be started from here.
						if (mLock1) {
							onSelectedButtonListener
									.onSelectedFragment(1, mMode);
							imageViewOk.clearAnimation();
							imageViewOk.setVisibility(View.GONE);
						} else {
							imageViewOk.setVisibility(View.VISIBLE);
							Animation animation = AnimationUtils.loadAnimation(
									getContext(), R.anim.fire);
							imageViewOk.startAnimation(animation);
						}
					}
					if (i == 4) {
						if (mLock2) {
							onSelectedButtonListener
									.onSelectedFragment(1, mMode);
							imageViewOk.clearAnimation();
							imageViewOk.setVisibility(View.GONE);
						} else {
							imageViewOk.setVisibility(View.VISIBLE);
							Animation animation = AnimationUtils.loadAnimation(
									getContext(), R.anim.fire);
							imageViewOk.startAnimation(animation);
						}

					}
					if (i == 5) {
						if (mLock3) {
							onSelectedButtonListener
									.onSelectedFragment(1, mMode);
							imageViewOk.clearAnimation();
							imageViewOk.setVisibility(View.GONE);
						} else {
							imageViewOk.setVisibility(View.VISIBLE);
							Animation animation = AnimationUtils.loadAnimation(
									getContext(), R.anim.fire);
							imageViewOk.startAnimation(animation);
						}
					}
				}
			}
			// The buttons are matched by id after the tile loop: OK sends index 2 with the
			// recorded mode, and Back sends index 0.
			switch (view.getId()) {
			case R.id.imageViewBack:
				imageViewBack.setScaleY(1.0f);
				imageViewBack.setScaleX(1.0f);
				onSelectedButtonListener.onSelectedFragment(
						0, mMode);
				break;
			case R.id.imageViewOk:
				imageViewOk.setScaleY(1.0f);
				imageViewOk.setScaleX(1.0f);
				onSelectedButtonListener.onSelectedFragment(
						2, mMode);
				break;
			}

			break;
		}
		return true;
	}
}
